/*
 * Sums the byte sizes of files under one or more paths, descending into directories recursively.
 */
package com.evmerel.widget.common.util;

import java.io.File;
import java.util.List;

public class FolderUtils {
    public static final String TAG = "FolderUtils";

    /**
     * A null or empty list yields 0; otherwise each entry's absolute path is measured and the
     * totals added.
     */
    public static long computTranslateFilesSize(List<File> files) {
        if (files == null || files.size() == 0) {
            return 0L;
        }
        long size = 0L;
        for (File f : files) {
            size += computeTranslateFilesSize(f.getAbsolutePath());
        }
        return size;
    }

    /**
     * A missing path gives 0, a regular file its length, and a directory the sum of its contents,
     * so a folder holding 100- and 50-byte files gives 150. Directories themselves add nothing,
     * and an empty or unlistable one gives 0.
     */
    public static long computeTranslateFilesSize(String filePath) {
        File file = new File(filePath);
        long total = 0;
        if (!file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        File[] files = file.listFiles();
        if (files != null && files.length != 0) {
            for (File f : files) {
                total += computeTranslateFilesSize(f.getAbsolutePath());
            }
            return total;
        }
        return total;
    }
}
