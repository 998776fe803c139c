/*
 * Extracts a zip archive into a directory and reports the outcome as an int code: 0 on success, 1
 * when a FileNotFoundException escapes, and 2 for any other failure. unzipFile first tries to
 * delete the target directory and then recreates it. It then streams every entry from one
 * ZipInputStream, writing files and creating directories as it goes. Each entry's path passes
 * through isInsideDir before anything is written, and the first failure stops extraction, leaving
 * entries already written in place.
 */
package org.cocos2dx.javascript.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {
    public static final int UNZIP_RESULT_FAIL_NO_PERMISSION = 1;
    public static final int UNZIP_RESULT_SUCCESS = 0;
    public static final int UNZIP_RESULT_FAIL_OTHER_ERROR = 2;
    private static final String TAG = "UnzipUtil";

    /**
     * Returns one of the three codes above; the finally block also runs after every early return,
     * closing whichever streams are still held.
     */
    public static int unzipFile(String zipPath, String unzipDir) {
        FileOutputStream outputStream = null;
        ZipInputStream zipInputStream = null;
        try {
            File zip = new File(zipPath);
            if (!zip.exists()) {
                Log.e(TAG, "no zip file " + zipPath);
                return UNZIP_RESULT_FAIL_OTHER_ERROR;
            } else {
                try {
                    // Any exception from the delete is logged and ignored, so extraction continues
                    // into whatever remains at unzipDir.
                    FileUtil.DeleteFolder(unzipDir);
                } catch (Exception e) {
                    Log.e(TAG, "递归删除文件夹失败 " + unzipDir);
                }
                File outputFile = new File(unzipDir);
                if (!outputFile.exists() && !outputFile.mkdirs()) {
                    Log.e(TAG, "create unzip dir fail");
                    return UNZIP_RESULT_FAIL_OTHER_ERROR;
                }
                // FileInputStream throws FileNotFoundException when the archive cannot be opened,
                // and the catch below turns that into code 1.
                zipInputStream = new ZipInputStream(new FileInputStream(zip));
                ZipEntry zipEntry;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    String curUnzipPath = zipEntry.getName();
                    if (!zipEntry.isDirectory()) {
                        File curUnzipFile = new File(unzipDir + File.separator + curUnzipPath);
                        // Entry names may contain ".." segments, and resolving the path here
                        // rejects a name such as "../x.js" before any byte is written.
                        if (!isInsideDir(outputFile, curUnzipFile)) {
                            Log.e(TAG, "zip entry outside unzip dir " + curUnzipPath);
                            return UNZIP_RESULT_FAIL_OTHER_ERROR;
                        }
                        String curUnzipFileParentPath = curUnzipFile.getParent();
                        if (curUnzipFileParentPath == null) {
                            Log.e(TAG, "get sub file parent dir fail" + curUnzipFile.getName());
                            return UNZIP_RESULT_FAIL_OTHER_ERROR;
                        }
                        File parentFile = new File(curUnzipFileParentPath);
                        if (!parentFile.exists() || !parentFile.isDirectory()) {
                            if (!parentFile.mkdirs()) {
                                Log.e(TAG, "create sub file parent dir fail" + curUnzipFile.getName());
                                return UNZIP_RESULT_FAIL_OTHER_ERROR;
                            }
                        }
                        // createNewFile returns false when the file already exists, so a repeated
                        // entry name or a file left after the delete ends extraction with code 2.
                        if (!curUnzipFile.createNewFile()) {
                            Log.e(TAG, "create sub file fail" + curUnzipFile.getName());
                            return UNZIP_RESULT_FAIL_OTHER_ERROR;
                        }
                        outputStream = new FileOutputStream(curUnzipFile);
                        final int BUFFER = 64 * 1024;
                        byte[] bytes = new byte[BUFFER];
                        int len;
                        // read on a ZipInputStream returns -1 at the end of the current entry, not
                        // the whole archive, so this loop copies exactly one entry in chunks of up
                        // to 64 KB.
                        while ((len = zipInputStream.read(bytes)) != -1) {
                            outputStream.write(bytes, 0, len);
                            outputStream.flush();
                        }
                        outputStream.close();
                    } else {
                        // directory entry names end with a trailing separator
                        curUnzipPath = curUnzipPath.substring(0, curUnzipPath.length() - 1);
                        // For example "assets/img/" becomes "assets/img", and it gets the same
                        // containment check as a file entry.
                        File curUnzipFile = new File(unzipDir + File.separator + curUnzipPath);
                        if (!isInsideDir(outputFile, curUnzipFile)) {
                            Log.e(TAG, "zip entry outside unzip dir " + curUnzipPath);
                            return UNZIP_RESULT_FAIL_OTHER_ERROR;
                        }
                        if (!curUnzipFile.exists() && !curUnzipFile.mkdirs()) {
                            Log.e(TAG, "create unzip sub dir fail " + curUnzipFile.getName());
                            return UNZIP_RESULT_FAIL_OTHER_ERROR;
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // Any FileNotFoundException maps to code 1, whether it comes from opening the archive
            // or from creating an output file.
            Log.e(TAG, "unzipFile fail, open file fail, exception " + zipPath + " " + unzipDir);
            e.printStackTrace();
            return UNZIP_RESULT_FAIL_NO_PERMISSION;
        } catch (Exception e) {
            Log.e(TAG, "unzipFile fail exception " + zipPath + " " + unzipDir);
            e.printStackTrace();
            return UNZIP_RESULT_FAIL_OTHER_ERROR;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return UNZIP_RESULT_SUCCESS;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve "." and ".." segments, so the comparison uses the location the
        // file would actually have.
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator keeps sibling names from matching: with dirPath "/data/out",
        // "/data/out2/a" fails while "/data/out/a" passes, and the equality test accepts the
        // directory itself.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }
}
