/*
 * Decides when to show a one-time game review dialog for an in-game event, using a config fetched
 * from a server and cached in shared preferences. getSDKReviewConfig stores or clears that config.
 * checkShowReviewDialog later parses it lazily into memory and matches the event through
 * isNeedShow. On a match it shows GameReviewDialog and writes a per-event flag, so that event name
 * does not trigger the dialog again while the flag is stored. The singleton holds the parsed
 * config and a showing flag, and removeLocalConfig is the only shown path that resets both.
 * reportReviewDialogShow posts event data to a second endpoint and only logs the reply.
 */
package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.SharedPrefUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.constant.Constants;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.review.view.DialogParams;
import com.lanrato.riversdk.core.review.view.GameReviewDialog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏评论Manager类
 */
public class GameReviewManager {
    public static final String TAG = GameReviewManager.class.getSimpleName();
    private static final String RIVERSDK_REVIEW_SP_STORAGE = "RIVERSDK_REVIEW_SP_STORAGE";
    /**
     * Parsed config cache, filled by getReviewConfig and cleared only by removeLocalConfig.
     * isNeedShow reads this field directly, so it returns false until getReviewConfig has filled
     * it.
     */
    private ReviewContent reviewConfig;
    private ReviewDialogListener mListener;
    /**
     * Set true once a dialog is shown and reset only by removeLocalConfig. While it is true,
     * checkShowReviewDialog shows nothing.
     */
    private boolean showStatus = false;

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread can see a
     * partly built instance.
     */
    private volatile static GameReviewManager instance;


    public interface ReviewDialogListener{
        public void openBrowserWithSession(Activity activity, String url);
    }

    public void setReviewDialogListener(ReviewDialogListener reviewDialogListener){
        this.mListener = reviewDialogListener;
    }

    public ReviewDialogListener getReviewDialogListener(){
        return mListener;
    }

    private GameReviewManager() {
    }

    public static GameReviewManager getInstance() {
        if (instance == null) {
            synchronized (GameReviewManager.class) {
                if (instance == null) {
                    instance = new GameReviewManager();
                }
            }
        }
        return instance;
    }

    public  boolean isShowing(){
        return showStatus;
    }

    private  void setShowStatus(boolean status){
        showStatus = status;
    }

    /** 请求评论弹板配置，成功后缓存到本地。
     * @param activity 上下文环境
     */
    public void getSDKReviewConfig(Activity activity){
        // The callback keeps only the application context, which it uses to write or remove the
        // stored config.
        final Context context = activity.getApplicationContext();
        LogHelper.i(TAG,"requestReviewConfig");
        String productId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String useId = UserInformation.getInstance().getUserId();
        final Bundle bundle = new Bundle();
        bundle.putString("userId", useId);
        bundle.putString("gameId", productId);
        bundle.putString("devicePlate",  "android");
        bundle.putString("loginAccount", loginAccount);

        RequestEntity requestEntity = new RequestEntity(bundle);
        String url = Constants.baseUrl + "appScore/basic";

        ResponseCallback<JSONObject> callback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "requestReviewConfig callbackSuccess result:" + StringUtils.valueOf(result));
                if(result != null){
                    // optInt returns 0 when "result" is missing, so a reply without it counts as
                    // invalid and clears both the stored and the cached config.
                    int resultCode = result.optInt("result");
                    String configResult = result.optString("data");
                    if (resultCode == 1) {
                        setLocalConfig(context, configResult);
                    } else {
                        removeLocalConfig(context);
                        LogHelper.i(TAG,"get Review Config Success,But inVaild! remove config!");
                    }
                }
            }

            @Override
            public void callbackError(String info) {
                // A network error changes nothing, so a config stored earlier stays in use.
                LogHelper.e(TAG,"requestSDKConfig error :" + info);
            }
        };
        HttpRequestManager.getInstance().postAsync(context,url, requestEntity, false, callback);

    }

    /**
    * @Description 弹板展示后的事件收集
    */
    public void reportReviewDialogShow(Activity activity, final String eventName, String eventValue){
        // Sends the same identity fields as the config request, plus the event name and value. The
        // reply is only logged and no state changes.
        final Context context = activity.getApplicationContext();
        LogHelper.i(TAG,"reportReviewDialogShow");
        String productId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String useId = UserInformation.getInstance().getUserId();
        final Bundle bundle = new Bundle();
        bundle.putString("userId", useId);
        bundle.putString("gameId", productId);
        bundle.putString("devicePlate",  "android");
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("eventName", eventName);
        bundle.putString("eventValue", eventValue);

        RequestEntity requestEntity = new RequestEntity(bundle);
        String url = Constants.baseUrl + "appScore/collectData";

        ResponseCallback<JSONObject> callback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                String info = result == null ? "null" : result.toString();
                LogHelper.w(TAG, "requestReviewConfig callbackSuccess result:" + info);
                if(result != null){
                    int resultCode = result.optInt("result");
                    if (resultCode != 1) {
                        LogHelper.i(TAG,"get Review Config Success,But inVaild!");
                    }
                }
            }

            @Override
            public void callbackError(String info) {
                LogHelper.e(TAG,"requestSDKConfig error :" + info);
            }
        };
        HttpRequestManager.getInstance().postAsync(context,url, requestEntity, false,callback);

    }

    /**
     * True once logEventbyShow has stored the flag for this key.
     */
    public boolean isRecord(Context context, String eventKey){
        if(getEventRecord(context, eventKey)){
            return true;
        }
        return false;
    }

    /**
     * The event name is matched without regard to case. When the configured value is non-empty,
     * both values are parsed as ints and the event value must be at least the configured one. For
     * example, with config "5", event "7" shows and "3" does not. An empty configured value
     * matches any event value.
     */
    public Boolean isNeedShow(String eventName, String eventVul){
        if(reviewConfig != null){
            try {
                String configEventName = reviewConfig.getEventName();
                String configEventVul = reviewConfig.getEventValue();
                if(configEventName.equalsIgnoreCase(eventName)){
                    if(StringUtils.isNotEmpty(configEventVul)) {
                        // A non-numeric value on either side throws NumberFormatException, and a
                        // null configured event name throws at equalsIgnoreCase. Both are caught
                        // below and return false.
                        int configEventVulNew = Integer.valueOf(configEventVul);
                        int eventVulNew = Integer.valueOf(eventVul);
                        if (eventVulNew >= configEventVulNew) {
                            return true;
                        }
                        return false;
                    }else{
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /** Description: 判断弹板中所有是是否填充是正常完整的数据 true：配置可用，false：配置不可用
     */
    public Boolean checkIsVaild(String config){
        // count numbers every key across both loops. An empty value fails the check only among the
        // first six top-level keys, or while the running count stays below 15 in showInfo. For
        // example, with eight top-level keys, showInfo keys get counts 9 to 14 while strictness
        // applies, so only its first six must be non-empty.
        try {
            JSONObject jsonObject = new JSONObject(config);
            Iterator iterator = jsonObject.keys();
            int count = 0;
            while (iterator.hasNext()){
                count++;
                String json = (String) iterator.next();
                String dataConfig = jsonObject.getString(json);
                if(TextUtils.isEmpty(dataConfig)){
                    //靠后的非关键字段为空时不视为无效
                    if(count < 7) {
                        return false;
                    }
                }
            }
            //进一步判断子Json是否完整
            JSONObject jsonObjectNew = jsonObject.getJSONObject("showInfo");
            iterator = jsonObjectNew.keys();
            while (iterator.hasNext()){
                count++;
                String json = (String) iterator.next();
                String dataConfig = jsonObjectNew.getString(json);
                if(TextUtils.isEmpty(dataConfig)){
                    //靠后的非关键字段为空时不视为无效
                    if(count < 15) {
                        return false;
                    }
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * synchronized, so two concurrent calls cannot both pass the isShowing check before the status
     * is set.
     */
    public synchronized void checkShowReviewDialog(Activity activity, String eventName, String eventValue){
        if(activity == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        // The per-event flag is checked before any config is loaded, so an event already shown
        // once stops here.
        if(isRecord(context, eventName)){
            return;
        }
        ReviewContent reviewConfig = getReviewConfig(context);
        // 当前弹板未展示 && isNeedShow == true && 配置可用，则进行展示处理
        if(reviewConfig != null && !isShowing() && isNeedShow(eventName,eventValue) &&
                reviewConfig != null && reviewConfig.getShowInfo()!= null){
                GameReviewDialog gameReviewDialog = new GameReviewDialog(activity,
                        new DialogParams(reviewConfig, reviewConfig.getShowInfo(), eventName, reviewConfig.getEventValue()));
                // 展示 GameReviewDialog
                gameReviewDialog.show();
                // The showing flag and the per-event record are both written only after show()
                // returns.
                setShowStatus(true);
                logEventbyShow(context, eventName);
        }
    }

    public ReviewContent getReviewConfig(Context context){
        if(reviewConfig == null){
            String config = getLocalConfig(context);
            try {
                // A parse failure is caught and leaves the field null, so the next call reads
                // preferences and tries again.
                reviewConfig = GsonUtils.getInstance().fromJson(config, ReviewContent.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return reviewConfig;
    }
    public String getLocalConfig(Context context){
        // Returns "" when nothing has been stored.
        String configResult = "";
        configResult =  SharedPrefUtils.getString(context, RIVERSDK_REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG", "");
        return configResult;
    }

    public void setLocalConfig(Context context, String configResult){
        // Writes only to preferences. A config already cached in reviewConfig keeps being returned
        // until removeLocalConfig clears it.
        SharedPrefUtils.putString(context, RIVERSDK_REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG", configResult);
    }

    public void removeLocalConfig(Context context){
        reviewConfig = null;
        setShowStatus(false);
        SharedPrefUtils.remove(context, RIVERSDK_REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG");
    }

    public void logEventbyShow(Context context, String eventKey){
        // The event name itself is the preference key, in the same preferences file that holds the
        // config.
        SharedPrefUtils.putBoolean(context, RIVERSDK_REVIEW_SP_STORAGE, eventKey, true);
    }

    public boolean getEventRecord(Context context, String eventKey){
        return SharedPrefUtils.getBoolean(context, RIVERSDK_REVIEW_SP_STORAGE,eventKey, false);
    }
}
