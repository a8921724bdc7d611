package cn.uc.gamesdk.iface;

/** Marks the framework's SDK UI activity, whose lifecycle is passed on as ActivityCallback. */
public interface IActivityControl {
}
