/*
 * Maps module-relative file paths under the app's private files directory and writes event data
 * there. buildFilePath and getFileName are pure string operations, while getRootPath and saveData
 * need TrackerConfigImpl's context to be set.
 */
package com.vivo.vcodeimpl.utils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of data events live under getRootPath(), at "moduleId/fileName".
 */
public final class FilePathUtil {
    private static final String TAG = RuleUtil.genTag(FilePathUtil.class);

    private FilePathUtil() {
    }

    public static String getRootPath() {
        return new File(TrackerConfigImpl.getInstance().getContext().getFilesDir(), "vcode_files").getPath();
    }

    public static String buildFilePath(String moduleId, String fileName) {
        return moduleId + "/" + fileName;
    }

    /**
     * For example, "m1/a.dat" gives "a.dat"; a path with no slash comes back whole, because
     * lastIndexOf returns -1 and the substring starts at 0.
     */
    public static String getFileName(String filePath) {
        return filePath == null ? null : filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    /** Writes data to the file at filePath under the root; returns its full path, or null. */
    public static String saveData(String moduleId, byte[] data, String filePath, String eventId) {
        File file = new File(getRootPath(), filePath);
        // The result of mkdirs is ignored; if the directory cannot be created, the
        // FileOutputStream throws and the method returns null.
        file.getParentFile().mkdirs();
        // Replaces any existing file at this path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getPath();
        } catch (IOException e) {
            LogUtil.e(TAG, "save " + moduleId + " " + eventId + " failed", e);
            return null;
        }
    }
}
