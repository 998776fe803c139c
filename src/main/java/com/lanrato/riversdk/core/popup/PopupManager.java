/*
 * Decides when a server-configured popup may appear, keeping state in one process-wide instance
 * and in SharedPreferences. parseConfig must run first; until it stores a PopupConfig, the show
 * and auto-close methods return without acting. showOnValue and showOnEvent compare an incoming
 * number with the configured threshold and check the hide flags through isSuppressed. showPopup
 * then counts the show, gives the PopupInfo to the listener on the main thread, tracks an event
 * and saves the time. The public preference methods let other code read and set the same flags.
 */
package com.lanrato.riversdk.core.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.SharedPrefUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class PopupManager {
    public static final String LOG_TAG = "PopupManager";
    public static final String PAGE_NUM_KEY = "pageNum";
    public static final String HIDE_WITHIN_DAYS_KEY = "hideWithinDays";
    private static final int DEFAULT_HIDE_DAYS = 3;
    private static final long DEFAULT_SHOW_DURATION_MS = 5000;
    private static final String SP_STORAGE_NAME = "RIVERSDK_POPUP_SP_STORAGE";

    private Handler mainHandler;
    /**
     * Null until parseConfig parses a non-empty string; an empty string or malformed JSON keeps
     * the config stored before.
     */
    private PopupConfig popupConfig;

    private PopupManager() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static PopupManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static PopupManager instance = new PopupManager();
    }

    public void parseConfig(String config) {
        LogHelper.i(LOG_TAG, "getPopupConfig config=" + config);
        if (TextUtils.isEmpty(config)) {
            return;
        }

        try {
            // Each successful parse replaces the whole config, so a key missing from the new JSON
            // falls back to the field's Java default, e.g. open becomes 0.
            popupConfig = GsonUtils.getGson().fromJson(config, PopupConfig.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param activity popup display activity
     * @param curPageNum 设置当前跳转的页面
     * @param listener 弹窗监听器
     */
    public void showOnValue(Activity activity, String curPageNum, PopupListener listener) {
        if (popupConfig == null || popupConfig.isOpen() != 1 || TextUtils.isEmpty(curPageNum) || listener == null) {
            return;
        }

        try {
            PopupInfo popupInfo = popupConfig.getPopupInfo();
            // The page number must parse as an int at or above the configured event value: with
            // "3" configured, page "5" shows and page "2" returns. Non-numeric text or a missing
            // PopupInfo throws and is swallowed below, so nothing shows.
            int targetNum = Integer.valueOf(popupInfo.getEventValue());
            int curNum = Integer.valueOf(curPageNum);
            if (curNum < targetNum) {
                return;
            }

            if (!isSuppressed(activity, popupInfo)) {
                showPopup(activity, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 事件名匹配且事件值达到配置值时显示弹窗
     */
    public void showOnEvent(Activity activity, String eventKey, String eventValue, PopupListener listener) {
        if (popupConfig == null || popupConfig.isOpen() != 1 || listener == null) {
            return;
        }

        try {
            PopupInfo popupInfo = popupConfig.getPopupInfo();

            // Both numbers are parsed before the event name is compared, so a non-numeric value
            // ends the call inside the catch even for an unrelated event, and a null eventKey is
            // caught the same way.
            int targetValue = Integer.valueOf(popupInfo.getEventValue());
            int curNum = Integer.valueOf(eventValue);

            if (!eventKey.equals(popupInfo.getEventName()) || curNum < targetValue) {
                return;
            }

            if (!isSuppressed(activity, popupInfo)) {
                showPopup(activity, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopup(Activity activity, PopupListener listener) {
        PopupInfo popupInfo = popupConfig.getPopupInfo();
        if (popupInfo == null) {
            return;
        }

        // Must run before saveLastPopupTime below, because recordShowTimes decides same-day or
        // new-day from the previous show's time; after the save it would always see today.
        recordShowTimes(activity);

        // On the main thread the listener runs synchronously, before the tracking and saves below;
        // from any other thread it is posted and runs later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            listener.showWindow(popupInfo);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.showWindow(popupInfo);
                }
            });
        }

        Map<String, Object> eventParams = new HashMap<>();
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "show_window", eventParams);

        //默认在显示弹窗时保存当前显示时间
        saveLastPopupTime(activity, System.currentTimeMillis());
        //每次弹窗显示即取消N天内不显示
        saveWithinDaysHide(activity, false);
    }

    /**
     * A show on a different day from the last one restarts the count at 1; a third show on the
     * same day raises it from 2 to 3.
     */
    public void recordShowTimes(Activity activity) {
        //如果当前时间在同一天则累加，否则重新计数
        if (CommonUtils.isToday(getLastPopupTime(activity))) {
            int todayShowCount = getShowNumInDay(activity);
            saveShowNumInDay(activity, ++todayShowCount);
        } else {
            saveShowNumInDay(activity, 1);
        }
    }

    /**
     * 设置自动关闭事件
     * @param activity popup display activity
     * @param url 加载的网页url
     */
    public void scheduleAutoClose(final Activity activity, String url) {
        if (TextUtils.isEmpty(url) || popupConfig == null || popupConfig.getPopupInfo() == null) {
            return;
        }

        PopupInfo popupInfo = popupConfig.getPopupInfo();
        if (url.startsWith(popupConfig.getPopupInfo().getShowUrl())) {
            // Durations are milliseconds, zero or less means 5000; only URLs starting with showUrl
            // schedule the close, and the activity is finished only if ActivityUtils still reports
            // it valid when the delay ends.
            long duration = popupInfo.getShowDuration() <= 0 ? DEFAULT_SHOW_DURATION_MS : popupInfo.getShowDuration();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isActivityValid(activity)) {
                        activity.finish();
                    }

                }
            }, duration);
        }
    }

    /**
     * 是否不显示弹窗：已设置不再显示，或仍在N天隐藏期内
     */
    private boolean isSuppressed(Context context, PopupInfo popupInfo) {
        //不再显示
        if (isNoLongShow(context)) {
            return true;
        }

        //最近N天不显示
        if (isWithinDaysHidden(context)) {
            // The flag alone does not suppress; the time since the last show must also be under
            // the hide period. With the default 3 days the limit is 259,200,000 ms, so a show 2
            // days ago still suppresses and one 4 days ago does not.
            long diff = System.currentTimeMillis() - getLastPopupTime(context);
            int days = popupInfo.getHideWidthinDays() <= 0 ? DEFAULT_HIDE_DAYS : popupInfo.getHideWidthinDays();
            long millis = days * 24L * 60 * 60 * 1000;

            if (diff < millis) {
                return true;
            }
        }

        return false;
    }

    /**
     * 设置在指定天数内不再显示
     */
    public void setWithinDaysHide(Activity activity, boolean within) {
        // Only enabling is tracked, logging today's show count and the raw configured days, which
        // may be 0 even though isSuppressed then uses 3; this reads popupConfig, so parseConfig
        // must have run.
        if (within) {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("show_times_in_a_day", getShowNumInDay(activity));
            eventParams.put("within_days_hide", popupConfig.getPopupInfo().getHideWidthinDays());
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "within_days_hide", eventParams);
        }

        saveWithinDaysHide(activity, within);
    }

    private void saveLastPopupTime(Context context, long time) {
        SharedPrefUtils.putLong(context, SP_STORAGE_NAME, "PREF_LAST_POPUP_TIME", time);
    }

    private long getLastPopupTime(Context context) {
        return SharedPrefUtils.getLong(context, SP_STORAGE_NAME, "PREF_LAST_POPUP_TIME", 0L);
    }

    /**
     * No method in this class clears this flag, so once set, isSuppressed blocks every later
     * popup.
     */
    public void setNoLongShow(Context context) {
        SharedPrefUtils.putBoolean(context, SP_STORAGE_NAME, "PREF_NO_LONG_SHOW_WINDOW", true);
    }

    public boolean isNoLongShow(Context context) {
        return SharedPrefUtils.getBoolean(context, SP_STORAGE_NAME, "PREF_NO_LONG_SHOW_WINDOW", false);
    }

    public void saveWithinDaysHide(Context context, boolean within) {
        SharedPrefUtils.putBoolean(context, SP_STORAGE_NAME, "PREF_WITHIN_DAYS_HIDE_WINDOW", within);
    }

    public boolean isWithinDaysHidden(Context context) {
        return SharedPrefUtils.getBoolean(context, SP_STORAGE_NAME, "PREF_WITHIN_DAYS_HIDE_WINDOW", false);
    }

    public void saveShowNumInDay(Context context, int times) {
        SharedPrefUtils.putInt(context, SP_STORAGE_NAME, "PREF_WINDOW_SHOW_NUM_IN_DAY", times);
    }

    public int getShowNumInDay(Context context) {
        return SharedPrefUtils.getInt(context, SP_STORAGE_NAME, "PREF_WINDOW_SHOW_NUM_IN_DAY", 0);
    }
}
