/*
 * Sends a category, type and message to Bugly as a custom exception report with no extra data map.
 */
package org.cocos2dx.javascript;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyExt {

    public static void postException(String category, String type, String message) {

        CrashReport.postException(5, category, type, message, null);
    }
}
