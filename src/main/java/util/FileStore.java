/*
 * Reads and writes whole files under the app's private files folder, with an optional subfolder,
 * as UTF-8 text or raw bytes. Failures come back as null or false rather than as exceptions.
 */
package util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Files under the app's files folder.
 */
public class FileStore {

    private static File file(Context context, String dir, String name) {
        // A null or empty dir means the files folder itself; otherwise dir is resolved beneath it,
        // so "logs" gives files/logs.
        File folder = dir == null || dir.isEmpty() ? context.getFilesDir() : new File(context.getFilesDir(), dir);
        return new File(folder, name);
    }

    /**
     * Reads a file as text: an absolute path as it is, a relative one under the files folder. Null
     * when it cannot be read.
     */
    public static String readFile(Context context, String path) {
        File f = new File(path);
        if (!f.isAbsolute()) f = new File(context.getFilesDir(), path);
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Takes name before subDir, the reverse of write's order, and encodes content as UTF-8.
     */
    public static boolean writeFile(Context context, String name, String subDir, String content) {
        return write(context, subDir, name, content.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean write(Context context, String dir, String name, byte[] bytes) {
        File f = file(context, dir, name);
        // Creates missing folders first; the result is not checked, so a folder that cannot be
        // made shows up as a failed write below.
        f.getParentFile().mkdirs();
        // FileOutputStream truncates, so an existing file is replaced rather than appended to.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean exists(Context context, String dir, String name) {
        // True for a folder of that name as well as for a file.
        return file(context, dir, name).exists();
    }
}
