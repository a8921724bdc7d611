package cn.uc.gamesdk;

/** The game's listener for the result of a command. */
public interface UCCallbackListener<T> {
    void callback(int statusCode, T data);
}
