/*
 * Turns SDK activity such as init, login, bind, purchase, share, role, page views, timings and
 * failures into analytics events. Each tracking method builds a key/value map and passes it to
 * TrackEventAction's builder, which is built with the shared Context and then tracked. Most
 * methods go through the four trackEvent overloads, which attach the constructor's analytics list
 * and the shared listener list. Register, active-day, first-purchase, one-dollar and game events
 * instead target a single AnalyticsProvider. The listener list starts with one
 * FirebaseConditionEventListener, grows through registerTrackEventListener, and the same list
 * reference is handed to every action and to handlers made by withAnalytics.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.TrackEventAction;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.listener.FirebaseConditionEventListener;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.monitor.tracker.TrackerProvider;
import com.lanrato.riversdk.core.monitor.utils.RiverAutoTrackHelper;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackEventHandler implements IEventHandler {
    public static final String TAG = "TrackEventHandler";

    /**
     * Used both for EventDao lookups and for building every TrackEventAction, so it must be set
     * before any track call.
     */
    private Context mContext;
    /**
     * Listeners handed to each action; nothing in this handler removes entries, and
     * registerTrackEventListener refuses nulls.
     */
    private List<ITrackEventListener> mEventListeners;
    /**
     * Destinations used by the trackEvent overloads only; builders that call dataAnalytics with a
     * single AnalyticsProvider bypass this list.
     */
    private List<IRiverDataAnalytics> mDataAnalyticsList;

    public TrackEventHandler(Context context, List<IRiverDataAnalytics> dataAnalyticsList) {
        mContext = context;
        mDataAnalyticsList = dataAnalyticsList;
        // The list must exist before registerTrackEventListener or any track call, since those use
        // it without a null check on the list itself.
        initTrackEventListeners();
    }

    private void initTrackEventListeners() {
        mEventListeners = new ArrayList<>();
        mEventListeners.add(new FirebaseConditionEventListener());
    }

    @Override
    public boolean hasReportedEvent(String eventName) {
        // Reported state lives in the EventDao singleton keyed by event name, not in this handler.
        return EventDao.getInstance().hasReportedEvent(mContext, eventName);
    }

    @Override
    public void registerTrackEventListener(ITrackEventListener eventListener) {
        if (eventListener != null) {
            mEventListeners.add(eventListener);
        }
    }

    @Override
    public ICustomEventHandler withAnalytics(IRiverDataAnalytics analytics) {
        // Each call returns a new handler that shares this context and listener list but sends to
        // the given analytics instead of mDataAnalyticsList.
        return new CustomEventHandlerImpl(mContext, analytics, mEventListeners);
    }

    @Override
    public void trackNetErrorEvent(String cpEventName, String riverEventName, String requestJson, String msg) {
        // Builds the map from msg, then merges the request's top-level JSON fields; putAll runs
        // after, so a request field named "msg" replaces the message. Gson parses JSON numbers
        // into a raw Map as Double, so msg "timeout" with request {"uid":7} gives {msg=timeout,
        // uid=7.0}. Malformed JSON throws JsonSyntaxException out of this method, since nothing
        // here catches it.
        Gson gson = GsonUtils.getGson();
        Map<String, Object> errorData = new HashMap<>();
        errorData.put("msg", msg);
        if (!TextUtils.isEmpty(requestJson)) {
            Map<String, Object> requestData = gson.fromJson(requestJson, Map.class);
            errorData.putAll(requestData);
        }
        trackEvent(cpEventName, riverEventName, errorData);
    }

    @Override
    public void trackSDKInit() {
        // Every custom_sdk_func event shares this cpEventName and is told apart only by
        // riverEventName; init carries an empty map.
        trackEvent("custom_sdk_func", "sdk_init", new HashMap<>());
    }

    @Override
    public void trackShowPrivacy() {
        trackEvent("custom_sdk_func", "show_privacy", new HashMap<>());
    }

    @Override
    public void trackCallLogin(String type) {
        Map<String, Object> valueMap = new HashMap<>();
        // The type is stored as given; HashMap accepts a null value, so a null type is still sent
        // under "type".
        valueMap.put("type", type);
        trackEvent("custom_sdk_func", "call_login", valueMap);
    }

    @Override
    public void trackLoginCallback(String type) {
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("type", type);
        trackEvent("custom_sdk_func", "login_callback", valueMap);
    }

    @Override
    public void trackCallBind(String type) {
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("type", type);
        trackEvent("custom_sdk_func", "call_bind", valueMap);
    }

    @Override
    public void trackBindCallback(String type) {
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("type", type);
        trackEvent("custom_sdk_func", "bind_callback", valueMap);
    }

    @Override
    public void trackCallPurchase(PurchaseInfo purchaseInfo) {
        Map<String, Object> valueMap = new HashMap<>();
        addPurchaseParams(purchaseInfo, valueMap);
        trackEvent("custom_sdk_func", "purchase", valueMap);
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String type) {
        Map<String, Object> valueMap = new HashMap<>();
        addPurchaseParams(purchaseInfo, valueMap);
        // The original type stays in the map whichever key is chosen below.
        valueMap.put("type", type);
        // Only the exact string "third_part" becomes its own event key; any other type, including
        // null, is reported under "store", e.g. type "card" gives key "store" with type=card.
        if ("third_part".equals(type)) {
            trackEvent("custom_sdk_func", type, valueMap);
        } else {
            trackEvent("custom_sdk_func", "store", valueMap);
        }
    }

    @Override
    public void trackAddServer(RoleData roleData) {
        // A null role sends nothing rather than an empty event.
        if (roleData != null) {
            HashMap<String, Object> valueMap = new HashMap<>();
            addRoleDataParams(roleData, valueMap);

            trackEvent("custom_sdk_func",
                    "add_server",
                    valueMap);
        }
    }

    @Override
    public void trackShare(SocialType socialType, String status) {
        if (socialType != null) {
            // The "type" value is the SocialType's simple name; status is stored unchanged.
            String shareType = socialType.getSimpleName();
            Map<String, Object> valueMap = new HashMap<>();
            valueMap.put("status", status);
            valueMap.put("type", shareType);
            trackEvent("custom_sdk_func", "share", valueMap);
        }
    }

    @Override
    public void trackEvent(String cpEventName, String riverEventName, String eventDataJson) {
        try {
            // A null or empty string makes Gson return a null map, which is passed on as data;
            // malformed JSON is printed and the event is dropped without tracking anything.
            Map<String, Object> data = GsonUtils.getGson().fromJson(eventDataJson, Map.class);
            // cpEventName goes to eventName and riverEventName to eventKey; the Map overload below
            // builds the same action without parsing.
            TrackEventAction.builder()
                    .eventName(cpEventName)
                    .eventKey(riverEventName)
                    .data(data)
                    .dataAnalyticsList(mDataAnalyticsList)
                    .trackListeners(mEventListeners)
                    .build(mContext)
                    .track();
        } catch (JsonSyntaxException je) {
            je.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String cpEventName, String riverEventName, Map<String, Object> data) {
        TrackEventAction.builder()
                .eventName(cpEventName)
                .eventKey(riverEventName)
                .data(data)
                .dataAnalyticsList(mDataAnalyticsList)
                .trackListeners(mEventListeners)
                .build(mContext)
                .track();
    }

    @Override
    public void trackEvent(String eventName, String data) {
        try {
            // This pair of overloads sets only eventName and no eventKey; otherwise they match the
            // three-argument forms, including the printed-and-dropped path for bad JSON.
            Map<String, Object> valueMap = GsonUtils.getGson().fromJson(data, Map.class);
            TrackEventAction.builder()
                    .eventName(eventName)
                    .data(valueMap)
                    .dataAnalyticsList(mDataAnalyticsList)
                    .trackListeners(mEventListeners)
                    .build(mContext)
                    .track();
        } catch (JsonSyntaxException je) {
            je.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        TrackEventAction.builder()
                .eventName(eventName)
                .data(data)
                .dataAnalyticsList(mDataAnalyticsList)
                .trackListeners(mEventListeners)
                .build(mContext)
                .track();
    }

    @Override
    public void trackInvite(SocialType socialType, String status) {
        // Same map shape as trackShare, sent under the "invite" key instead.
        if (socialType != null) {
            String shareType = socialType.getSimpleName();
            Map<String, Object> valueMap = new HashMap<>();
            valueMap.put("status", status);
            valueMap.put("type", shareType);
            trackEvent("custom_sdk_func", "invite", valueMap);
        }
    }

    @Override
    public void trackUserCenter(String type) {
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("type", type);
        trackEvent("custom_sdk_func", "user_center", valueMap);
    }

    @Override
    public void trackPlayTime() {
        // Read from the UserInformation singleton at call time, so the status reflects whatever
        // role is set at that moment.
        String roleId = UserInformation.getInstance().getRoleId();
        Map<String, Object> valueMap = new HashMap<>();
        // "0" means no role id is known yet (the player has no role yet), and "1" means one is
        // set.
        if (TextUtils.isEmpty(roleId)) {
            valueMap.put("status", "0");
        } else {
            valueMap.put("status", "1");
        }
        trackEvent("custom_sdk_statistics", "play_time", valueMap);
    }

    @Override
    public void trackNetWorkLoadTime(Map<String, Object> valueMap) {
        if (valueMap != null) {
            // The map is the caller's own, so whatever clipGetRequsetUrl changes in it is visible
            // to the caller after this returns.
            TrackEventUtil.clipGetRequsetUrl(valueMap);
            trackEvent("custom_sdk_statistics", "network", valueMap);
        }
    }

    @Override
    public void trackWebLoadTime(Map<String, Object> valueMap) {
        if (valueMap != null) {
            // Web load timings follow the same clip-then-send path as network timings, under a
            // different event key.
            TrackEventUtil.clipGetRequsetUrl(valueMap);
            trackEvent("custom_sdk_statistics", "web_load_time", valueMap);
        }
    }

    @Override
    public void trackUIShow(Object object) {
        if (object != null) {
            // The key is the runtime class's simple name, e.g. an instance of LoginActivity gives
            // "LoginActivity"; an anonymous class has an empty simple name in Java.
            String pageName = object.getClass().getSimpleName();
            trackEvent("custom_sdk_ui", pageName, new HashMap<>());
        }
    }

    @Override
    public void trackViewClick(Object object, View view) {
        // Click tracking is delegated entirely to the helper; this handler's analytics list and
        // listeners are not passed to it.
        RiverAutoTrackHelper.trackViewOnClick(object, view);
    }

    @Override
    public void trackSDKRegister(UserType userType) {
        if (userType != null) {
            // CallLoginType.get converts the UserType into the string stored under "type"; a null
            // UserType sends nothing.
            String type = CallLoginType.get(userType);
            Map<String, Object> valueMap = new HashMap<>();
            valueMap.put("type", type);
            // Goes only to AnalyticsProvider.FIREBASE, still with the shared listeners, not to
            // mDataAnalyticsList.
            TrackEventAction.builder()
                    .eventName("sdk_register")
                    .dataAnalytics(AnalyticsProvider.FIREBASE)
                    .data(valueMap)
                    .trackListeners(mEventListeners)
                    .build(mContext)
                    .track();
        }
    }

    @Override
    public void trackUserActiveDays(int days) {
        // Zero or negative days send nothing; days 3 gives the event name "activeDays_3".
        if (days > 0) {
            String eventName = "activeDays_" + days;
            TrackEventAction.builder()
                    .eventName(eventName)
                    .dataAnalytics(AnalyticsProvider.FIREBASE)
                    .data(new HashMap<>())
                    .trackListeners(mEventListeners)
                    .build(mContext)
                    .track();
        }
    }

    @Override
    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        if (purchaseInfo != null) {
            Map<String, Object> valueMap = new HashMap<>();
            // Only productId is sent here, not the full addPurchaseParams set.
            valueMap.put("productId", purchaseInfo.getProductId());
            TrackEventAction.builder()
                    .eventName("first_purchase")
                    .dataAnalytics(AnalyticsProvider.FIREBASE)
                    .data(valueMap)
                    .trackListeners(mEventListeners)
                    .build(mContext)
                    .track();
        }
    }

    @Override
    public void trackNDollars(float revenue) {
        HashMap<String, Object> valueMap = new HashMap<>();
        // Sends a "one_dollar" event with an empty map to AnalyticsProvider.FIREBASE, with the
        // shared listeners.
        TrackEventAction.builder()
                .eventName("one_dollar")
                .dataAnalytics(AnalyticsProvider.FIREBASE)
                .data(valueMap)
                .trackListeners(mEventListeners)
                .build(mContext)
                .track();
    }

    @Override
    public void trackLoginFailed(UserType userType, int errCode, String message) {
        if (userType != null) {
            String type = CallLoginType.get(userType);
            Map<String, Object> valueMap = new HashMap<>();
            // The error code is stored as text, e.g. 404 becomes "404"; handleMsg then processes
            // the map before sending.
            valueMap.put("errorCode", String.valueOf(errCode));
            valueMap.put("msg", message);
            TrackEventUtil.handleMsg(valueMap);
            // The login type string itself is the event key under custom_sdk_failed, so each login
            // type gets its own failure key.
            trackEvent("custom_sdk_failed", type, valueMap);
        }
    }

    @Override
    public void trackRegisterFailed(int errCode, String message) {
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("errorCode", String.valueOf(errCode));
        valueMap.put("msg", message);
        TrackEventUtil.handleMsg(valueMap);
        trackEvent("custom_sdk_failed", "register", valueMap);
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform type, int errCode, String message) {
        if (purchaseInfo != null) {
            Map<String, Object> valueMap = new HashMap<>();
            addPurchaseParams(purchaseInfo, valueMap);
            // The platform is recorded by its enum constant name.
            valueMap.put("type", type.name());
            valueMap.put("errorCode", String.valueOf(errCode));
            valueMap.put("msg", message);
            TrackEventUtil.handleMsg(valueMap);
            // A reward flag of exactly "1" files the failure under "pre_register"; any other
            // value, including null, goes under "store".
            if ("1".equals(purchaseInfo.isReward())) {
                trackEvent("custom_sdk_failed", "pre_register",
                        valueMap);
            } else {
                trackEvent("custom_sdk_failed", "store", valueMap);
            }
        }
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform type, Map<String, Object> purchaseData) {
        if (purchaseInfo != null) {
            Map<String, Object> valueMap = new HashMap<>();
            addPurchaseParams(purchaseInfo, valueMap);
            valueMap.put("type", type.name());
            // Caller data is merged after the fixed keys, so an entry such as "type" or
            // "productId" replaces the value set above; null or empty maps are skipped.
            if (purchaseData != null && purchaseData.size() > 0) {
                valueMap.putAll(purchaseData);
            }
            TrackEventUtil.handleMsg(valueMap);
            if ("1".equals(purchaseInfo.isReward())) {
                trackEvent("custom_sdk_failed", "pre_register", valueMap);
            } else {
                trackEvent("custom_sdk_failed", "store", valueMap);
            }
        }
    }

    @Override
    public void trackGameEvent(String cpEventName, String riverEventName, String eventData) {
        // One map, {riverEventName: eventData}, is reused by the first two actions, e.g.
        // ("level_up", "10") gives {level_up=10}.
        Map<String, Object> data = new HashMap<>();
        data.put(riverEventName, eventData);
        // The first copy goes to AnalyticsProvider.APPSFLYER under cpEventName, without public
        // data and without listeners.
        TrackEventAction.builder()
                .eventName(cpEventName)
                .data(data)
                .needPublicData(false)
                .dataAnalytics(AnalyticsProvider.APPSFLYER)
                .trackListeners(null)
                .build(mContext)
                .track();

        // The second copy goes to AnalyticsProvider.FIREBASE under riverEventName and is the only
        // one carrying listeners, so listeners see each game event once.
        TrackEventAction.builder()
                .eventName(riverEventName)
                .data(data)
                .needPublicData(false)
                .dataAnalytics(AnalyticsProvider.FIREBASE)
                .trackListeners(mEventListeners)
                .build(mContext)
                .track();

        // The third destination takes a different shape, with eventName and eventValue keys, and
        // is sent only while TrackerProvider.ADJUST is enabled.
        Map<String, Object> adjustOldEventData = new HashMap<>();
        adjustOldEventData.put("eventName", riverEventName);
        adjustOldEventData.put("eventValue", eventData);
        if (TrackerProvider.ADJUST.isEnable()) {
            TrackEventAction.builder()
                    .eventName(cpEventName)
                    .data(adjustOldEventData)
                    .needPublicData(false)
                    .dataAnalytics(AnalyticsProvider.ADJUST_FOR_GAME)
                    .trackListeners(null)
                    .build(mContext)
                    .track();
        }
    }

    @Override
    public void trackWebLoadError(String url, String msg, int errorCode) {
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("url", url);
        valueMap.put("msg", msg);
        // Here errorCode is stored as an int, unlike the String values the other failure methods
        // put under the same key.
        valueMap.put("errorCode", errorCode);
        // The URL is clipped before handleMsg runs, and both act on this local map before it is
        // sent.
        TrackEventUtil.clipGetRequsetUrl(valueMap);
        TrackEventUtil.handleMsg(valueMap);
        trackEvent("custom_sdk_failed", "webview", valueMap);
    }

    @Override
    public void trackAddServerFailed(RoleData roleData, int errCode, String message) {
        if (roleData != null) {
            Map<String, Object> valueMap = new HashMap<>();
            addRoleDataParams(roleData, valueMap);
            valueMap.put("errorCode", String.valueOf(errCode));
            valueMap.put("msg", message);
            TrackEventUtil.handleMsg(valueMap);
            trackEvent("custom_sdk_failed", "add_server", valueMap);
        }
    }


    /**
     * Public and static so other classes can fill a map the same way; it overwrites any existing
     * keys of these names and expects a non-null purchaseInfo. purchaseType is converted to text
     * while isReward is stored as returned.
     */
    public static void addPurchaseParams(PurchaseInfo purchaseInfo, Map<String, Object> valueMap) {
        valueMap.put("productId", purchaseInfo.getProductId());
        valueMap.put("serverId", purchaseInfo.getServerId());
        valueMap.put("roleId", purchaseInfo.getRoleId());
        valueMap.put("roleName", purchaseInfo.getRoleName());
        valueMap.put("roleLevel", purchaseInfo.getRoleLevel());
        valueMap.put("cpOrderId", purchaseInfo.getCpOrderId());

        valueMap.put("isReward", purchaseInfo.isReward());
        valueMap.put("purchaseType", String.valueOf(purchaseInfo.getPurchaseType()));
    }

    /**
     * Copies the role's server, id, name and level, plus vipLevel and diamonds, into the caller's
     * map, overwriting same-named keys.
     */
    private void addRoleDataParams(RoleData roleData, Map<String, Object> valueMap) {
        valueMap.put("serverId", roleData.getServerId());
        valueMap.put("roleId", roleData.getRoleId());
        valueMap.put("roleName", roleData.getRoleName());
        valueMap.put("roleLevel", roleData.getRoleLevel());
        if (!TextUtils.isEmpty("vipLevel")) {
            valueMap.put("vipLevel", roleData.getVipLevel());
        }
        if (!TextUtils.isEmpty("diamonds")) {
            valueMap.put("diamonds", roleData.getDiamonds());
        }
    }

}
