package com.velrivik.lib.spp.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes each stream or socket given, skipping nulls; a failure to close one does not stop the
 * others.
 */
public class StreamUtil {
    public static void closeStream(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
