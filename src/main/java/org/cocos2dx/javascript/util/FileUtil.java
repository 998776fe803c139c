/*
 * Recursive delete in which children are removed depth first, before their folder. The first entry
 * that cannot be deleted stops the walk with an IOException and leaves the rest in place.
 */
package org.cocos2dx.javascript.util;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * Deletes the folder and everything in it; a folder that does not exist is left alone.
     */
    public static void DeleteFolder(String dir) throws IOException {
        File file = new File(dir);
        if (!file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, so a file path is simply deleted.
        if (children != null) {
            for (File child : children) {
                DeleteFolder(child.getPath());
            }
        }
        if (!file.delete()) {
            throw new IOException("can't delete " + file);
        }
    }
}
