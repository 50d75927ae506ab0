package com.letv.core.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the LeTV core library's stream helper (com.letv.core), which no registry serves.
 */
public class IOUtils {

    /** Closes the stream, if any, and ignores a failure to close it. */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing more to do with a stream that won't close
            }
        }
    }
}
