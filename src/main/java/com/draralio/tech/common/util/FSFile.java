package com.draralio.tech.common.util;

import java.io.File;

public class FSFile {
    /** Deletes a file, or a directory with all it holds; a null or missing file is left alone. */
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
