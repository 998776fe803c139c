/*
 * Opens the local file behind a CacheEntry so that cached content can be served.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import com.lanrato.riversdk.core.webveiew.model.CacheEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CacheFileReader {

    /**
     * 打开缓存条目对应的本地文件，条目为空或文件不存在时返回null
     */
    public static InputStream getInputStream(CacheEntry entry) {
        if (entry == null || entry.getFilePath() == null || entry.getFileName() == null) {
            return null;
        }
        File file = new File(entry.getFilePath(), entry.getFileName());
        // isFile rejects directories as well as missing paths.
        if (!file.isFile()) {
            return null;
        }
        try {
            // The caller owns the returned stream and must close it. If the file disappears after
            // the check, the IOException is caught and null is returned, just as for a missing
            // file.
            return new FileInputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
