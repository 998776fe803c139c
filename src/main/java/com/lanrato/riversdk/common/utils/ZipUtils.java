/*
 * Writes a zip archive by walking the source recursively: directories contribute only their files,
 * each added as an entry named by its path relative to the source.
 */
package com.lanrato.riversdk.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Zips a file, or a folder with its files under their relative paths, into zipFile.
     * Returns false when the source does not exist.
     */
    public static boolean zip(String srcPath, String zipFile) throws IOException {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        FileUtils.createDirectory(new File(zipFile).getParent());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // A folder's own name is not included: zipping logs holding x.txt and sub/y.txt gives
            // entries x.txt and sub/y.txt, while a single file is stored under its own name.
            add(out, src, src.isDirectory() ? "" : src.getName());
        }
        return true;
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the folder cannot be read; such a folder adds nothing,
            // and an empty folder adds no entry either.
            if (children != null) {
                for (File child : children) {
                    add(out, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
