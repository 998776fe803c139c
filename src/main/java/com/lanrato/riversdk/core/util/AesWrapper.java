/*
 * Lazily supplies one process-wide AES key and passes it, with the text, to AesUtil for encryption
 * and decryption. The key comes from the "riversdk_key" string resource, read through the context
 * given to init. If init never ran or found nothing, it is read through the current activity, and
 * with no activity it is read reflectively from the RIVER_KEY field of KeyConstants.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ClassLoaderUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.KeyConstants;


public class AesWrapper {
    public static final String TAG = "AESWrapper";
    public static final String KEY_NAME = "RIVER_KEY";

    /**
     * Stays null or empty until a lookup succeeds, so every encrypt or decrypt call repeats the
     * lookup until then; init fills it only while it is still empty.
     */
    private String key = null;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AesWrapper INSTANCE;

    public static AesWrapper getInstance() {
        if(INSTANCE == null) {
            synchronized (AesWrapper.class) {
                if(INSTANCE == null) {
                    INSTANCE = new AesWrapper();
                }
            }
        }
        return INSTANCE;
    }

    public void init(Context context) {
        if(context != null && TextUtils.isEmpty(key)){
            key = com.lanrato.riversdk.common.utils.ResourceUtils.getString(context, "riversdk_key");
        }
    }

    public String encrypt(String content) {
        if (TextUtils.isEmpty(key)) {
            key = getAesKey();
        }
        return com.lanrato.riversdk.common.encrypt.AesUtil.encrypt(content, key);
    }

    public String decrypt(String content) {
        if (TextUtils.isEmpty(key)) {
            key = getAesKey();
        }
        return com.lanrato.riversdk.common.encrypt.AesUtil.decrypt(content, key);
    }

    public String getAesKey() {
        LogHelper.i(TAG, "aes key empty! use getAESKey()");
        String aesKey = null;
        Activity currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
        if (currentActivity != null) {
            aesKey = com.lanrato.riversdk.common.utils.ResourceUtils.getString(currentActivity, "riversdk_key");
        } else {
            LogHelper.i(TAG, "getCurrentActivity empty!,use reflectGetValue()");
            aesKey = ClassLoaderUtils.getFieldValue(KeyConstants.class.getCanonicalName(), KEY_NAME);
        }
        return aesKey;
    }

}
