/*
 * Closes a non-null resource and swallows any IOException, so close failures of that kind never
 * reach the caller.
 */
package com.selrivik.pksuper.protocol.utils;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
