/*
 * Connects the host Application's lifecycle to the SDK. attachBaseContext reads LANGUAGE and
 * PTCODE from SDKConfig, applies the configured locale and creates the platform ApplicationProxy.
 * onCreate stores the Application statically and registers activity callbacks that track the
 * current activity and forward resume and pause to AdChannelManager. It also queues router
 * initialization on a task chain and sets up UI monitoring. attachBaseContext has to run before
 * onCreate, because onCreate forwards to the proxy that attachBaseContext creates.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppInfoUtils;
import com.lanrato.riversdk.common.utils.ClassLoaderUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.adplatform.AdChannelManager;
import com.lanrato.riversdk.core.app.DeepLinkHandler;
import com.lanrato.riversdk.core.base.ApplicationProxy;
import com.lanrato.riversdk.core.platform.ApiFactory;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.scheduler.TaskManager;
import com.lanrato.riversdk.core.task.ChainTask;
import com.lanrato.riversdk.core.util.SdkUtil;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.core.view.SnackBar;
import com.lanrato.riversdk.router.Router;
import com.lanrato.riversdk.router.thread.RouterThreadManager;

import java.util.HashSet;
import java.util.Set;

public class RiverSDKApplicationProxy {

    public static final String TAG = RiverSDKApplicationProxy.class.getSimpleName();
    /**
     * Created in attachBaseContext from the PTCODE value; if that has not run, or the factory
     * returns null, onCreate skips forwarding to it.
     */
    private ApplicationProxy mApplicationProxy;

    /**
     * Set only in onCreate, so it is null until the host calls onCreate.
     */
    protected static Application application;

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        if (application != null) {
            return application.getApplicationContext();
        }
        // Fallback before onCreate: it uses the last activity recorded by the lifecycle callbacks,
        // and throws NullPointerException if none has been recorded yet.
        return getCurrentActivity().getApplicationContext();
    }

    /**
     * Both fields are static and written only by the lifecycle callbacks below, so they are
     * readable without an instance.
     */
    private static Activity mCurrentActivity;
    private static boolean mCurrentActivityInForeground = false;

    public RiverSDKApplicationProxy() {
    }

    /**
     * Returns the context produced by SdkUtil.applySdkLocale from base, after UserInformation has
     * been given base and any configured locale.
     */
    public Context attachBaseContext(Application application, Context base) {
        // UserInformation reads the locale from preferences, so it needs a context first.
        UserInformation.getInstance().init(base);
        String language = ClassLoaderUtils.getConfigValue("com.lanrato.riversdk.core.config.SDKConfig",
                "LANGUAGE");
        // An empty or "0" LANGUAGE applies no locale override; for example "3" is parsed and set
        // as type 3, while a non-numeric value is logged and ignored.
        if (!TextUtils.isEmpty(language) && !"0".equals(language)) {
            try {
                //从SDKConfig获取国家语言
                int languageType = Integer.parseInt(language);
                UserInformation.getInstance().setAppLocale(languageType);
            } catch (NumberFormatException e) {
                LogHelper.e(TAG, "language=" + language);
                LogHelper.e(TAG, e.toString());
                e.printStackTrace();
            }
        }
        // Runs after setAppLocale so the returned context reflects the configured language.
        Context applicationContext = SdkUtil.applySdkLocale(base);

        String ptCode = ClassLoaderUtils.getConfigValue("com.lanrato.riversdk.core.config.SDKConfig",
                "PTCODE");
        mApplicationProxy = ApiFactory.createApplicationProxy(ptCode);

        return applicationContext;
    }

    public void onCreate(Application application) {
        // Assigned first so that getApplication and getContext work for everything started below.
        RiverSDKApplicationProxy.application = application;

        registerActivityListener(application);

        if (mApplicationProxy != null) {
            mApplicationProxy.onCreate(application.getApplicationContext());
        }

        // Router setup runs as a TaskManager chain task; the executor is set before Router.init so
        // the router's thread work uses ThreadHelper's executor.
        ChainTask task = new ChainTask("RiverRouterInit", 3, false) {
            @Override
            public void execute() {
                RouterThreadManager.getInstance().setExecutor(ThreadHelper.getInstance().getExecutor());
                Router.getInstance().init(application.getApplicationContext());
            }
        };
        task.setThreadPriority(10);
        TaskManager.getInstance().newChain().addTask(task).start();

        RiverDataMonitor.getInstance().init(application.getApplicationContext());//添加UI检测
        // The SDK's own dialog and snackbar classes go into the monitor's addIgoreUIShowList set.
        Set<String> list = new HashSet<String>();
        list.add(SDKProgressDialog.class.getName());
        list.add(SnackBar.class.getName());
        RiverDataMonitor.getInstance().addIgoreUIShowList(list);


    }

    /**
     * Reapplies the font guard and the SDK locale after a configuration change; the Resources
     * returned by getResources is discarded here.
     */
    public void onConfigurationChanged(Application application, Configuration newConfig) {
        Resources res = application.getResources();
        getResources(application, res);
        SdkUtil.applySdkLocale(application.getApplicationContext());
    }

    /**
     * Delegates to ResourceUtils.forbidFontChange and returns whatever it produces for res.
     */
    public Resources getResources(Application application, Resources res) {
        Resources result = ResourceUtils.forbidFontChange(application, res);
        return result;
    }

    public void onTerminate(Application application) {
    }

    public void onLowMemory(Application application) {
    }

    public void onTrimMemory(Application application, int level) {
    }

    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public static boolean currentActivityInForeground() {
        return mCurrentActivityInForeground;
    }

    private void registerActivityListener(Application application) {

        // Lifecycle callbacks need API 14; below it nothing is tracked, and getCurrentActivity
        // stays null.
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStarted(Activity arg0) {
                LogHelper.i(TAG, "onActivityStarted activity=" + arg0);
            }

            @Override
            public void onActivityStopped(Activity arg0) {
                LogHelper.i(TAG, "onActivityStopped activity=" + arg0);
            }

            @Override
            public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
                LogHelper.i(TAG, "onActivitySaveInstanceState activity=" + arg0);
            }

            @Override
            public void onActivityResumed(Activity arg0) {
                LogHelper.i(TAG, "onActivityResumed activity=" + arg0);
                // Ad platforms get the resume before the activity is recorded as current and
                // foreground.
                AdChannelManager.getInstance().dispatchResume(arg0);
                mCurrentActivity = arg0;
                mCurrentActivityInForeground = true;
            }

            @Override
            public void onActivityPaused(Activity arg0) {
                LogHelper.i(TAG, "onActivityPaused activity=" + arg0);
                AdChannelManager.getInstance().dispatchPause(arg0);
                // Only a pause of the recorded activity clears the foreground flag, so a pause of
                // some other activity cannot mark the tracked one as hidden.
                if (arg0.equals(mCurrentActivity)) {
                    mCurrentActivityInForeground = false;
                }
            }

            @Override
            public void onActivityDestroyed(Activity arg0) {
                LogHelper.i(TAG, "onActivityDestroyed activity=" + arg0);
                // Destroying a non-current activity leaves the reference to the current one
                // intact.
                if (arg0.equals(mCurrentActivity)) {
                    mCurrentActivity = null;
                    mCurrentActivityInForeground = false;
                }
            }

            @Override
            public void onActivityCreated(Activity arg0, Bundle arg1) {
                LogHelper.i(TAG, "onActivityCreated activity=" + arg0);
                // Deep links are handled at creation, when AppInfoUtils approves, before the
                // activity is recorded as current.
                if (AppInfoUtils.shouldHandleDeepLink(arg0)) {
                    DeepLinkHandler.handleDeepLink(arg0, arg0.getIntent());
                }
                // The new activity becomes current, but the foreground flag waits for
                // onActivityResumed.
                mCurrentActivity = arg0;
            }
        });
    }


}
