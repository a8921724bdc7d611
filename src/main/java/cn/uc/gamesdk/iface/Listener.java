package cn.uc.gamesdk.iface;

public class Listener {
    /** The framework's listener, handed to a dispatcher on register. */
    public interface SdkCallbackListener<P, R> {
        R callback(P params);
    }
}
