/*
 * The library's call back into the module, with a status code (0, or -11 for an unknown sid) and a
 * LibCallBackType as the message.
 */
package cn.uc.gamesdk.lib.global;

public interface UniversalCallback<T> {
    void callback(Integer callbackCode, T message);
}
