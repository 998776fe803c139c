/*
 * Keeps purchase state on the device in one SharedPreferences file named by SP_NAME: order and
 * role fields, status flags, pre-registration flags and a pending store purchase held as JSON. The
 * named getters and setters wrap the PreferenceStorage methods at the bottom. Those all delegate
 * to SharedPrefUtils with the same file name, so the values are shared by every PurchaseDao
 * instance.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.SharedPrefUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.PreferenceStorage;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class PurchaseDao implements PreferenceStorage {

    public static final String TAG = "PurchaseDao";

    /**
     * Name of the preference file that every accessor in this class reads and writes.
     */
    protected static String SP_NAME = "RIVERSDK_PURCHASE_SP_STORAGE";

    public void setCpOrderId(Context context, String value){
        setString(context, "PREF_CP_ORDERID", value);
    }

    public String getCpOrderId(Context context){
        // The string getters return "" for a key that has never been written.
        return getString(context, "PREF_CP_ORDERID", "");
    }

    public void setRemark(Context context, String value){
        setString(context, "PREF_REMARK", value);
    }

    public String getRemark(Context context){
        return getString(context, "PREF_REMARK", "");
    }

    public String getServerCode(Context context) {
        return getString(context, "PREF_SERVER_CODE", "");
    }

    public void  setServerCode(Context context, String value){
        setString(context, "PREF_SERVER_CODE", value);
    }

    public String getRoleId(Context context) {
        return getString(context, "PREF_ROLE_ID", "");
    }

    public void setRoleId(Context context, String value){
        setString(context, "PREF_ROLE_ID", value);
    }

    public String getRoleName(Context context) {
        return getString(context, "PREF_ROLE_NAME", "");
    }

    public void setRoleName(Context context, String value){
        setString(context, "PREF_ROLE_NAME", value);
    }

    public String getRoleLevel(Context context) {
        return getString(context, "PREF_ROLE_LEVEL", "");
    }

    public void setRoleLevel(Context context, String value){
        setString(context, "PREF_ROLE_LEVEL", value);
    }

    public String getProductId(Context context) {
        return getString(context, "PREF_PRODUCTID", "");
    }

    public void setProductId(Context context, String value){
        setString(context, "PREF_PRODUCTID", value);
    }

    public void setThirdPaymentStatus(Context context, boolean vailable) {
        setBool(context, "PREF_THRIDPAYMENT_STATUS", vailable);
    }

    public boolean isThirdPaymentStatus(Context context) {
        return getBool(context, "PREF_THRIDPAYMENT_STATUS", false);
    }

    public void setUpgradeBill(Context context, boolean isUpgraded) {
        setBool(context, "PREF_UPGRADE_BILL", isUpgraded);
    }

    public boolean isUpgradeBill(Context context) {
        return getBool(context, "PREF_UPGRADE_BILL", false);
    }

    public void setFirstPurchase(Context context, boolean isFirst) {
        setBool(context, "PREF_FIRST_PURCHASE", isFirst);
    }

    public boolean isFirstPurchase(Context context) {
        // The default is true, so a device that has never stored this flag counts as not yet
        // having purchased; markFirstPurchaseDone in PurchaseAnalyzeHandlerImpl relies on this to
        // clear it once.
        return getBool(context, "PREF_FIRST_PURCHASE", true);
    }

    public void saveString(Context context, String key, String value) {
        // Generic string store for caller-chosen keys; they share one namespace with the fixed
        // PREF_ keys above.
        setString(context, key, value);
    }

    public String getStringForKey(Context context, String key) {
        return getString(context, key, "");
    }

    /**
     * 标记预注册奖励已领取
     * @param context 上下文
     */
    public void markPreRegisterRewardClaimed(Context context) {
        // Only ever writes true; this class has no call that sets the flag back to false.
        setBool(context, "PREF_IS_GET_PRE_REGISTER_REWEARD", true);
    }

    /**
     * 检查是否已领取预注册奖励
     * @param context 上下文
     * @return 是否已领取
     */
    public boolean isPreRegisterRewardClaimed(Context context) {
        return getBool(context, "PREF_IS_GET_PRE_REGISTER_REWEARD", false);
    }

    /**
     * 设置是否来自预注册
     * @param context 上下文
     * @param isFromPreRegister 是否来自预注册
     */
    public void setFromPreRegister(Context context, boolean isFromPreRegister) {
        setBool(context, "PREF_IS_FROM_PRE_REGISTER", isFromPreRegister);
    }

    /**
     * 检查是否来自预注册
     * @param context 上下文
     * @return 是否来自预注册
     */
    public boolean isFromPreRegister(Context context) {
        // Returns false both when the flag was stored as false and when it was never stored;
        // isPreRegisterFlagStored tells those two cases apart.
        return getBool(context, "PREF_IS_FROM_PRE_REGISTER", false);
    }

    /**
     * 判断是否存储过预注册标志
     * @param context 上下文
     * @return 是否存储过预注册标识
     */
    public boolean isPreRegisterFlagStored(Context context) {
        // Tests whether the key exists, not what it holds.
        return SharedPrefUtils.contains(context, SP_NAME, "PREF_IS_FROM_PRE_REGISTER");
    }

    public void savePrePurchaseData(Context context, StorePurchaseData storePurchaseData){
        // A null context or purchase makes this a no-op and leaves any earlier stored purchase in
        // place.
        if(context == null || storePurchaseData == null){
            return;
        }

        // Serialized with the shared Gson instance, the same one getPrePurchaseData parses with.
        String purchaseDataJson = GsonUtils.getGson().toJson(storePurchaseData);
        setString(context, "PRE_STORE_PURCHASE_DATA", purchaseDataJson);
    }

    public void clearPrePurchaseData(Context context){
        if(context == null){
            return;
        }

        // Clears by writing "" rather than removing the key; getPrePurchaseData treats an empty
        // string as no stored purchase.
        setString(context, "PRE_STORE_PURCHASE_DATA", "");
    }

    public StorePurchaseData getPrePurchaseData(final Context context){
        String purchaseDataJson = getString(context, "PRE_STORE_PURCHASE_DATA", "");
        StorePurchaseData storePurchaseData = null;
        // Nothing stored, or a prior clearPrePurchaseData, yields null.
        if(StringUtils.isNotEmpty(purchaseDataJson)){
            Gson gson = GsonUtils.getGson();
            try{
                // Malformed JSON throws JsonSyntaxException, which is logged and becomes a null
                // result instead of reaching the caller.
                storePurchaseData = gson.fromJson(purchaseDataJson, StorePurchaseData.class);
            }catch(JsonSyntaxException e){
                e.printStackTrace();
                LogHelper.e(TAG, "getPrePurchaseData parse json error!");
            }
        }

        return storePurchaseData;
    }



    // ----------------- 接口 PreferenceStorage 实现 -------------------start
    @Override
    public void setBool(Context context, String key, boolean value) {
        // These PreferenceStorage methods all pass SP_NAME, so every key is scoped to this one
        // preference file.
        SharedPrefUtils.putBoolean(context, SP_NAME, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return SharedPrefUtils.getBoolean(context, SP_NAME, key, defaultValue);
    }

    @Override
    public void setString(Context context, String key, String value) {
        SharedPrefUtils.putString(context, SP_NAME, key, value);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return SharedPrefUtils.getString(context, SP_NAME, key, "");
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return SharedPrefUtils.getInt(context, SP_NAME, key, defaultValue);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        SharedPrefUtils.putInt(context, SP_NAME, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        SharedPrefUtils.putBundle(context, SP_NAME, bundle);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return SharedPrefUtils.getLong(context, SP_NAME, key, defaultValue);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        SharedPrefUtils.putLong(context, SP_NAME, key, value);
    }
    // ----------------- 接口 PreferenceStorage 实现 -------------------end
}
