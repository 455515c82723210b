/*
 * File helpers that report failure through the return value instead of throwing.
 */
package com.vivo.vcodecommon.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtil {
    private FileUtil() {
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readFileData(File file) {
        // The buffer is sized from file.length() up front, and the loop keeps reading because one
        // read may return fewer bytes than asked.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // End of stream before the buffer is full, e.g. when the file shrank after its
                // length was read, yields null.
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
