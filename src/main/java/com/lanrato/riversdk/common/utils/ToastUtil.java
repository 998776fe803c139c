/*
 * Turns a string resource name or literal text into a short toast, dropping empty input and
 * hopping to the main thread through ThreadHelper.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, always shown from the main thread.
 */
public class ToastUtil {

    public static void toastByResName(Context context, String resName) {
        // An unknown name resolves to "" and so shows nothing.
        toastByData(context, ResourceUtils.getString(context, resName));
    }

    public static void toastByData(final Context context, final String text) {
        if (context == null || StringUtils.isEmpty(text)) {
            return;
        }
        ThreadHelper.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The application context builds the toast, whatever context the caller passed.
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
