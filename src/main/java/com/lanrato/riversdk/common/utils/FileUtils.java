/*
 * Reads and writes small files as UTF-8 text held in memory, copies files, and creates folders on
 * the way. The public read methods open a stream and hand it to read, which drains it through copy
 * into a byte buffer and always closes it. The write paths create the parent folder first, then
 * write through a try-with-resources stream. Errors are printed and turned into a return value
 * rather than thrown.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * File helpers. Text files are UTF-8.
 */
public class FileUtils {

    /** The folder "name" in the app's private files, created when missing. */
    public static File getDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * True when the path already is a directory or mkdirs made it; a plain file at the path gives
     * false.
     */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
            // two 8192-byte reads still decodes whole.
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Neither stream is closed here; callers own both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /** Contents of an asset file; null when it cannot be read. */
    public static String readAssetFile(String name, Context context) {
        try {
            return read(context.getAssets().open(name));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Contents of the file; "" when it cannot be read. */
    public static String readFromFile(File file) {
        try {
            return read(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            // Unlike readAssetFile, a failure here gives an empty string, not null.
            return "";
        }
    }

    public static String readFromPath(String path) {
        return readFromFile(new File(path));
    }

    /** Replaces the file's contents with the text. */
    public static boolean write(String path, String content) {
        return write(path, content, false);
    }

    private static boolean write(String path, String content, boolean append) {
        File file = new File(path);
        createDirectory(file.getParent());
        // With append false the stream truncates an existing file; appendLog passes true to add to
        // the end instead.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String src, String dst) {
        createDirectory(new File(dst).getParent());
        // An existing destination is overwritten, not appended to.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Records a finished upload: appends the time, name and size of the file to upload.log in
     * the file's folder.
     */
    public static void appendLog(String path) {
        File file = new File(path);
        // The line is the timestamp, name and byte length separated by spaces, e.g. "<timestamp>
        // photo.jpg 20480"; the length is 0 for a missing file.
        write(new File(file.getParentFile(), "upload.log").getAbsolutePath(),
                CommonUtils.getTimestamp() + " " + file.getName() + " " + file.length() + "\n", true);
    }
}
