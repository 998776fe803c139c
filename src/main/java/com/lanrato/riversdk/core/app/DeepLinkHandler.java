/*
 * Inspects an inbound intent, saves its data URI as the deep link URL, and records a numeric flag
 * for the kind of link found. The flag is 1 when AppLinks yields a target URL, otherwise 2 when
 * the URI text contains "google", otherwise 3 when it contains "line". The checks run in that
 * order and stop at the first match, so no flag is written when none of them matches.
 */
package com.lanrato.riversdk.core.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bolts.AppLinks;

import com.lanrato.riversdk.core.model.UserInformation;

public class DeepLinkHandler {

    /**
     * 处理深度链接
     */
    public static void handleDeepLink(Context applicationContext, Intent intent) {

        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(applicationContext, intent);
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                //保存deepurl
                UserInformation.getInstance().setDeeplinkUrl(applicationContext, uri.toString());
            }
        }

        // The app-link check comes before the text checks, so a URI containing "google" that also
        // has an app-link target records 1, not 2.
        if (targetUrl != null) {
            UserInformation.getInstance().setDeeplinkFlag(applicationContext, 1);
            return;
        }

        if (intent == null) {
            return;
        }

        if (isGoogleLink(intent)) {
            UserInformation.getInstance().setDeeplinkFlag(applicationContext, 2);
           return;
        }

        if (isLineLink(intent)) {
            UserInformation.getInstance().setDeeplinkFlag(applicationContext, 3);
            return;
        }
    }

    /**
     * 判断是否为 Google 深度链接
     */
    private static boolean isGoogleLink(Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return false;
        }
        String linkString = uri.toString();

        // This is a plain substring test on the whole URI, so a match in the scheme, host, path or
        // query all count.
        return (linkString.contains("google"));
    }

    /**
     * 判断是否为 Line 深度链接
     */
    private static boolean isLineLink(Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return false;
        }
        String linkString = uri.toString();

        return (linkString.contains("line"));
    }

}
