/*
 * Application entry point that installs MultiDex before anything else, then on creation sets up
 * the app's own CrashHandler and starts Bugly crash reporting.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.tencent.bugly.crashreport.CrashReport;
import com.u8.sdk.U8Application;

import org.cocos2dx.javascript.util.CrashHandler;

public class TheSilkRoadApplication extends U8Application {

    private CrashHandler crashHandler;

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex must run before super.attachBaseContext so that the parent setup can load
        // classes from secondary dex files.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }
}
