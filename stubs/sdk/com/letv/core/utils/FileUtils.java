package com.letv.core.utils;

import java.io.File;

/**
 * Stand-in for the LeTV core library's file helper (com.letv.core), which no registry serves.
 */
public class FileUtils {

    /** Deletes the file, or the directory with everything in it. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
