/*
 * Closes any Closeable for cleanup paths, doing nothing on null and swallowing an IOException from
 * close.
 */
package cn.uc.gamesdk.lib.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // nothing to do
        }
    }
}
