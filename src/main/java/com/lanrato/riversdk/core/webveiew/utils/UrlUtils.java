/*
 * Derives a url's file extension and its MIME type.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class UrlUtils {

    /**
     * url路径最后一段的扩展名（小写，不含query与fragment），没有时返回""
     */
    public static String getExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Cuts at the first ? or #, so "a/app.JS?v=2" becomes "a/app.JS" and yields "js". A dot
        // that appears only in a folder name, as in "a/v1.2/file", comes before the last slash and
        // yields "".
        String path = url.split("[?#]", 2)[0];
        int dot = path.lastIndexOf('.');
        if (dot <= path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase();
    }

    public static String getMimeType(String url) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(url));
        // When MimeTypeMap has no type for the extension, "" is returned instead of null.
        return mimeType == null ? "" : mimeType;
    }
}
