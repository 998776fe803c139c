/*
 * Singleton entry point for analytics. init sets up the enabled third-party trackers, a
 * TrackEventHandler and lifecycle callbacks, and every track method then forwards to that handler;
 * before init, these calls do nothing. Some methods filter first: network load events go through
 * registered interceptors, UI show events through an ignore set, active days through a 1 to 7
 * range, and dollar events through remote config. The lifecycle listener also drives a play-time
 * timer on its own HandlerThread. Each foreground period schedules a play_time report that carries
 * over time from earlier periods, repeats every 3 minutes, and stops on background; each
 * foreground switch also makes a new play id.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.DollarEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.handler.EmptyCustomEventHandler;
import com.lanrato.riversdk.core.monitor.handler.ICustomEventHandler;
import com.lanrato.riversdk.core.monitor.handler.IEventHandler;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.monitor.tracker.Tracker;
import com.lanrato.riversdk.core.monitor.tracker.TrackerProvider;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 数据监控入口，将各类打点分发给TrackEventHandler处理
 */
public final class RiverDataMonitor implements IRiverDataMonitor {

    /**
     * Upper bound for trackUserActiveDays; only values 1 to 7 are forwarded.
     */
    private static final int MAX_REPORT_ACTIVE_DAYS = 7;
    public static final String TAG = "RiverDataMonitor";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile RiverDataMonitor instance;
    /**
     * Null until init(Context, List) runs; every forwarding method checks it, so calls made before
     * init are dropped.
     */
    private IEventHandler mTrackEventHandler;
    //待上报的playId
    private AtomicReference<String> mPlayId = new AtomicReference<>();
    /**
     * Dedicated thread whose looper runs TrackPlayTimeHandler, so play_time reports are made off
     * the main thread.
     */
    private HandlerThread mTrackPlayTimeThread;
    private Handler mTrackPlayTimeHandler;
    /**
     * Guards init(Context, List) so the handler, callbacks and timer thread are set up only once.
     */
    private boolean mInited;
    private Context mContext;
    /**
     * Delay before the next play_time message; shorter than the full interval right after a
     * foreground switch that carries over time.
     */
    private long mInterval = TRACK_PLAY_TIME_INTERVAL;
    /**
     * onForeground also shifts this back by the carried-over time, so now minus this value is the
     * foreground time spent in the current 3-minute period.
     */
    private long mLastTrackPlayTime;//记录最新的上报play_time时间

    /**
     * Checked in order by trackNetWorkLoadTime; any one returning true drops the event.
     */
    private List<TrackNetworkInterceptor> mTrackNetworkInterceptors = new ArrayList<>();
    /**
     * Substrings of class names whose UI show events are dropped; entries are only ever added.
     */
    private Set<String> mIgoreShowUINameSet = new HashSet<>();

    /**
     * Stored by setGameVersion and returned by getGameVersion; empty until set.
     */
    private String mGameVersion = "";

    /**
     * Enabled trackers by name. registerTrackers fills it, and TrackEventAction reads it through
     * getTrackers to pick data processors.
     */
    private Map<String, Tracker> trackerMap = new HashMap<>();

    /**
     * 上报play_time事件间隔3min
     */
    private static final long TRACK_PLAY_TIME_INTERVAL = 3 * 60 * 1000;
    /**
     * app运行时间定时上报消息
     */
    private static final int MSG_TRACK_PLAY_TIME = 0x37;
    /**
     * Cap on how many times one trackNDollars call reports the event.
     */
    private static final int MAX_REPORT_DOLLAR_EVENT_TIMES = 100;

    private RiverDataMonitor() {
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null.
     */
    public static RiverDataMonitor getInstance() {
        if (instance == null) {
            synchronized (RiverDataMonitor.class) {
                if (instance == null) {
                    instance = new RiverDataMonitor();
                }
            }
        }
        return instance;
    }


    /**
     * Trackers are registered first because the analytics list is built from trackerMap: one
     * default analytics per enabled tracker, in the map's iteration order.
     */
    public void init(Context context) {
        registerTrackers(context);
        List<IRiverDataAnalytics> riverDataAnalytics = new ArrayList<>();
        Iterator<String> iterator = trackerMap.keySet().iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            riverDataAnalytics.add(trackerMap.get(name).provideDefaultAnalytics());
        }
        init(context, riverDataAnalytics);
    }

    /**
     * Only enabled trackers are stored and initialised; a disabled one gets no entry, so
     * TrackEventAction finds no processor for its analytics.
     */
    private void registerTrackers(Context context) {
        List<Tracker> trackers = Arrays.asList(
                TrackerProvider.APPSFLYER,
                TrackerProvider.FIREBASE,
                TrackerProvider.ADJUST);
        for (Tracker tracker : trackers) {
            if (tracker.isEnable()) {
                trackerMap.put(tracker.getName(), tracker);
                tracker.init(context);
            }
        }
    }

    /**
     * Returns the live map, not a copy, so callers see later registrations.
     */
    public Map<String, Tracker> getTrackers() {
        return trackerMap;
    }

    /**
     * Calls after the first do nothing, even with a different analytics list.
     */
    public void init(Context context, List<IRiverDataAnalytics> analytics) {
        if (!mInited) {
            // The application context is kept so the singleton holds no Activity.
            mContext = context.getApplicationContext();
            mTrackEventHandler = new TrackEventHandler(mContext, analytics);
            // Start of the first play_time period; onForeground resets it before the timer first
            // runs.
            mLastTrackPlayTime = System.currentTimeMillis();
            // Below API 14 no lifecycle callbacks are registered, so onForeground never runs and
            // no play_time message is ever scheduled.
            if (Build.VERSION.SDK_INT >= 14 /* Build.VERSION_CODES.ICE_CREAM_SANDWICH */) {
                Application application = (Application) context.getApplicationContext();
                application.registerActivityLifecycleCallbacks(
                        new RiverDataLifeCallback(mAppStatusListener));
                application.registerActivityLifecycleCallbacks(new RiverActivityLifecycleCallback());
            }
            mTrackPlayTimeThread = new HandlerThread("TrackPlayTime Thread");
            // The thread must be started before getLooper, which waits until the thread's looper
            // exists.
            mTrackPlayTimeThread.start();
            mTrackPlayTimeHandler = new TrackPlayTimeHandler(mTrackPlayTimeThread.getLooper());
            WebOperationsDao.getInstance().init(mContext);
            mInited = true;
        }
    }

    /**
     * 查询事件是否已上报
     */
    @Override
    public boolean hasReportedEvent(String event) {
        // Before init this reports false for any event.
        if (mTrackEventHandler != null) {
            return mTrackEventHandler.hasReportedEvent(event);
        }
        return false;
    }

    @Override
    public void registerTrackEventListener(ITrackEventListener listener) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.registerTrackEventListener(listener);
        }
    }

    /**
     * 使用指定的Analytics打点
     */
    @Override
    public ICustomEventHandler withAnalytics(IRiverDataAnalytics analytics) {
        // Before init this returns an EmptyCustomEventHandler, so callers need no null check.
        if (mTrackEventHandler != null) {
            return mTrackEventHandler.withAnalytics(analytics);
        }
        return new EmptyCustomEventHandler();
    }

    /**
     * Wires lifecycle transitions to the play-time timer. Example: 100 s in the foreground then
     * background saves 100000 ms. The next foreground sets mLastTrackPlayTime to now minus 100000
     * and waits 80000 ms, so play_time fires after 180 s of foreground time in total. Going to the
     * background again after 50 s instead saves 150000 ms.
     */
    private RiverDataLifeCallback.AppStatusListener mAppStatusListener = new RiverDataLifeCallback.AppStatusListener() {

        @Override
        public void onBackground() {
            // Foreground time spent in the current period, saved so the next foreground period can
            // finish the partial 3-minute interval.
            long timeLong = System.currentTimeMillis() - mLastTrackPlayTime;
            LogHelper.i(TAG, "onBackground Current period through time=" + timeLong / 1000 + "s");
            // Cancels the pending play_time report so background time is never reported; the saved
            // time lets the next foreground finish the period.
            mTrackPlayTimeHandler.removeMessages(MSG_TRACK_PLAY_TIME);
            EventDao.getInstance().saveThroughTimeInPeriod(mContext, timeLong);
            trackEvent("custom_sdk_statistics", "app_background", new HashMap<String, Object>());
        }

        @Override
        public void onForeground(boolean isLaunch) {
            LogHelper.i(TAG, "onForeground isLaunch=" + isLaunch);
            // Every foreground switch, including the first after launch, gets a new play id.
            generatePlayId();
            long throughTime = EventDao.getInstance().getThroughTimeInPeroid(mContext);
            // The period restarts from the time already spent in it, so background time is not
            // counted when onBackground measures again.
            mLastTrackPlayTime = System.currentTimeMillis() - throughTime;
            // Remaining part of the 3-minute period; with nothing carried over this is the full
            // interval.
            mInterval = TRACK_PLAY_TIME_INTERVAL - throughTime;
            mTrackPlayTimeHandler.sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME, mInterval);
            if (!isLaunch) { // app启动时的首次前台切换不上报前台事件
                trackEvent("custom_sdk_statistics", "app_foreground", new HashMap<String, Object>());
            }

        }
    };

    /**
     * The id is EncryptUtil.encrypt of the session id joined with the current millis, so it
     * differs for each foreground switch within a session.
     */
    private void generatePlayId() {
        String sessionId = SdkInformation.getInstance().getSessionId();
        mPlayId.set(EncryptUtil.encrypt(sessionId + System.currentTimeMillis()));
        LogHelper.i(TAG, "playId init success! playId=" + mPlayId);
    }

    /**
     * 打点接口
     */
    @Override
    public void trackEvent(String eventName, String eventKey, String value) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventName, eventKey, value);
        }
    }

    @Override
    public void trackEvent(String eventName, String eventKey, Map<String, Object> data) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventName, eventKey, data);
        }
    }

    @Override
    public void trackEvent(String eventName, String eventKey) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventName, eventKey);
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventName, data);
        }
    }

    @Override
    public void trackNetErrorEvent(String eventName, String domain, String path, String message) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackNetErrorEvent(eventName, domain, path, message);
        }
    }

    @Override
    public void trackGameEvent(String eventName, String eventKey, String value) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackGameEvent(eventName, eventKey, value);
        }
    }


    /**
     * Null until the first foreground switch generates an id. It is held in an AtomicReference
     * because the main thread sets it and any thread can read it.
     */
    @Override
    public String getPlayId() {
        return mPlayId.get();
    }

    /**
     * 添加打点过滤器
     */
    @Override
    public void addTrackNetworkInterceptor(TrackNetworkInterceptor networkInterceptor) {
        // Null interceptors are ignored; adding the same one twice makes it run twice.
        if (networkInterceptor != null) {
            mTrackNetworkInterceptors.add(networkInterceptor);
        }
    }

    @Override
    public void addIgoreUIShowList(Set<String> igoreList) {
        // Entries are merged into the set, so duplicates collapse and earlier entries stay.
        if (igoreList != null) {
            mIgoreShowUINameSet.addAll(igoreList);
        }
    }

    @Override
    public void setGameVersion(String gameVersion) {
        LogHelper.i(TAG, "gameVersion=" + gameVersion);
        mGameVersion = gameVersion;

    }

    @Override
    public String getGameVersion() {
        return mGameVersion;
    }

    @Override
    public void trackSDKInit() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackSDKInit();
        }
    }

    @Override
    public void trackShowPrivacy() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackShowPrivacy();
        }
    }

    @Override
    public void trackCallLogin(String data) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCallLogin(data);
        }
    }

    @Override
    public void trackLoginCallback(String detail) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginCallback(detail);
        }
    }

    @Override
    public void trackCallBind(String data) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCallBind(data);
        }
    }

    @Override
    public void trackBindCallback(String detail) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackBindCallback(detail);
        }
    }

    @Override
    public void trackCallPurchase(PurchaseInfo info) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCallPurchase(info);
        }
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String detail) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackConcretePurchase(purchaseInfo, detail);
        }
    }

    @Override
    public void trackAddServer(RoleData roleData) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackAddServer(roleData);
        }
    }

    @Override
    public void trackShare(SocialType socialType, String detail) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackShare(socialType, detail);
        }
    }

    @Override
    public void trackInvite(SocialType socialType, String detail) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackInvite(socialType, detail);
        }
    }

    @Override
    public void trackUserCenter(String detail) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackUserCenter(detail);
        }
    }

    @Override
    public void trackPlayTime() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPlayTime();
        }
    }

    @Override
    public void trackNetWorkLoadTime(Map<String, Object> data) {
        // Null data drops the event. A null or absent url skips the interceptors and the event is
        // reported; otherwise the first interceptor whose intercept returns true stops it.
        if (mTrackEventHandler != null && data != null) {
            String url = (String) data.get("url");
            if (url != null) {
                for (TrackNetworkInterceptor intercept : mTrackNetworkInterceptors) {
                    if (intercept.intercept(url)) {
                        return;
                    }
                }
            }
            mTrackEventHandler.trackNetWorkLoadTime(data);
        }
    }

    @Override
    public void trackWebLoadTime(Map<String, Object> data) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackWebLoadTime(data);
        }
    }

    @Override
    public void trackUIShow(Object target) {
        if (mTrackEventHandler != null) {
            // Match is a substring test on the full class name: an entry "Splash" drops a target
            // whose class is named ...SplashActivity. A null target passes every check and is sent
            // on.
            for (String igoreName : mIgoreShowUINameSet) {
                if (target != null && target.getClass().getName().contains(igoreName)) {

                    return;
                }
            }
            mTrackEventHandler.trackUIShow(target);
        }
    }

    @Override
    public void trackViewClick(Object target, View view) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackViewClick(target, view);
        }
    }

    @Override
    public void trackSDKRegister(UserType type) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackSDKRegister(type);
        }
    }

    @Override
    public void trackUserActiveDays(int activeDays) {
        if (mTrackEventHandler != null) {
            // Values outside 1 to MAX_REPORT_ACTIVE_DAYS, including zero and negatives, are
            // dropped.
            if (activeDays > 0 && activeDays <= MAX_REPORT_ACTIVE_DAYS) {
                mTrackEventHandler.trackUserActiveDays(activeDays);
            }
        }
    }

    @Override
    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackFirstPurchase(purchaseInfo);
        }
    }

    @Override
    public void trackNDollars(final float dollars) {
        LogHelper.i(TAG, "trackNDollars dollars=" + dollars);
        if (mTrackEventHandler != null) {
            // Reports only when remote config provides a dollar event whose isWork is "1" and the
            // amount is positive.
            ConditionEvent conditionEvent = RemoteConfigManager.getInstance().getConditionEvent(mContext);
            if (conditionEvent == null) {
                return;
            }
            if (dollars <= 0) {
                return;
            }

            DollarEvent dollarEvent = conditionEvent.getDollarEvent();
            if (dollarEvent == null) {
                return;
            }

            if (!"1".equals(dollarEvent.getIsWork())) {
                return;
            }
            try {
                // A base that is not an integer throws NumberFormatException, which is caught
                // below, so nothing is reported.
                int junzhi = Integer.valueOf(dollarEvent.getBase()).intValue();
                // Report count is the amount divided by the base, rounded up: 2.5 dollars with
                // base 1 gives 3, and 10 with base 3 gives 4.
                int bucishu = (int) Math.ceil(1.0f * dollars / junzhi);
                LogHelper.i(TAG, "一元事件需要上报的次数为" + bucishu + "次");
                // Capped at MAX_REPORT_DOLLAR_EVENT_TIMES: 250 dollars with base 1 gives 100
                // reports.
                final int count = bucishu > MAX_REPORT_DOLLAR_EVENT_TIMES ? MAX_REPORT_DOLLAR_EVENT_TIMES : bucishu;
                // The reports run on ThreadHelper's executor, off the caller's thread, and each
                // one passes the full amount, not a share of it.
                ThreadHelper.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < count; i++) {
                            mTrackEventHandler.trackNDollars(dollars);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void trackLoginFailed(UserType type, int code, String message) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginFailed(type, code, message);
        }
    }

    @Override
    public void trackRegisterFailed(int code, String message) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackRegisterFailed(code, message);
        }
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform type, int code, String message) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseFailed(purchaseInfo, type, code, message);
        }
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform type, Map<String, Object> data) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseFailed(purchaseInfo, type, data);
        }
    }

    @Override
    public void trackWebLoadError(String eventName, String domain, int httpCode) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackWebLoadError(eventName, domain, httpCode);
        }
    }

    @Override
    public void trackAddServerFailed(RoleData roleData, int code, String message) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackAddServerFailed(roleData, code, message);
        }
    }

    /**
     * Runs on mTrackPlayTimeThread's looper. Once onForeground schedules it, it re-posts itself
     * every full interval until onBackground removes the message.
     */
    private class TrackPlayTimeHandler extends Handler {

        public TrackPlayTimeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TRACK_PLAY_TIME:
                    LogHelper.i(TAG, "trackPlayTime interval time=" + mInterval / 1000 + "s");
                    trackPlayTime();
                    // A new period starts at this report, so onBackground later measures only the
                    // time since it.
                    mLastTrackPlayTime = System.currentTimeMillis();
                    mInterval = TRACK_PLAY_TIME_INTERVAL;
                    sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME, mInterval);
                    break;
            }
        }
    }


}
