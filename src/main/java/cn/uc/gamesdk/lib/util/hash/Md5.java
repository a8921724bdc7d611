/*
 * Hashes a whole stream with MD5 in 1 KB chunks until the end of the stream, and leaves closing
 * the stream to the caller.
 */
package cn.uc.gamesdk.lib.util.hash;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
    /** The md5 of what the stream holds, in lower-case hex. */
    public static String hash(InputStream in) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
            // The sign argument 1 keeps the digest positive, and the 32-digit zero padding puts
            // back leading zero bytes that BigInteger drops.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
