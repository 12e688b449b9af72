/*
 * Static helpers for lenient string parsing, MD5 hex digests and killing the app's own process.
 */
package com.weltania.android.utils;

import android.os.Process;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BRUtils {

    /**
     * Only "true", in any letter case, gives true; null and every other string give false.
     */
    public static boolean fmtBool(String s) {
        return Boolean.parseBoolean(s);
    }

    // 非数字返回 0
    public static int fmtInt(String s) {
        // Null input also gives 0, because parseInt throws NumberFormatException for it; "12a"
        // gives 0 too.
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getLongMd5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // Always returns 32 lowercase hex digits, zero-padded on the left.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends the process at once, so no further activity callbacks run.
     */
    public static void exitApp() {
        Process.killProcess(Process.myPid());
    }
}
