package com.vivo.vipc.internal.common.file;

import java.io.File;

public class DatabaseFileUtil {
    /** Keeps the file readable and writable by this app. */
    public static void setFilePermission(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.setReadable(true, true);
            file.setWritable(true, true);
        }
    }
}
