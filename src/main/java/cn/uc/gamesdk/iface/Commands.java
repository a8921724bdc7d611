package cn.uc.gamesdk.iface;

/** The commands that the framework passes on to a module's dispatcher. */
public enum Commands {
    InitSdk, Pay, UPointCharge, LoginGuest, BindGuest, Login, Logout, SetLogoutNotifyListener,
    EnterUI, EnterUserCenter, SubmitExtendData, NotifyZone, ExitSdk,
    GetUCVipInfo, GetUCZoneFriendList, GetSid, IsUCVip,
    CreateFloatButton, ShowFloatButton, DestroyFloatButton, ActivityCallback
}
