/*
 * Stores resupply purchase records as encrypted files in one app directory and reads them back.
 * saveInfo turns a record into JSON with Gson, encrypts it through AesWrapper and writes it on a
 * ThreadHelper worker under the record's file name; the load methods reverse this for a single
 * file, and getAllPurchaseInfo applies that to every entry in the directory. Read, decrypt and
 * parse failures become null instead of exceptions, so callers get only the records that could be
 * restored.
 */
package com.lanrato.riversdk.core.resupply.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.util.AesWrapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reminder: 此类不再维护
 */

@Deprecated
public class PurchaseFileUtils {
    public static final String TAG = "PurchaseFileUtils";

    public static final String PURCHASE_DIR = "resupply_purchase";

    private static String getPurchaseDir(Context context) {
        // The trailing slash lets callers append a bare file name to form a full path.
        return FileUtils.getDir(context, PURCHASE_DIR).getAbsolutePath() + "/";
    }

    /**
     * 保存数据到资源文件里面
     *
     * @param context
     * @param resupplyPurchaseInfo
     */
    public static void saveInfo(Context context, ResupplyPurchaseInfo resupplyPurchaseInfo) {
        if (null == resupplyPurchaseInfo) {
            return;
        }

        // Stays empty if serialization or encryption throws, and then nothing is written.
        String encryptData = "";
        try {
            Gson gson = new GsonBuilder().setLenient().create();
            String data = gson.toJson(resupplyPurchaseInfo);
            LogHelper.i(TAG, "saveDataInFile data=" + data);
            encryptData = AesWrapper.getInstance().encrypt(data);
            LogHelper.i(TAG, "saveDataInFile encryptData=" + encryptData);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "saveDataInFile error:" + e);
        }

        if (StringUtils.isNotEmpty(encryptData)) {
            String filePath = getPurchaseDir(context) + resupplyPurchaseInfo.getFileName();
            // The write runs later on a worker thread, so saveInfo returns before the file exists
            // and no write failure reaches the caller.
            writeFile(filePath, encryptData);
        }
    }

    private static void writeFile(final String path, final String content) {
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.write(path, content);
            }
        });
    }

    /**
     * 获取可用的支付补单数据,如果读取或解析失败则返回null
     *
     * @param filePath 文件所在的路径
     * @return 返回 ResupplyPurchaseInfo
     */
    public static ResupplyPurchaseInfo loadPurchaseInfo(String filePath) {

        // Takes a full path, unlike deleteFile, which takes a name inside the purchase directory.
        String encryptData = FileUtils.readFromPath(filePath);
        if (StringUtils.isEmpty(encryptData)) {
            return null;
        }
        try {

            // Decryption and parsing share one try, so an exception from either returns null, the
            // same as an empty file.
            String data = AesWrapper.getInstance().decrypt(encryptData);

            Gson gson = new GsonBuilder().setLenient().create();
            ResupplyPurchaseInfo purchareInfo = null;
            purchareInfo = gson.fromJson(data, ResupplyPurchaseInfo.class);
            // Gson returns null for empty or whitespace-only JSON, which ends up as the same null
            // result as a failure.
            if (purchareInfo == null) {
                return null;
            } else {
                return purchareInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getPurchaseInfo error:" + e);
            return null;
        }

    }

    /**
     * 获取可用的支付补单数据,如果读取或解析失败则返回null
     *
     * @return 返回 ResupplyPurchaseInfo
     */
    public static ResupplyPurchaseInfo loadPurchaseInfo(File file) {
        LogHelper.i(TAG, "getPurchaseInfo");
        // Same steps as the path version, but with the file handle from a directory listing and
        // extra logging of the raw and decrypted text.
        String encryptData = FileUtils.readFromFile(file);
        LogHelper.i(TAG, "getPurchaseInfo data=" + encryptData);
        if (StringUtils.isEmpty(encryptData)) {
            return null;
        }
        try {
            String data = AesWrapper.getInstance().decrypt(encryptData);
            LogHelper.i(TAG, "getPurchaseInfo decryptData=" + data);

            Gson gson = new GsonBuilder().setLenient().create();
            ResupplyPurchaseInfo purchareInfo = gson.fromJson(data, ResupplyPurchaseInfo.class);
            if (purchareInfo == null) {
                return null;
            } else {
                return purchareInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getPurchaseInfo error:" + e);
            return null;
        }
    }

    /**
     * 读取补单目录下所有可用的补单数据
     *
     * @param context
     */
    public static List<ResupplyPurchaseInfo> getAllPurchaseInfo(Context context) {
        LogHelper.i(TAG, "getAllPurchaseInfo");
        List<ResupplyPurchaseInfo> list = new ArrayList<ResupplyPurchaseInfo>();
        File file = new File(getPurchaseDir(context));
        ResourceUtils.getString(context, "riversdk_key");
        // A missing directory, or one with no entries, gives an empty list and never null.
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (null != files && files.length > 0) {
                // Each entry listFiles returns is tried; one that fails to load is skipped, so one
                // bad file does not stop the rest.
                for (File resultFile : files) {
                    ResupplyPurchaseInfo info = loadPurchaseInfo(resultFile);
                    if (null != info) {
                        list.add(info);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 根据path删除文件
     *
     * @param context
     * @param path
     */
    public static void deleteFile(Context context, String path) {
        // path is a file name inside the purchase directory, the same name saveInfo writes under;
        // the delete is called directly, not handed to ThreadHelper like the write.
        String filePath = getPurchaseDir(context) + path;
        LogHelper.i(TAG, "deleteFile filePath = " + filePath);
        FileUtils.delete(filePath);
    }

}
