/*
 * Static entry points for the purchase flow. openPurchase fills missing user fields, loads the
 * store keys from the SDK config for the chosen platform, and launches GooglePlayV3Activity with
 * the platform, view class path and purchase info as extras. checkPurchaseHistory queries Google
 * Play for existing purchases, gives a pre-register reward purchase to UserInformation and hands
 * the rest to ResupplyPlugin. The other helpers persist purchase fields, delay an error notice
 * until a shown view is dismissed, and report failures to RiverDataMonitor. They share state
 * through the SdkInformation and UserInformation singletons and the SDKCallbackInstance registry.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.flow.PurchaseListener;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.control.ResupplyPlugin;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.List;
import java.util.Map;

public class PurchaseManager {
	public static final String TAG = "PurchaseManager";

	@RiverLogger
	public static void openPurchase(Activity activity, String viewClassPath, PurchaseInfo purchaseInfo) {
		LogHelper.d(TAG, "openPurchase activity=" + activity
				+ " viewClassPath=" + viewClassPath
				+ " purchaseInfo=" + purchaseInfo);

		// Both checks return before anything is changed; the only trace is an error log, and the
		// caller gets no callback.
		if (StringUtils.isEmpty(viewClassPath)) {
			LogHelper.e(TAG, "viewClassPath is empty!!!!");
			return;
		}

		if (purchaseInfo == null) {
			LogHelper.e(TAG, "purchaseInfo is null!!!!");
			return;
		}

		// Runs before the intent is built, so the purchase info sent to the activity already
		// carries the account and user id.
		fillUserInfo(purchaseInfo);
		PlatformInfo.Platform platform = getPurchasePlatform();

		// Only ONESTORE loads One Store keys; GOOGLEPLAY, HUAWEI and any other platform take the
		// default branch and set the Google key.
		switch (platform) {
			case ONESTORE:
				String onestoreApiKey = SdkInformation.getInstance().getConfigMap().getStringData("ONESTORE_API_KEY");
				String onestoreAppId = SdkInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID");

				PlatformInfo.setOneStoreConfig(onestoreAppId, onestoreApiKey);
				break;
			case GOOGLEPLAY:
			default:
				String googleApiKey = SdkInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
				PlatformInfo.setGoogleApiKey(googleApiKey);
				break;
		}

		//判断Activity是否可用
		if (ActivityUtils.isActivityAlive(activity)) {
			// Reached only for a live activity; otherwise the method ends silently after the user
			// info and store keys have already been set.
			LogHelper.i(TAG, "startActivity GooglePlayV3Activity platform="+platform
					+ " purchaseInfo="+StringUtils.toString(purchaseInfo));
			Intent intent = new Intent(activity, GooglePlayV3Activity.class);
			intent.putExtra("PURCHASE_PLATFORM", platform);
			intent.putExtra("IVIEW_CLASS_PATH", viewClassPath);
			intent.putExtra("PURCHASEINFO", purchaseInfo);
			activity.startActivity(intent);
		}
	}

	/**
	 * Maps the RiverSDK.Store setting to the purchase platform, Google Play by default.
	 */
	public static PlatformInfo.Platform getPurchasePlatform() {
		PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;

		String store = SdkInformation.getInstance().getDataBundle()
				.getStringData("RiverSDK.Store");

		LogHelper.i(TAG, "getPurchasePlatform store="+store);
		// The match is exact and case-sensitive: oneStore gives ONESTORE and huawei gives HUAWEI,
		// while OneStore, a null value or any other text stays GOOGLEPLAY.
		if ("oneStore".equals(store) ) {
			platform = PlatformInfo.Platform.ONESTORE;
		}else if("huawei".equals(store)) {
			platform = PlatformInfo.Platform.HUAWEI;
		}

		return platform;
	}

	/**
	 * 增加需要记录的新Key值和对应Value直接在内部增加即可
	 */
	public static void persistPurchaseInfo(Activity activity, PurchaseInfo info) {
		// Each field goes under its own PREF_ key, and the whole bundle is stored through
		// PurchaseDao with the application context; info must be non-null.
		PurchaseDao purchaseProvider = new PurchaseDao();
		Bundle bundle = new Bundle();

		bundle.putString("PREF_PRODUCTID", info.getProductId());
		bundle.putString("PREF_SERVER_CODE", info.getServerId());
		bundle.putString("PREF_ROLE_ID", info.getRoleId());
		bundle.putString("PREF_ROLE_NAME", info.getRoleName());
		bundle.putString("PREF_ROLE_LEVEL", info.getRoleLevel());
		bundle.putString("PREF_CP_ORDERID", info.getCpOrderId());
		bundle.putString("PREF_REMARK", info.getRemark());

		bundle.putInt("PREF_PURCHASE_TYPE", info.getPurchaseType());

		purchaseProvider.setBundle(activity.getApplicationContext(), bundle);
	}

	protected static void showPurchaseError(int code, String msg, SDKCallback2 sdkCallback) {
		// Passes a null purchase info, so the later notification carries only the code and
		// message.
		showErrorThenNotify(null, code, msg, sdkCallback);
	}

	protected static void showErrorThenNotify(PurchaseInfo purchaseInfo, int code, String msg, SDKCallback2 sdkCallback) {
		// Nothing is reported now. The registered view callback waits for onViewDismiss and then
		// calls notifyPurchaseResult with the captured code and message.
		ShowViewCallback showViewCallback = new ShowViewCallback() {
			@Override
			public void onViewShow() { }

			@Override
			public void onViewDismiss() {
				// 监听Dialog的关闭按钮
				notifyPurchaseResult(purchaseInfo, code, msg, null);
			}
		};

		// Registered under the WEBVIEW type, so the notice depends on a view of that type being
		// dismissed.
		SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
	}

	protected static void notifyPurchaseResult(PurchaseInfo purchaseInfo, int code, String msg, SDKCallback2 sdkCallback) {
		// The PURCHASE entry is taken out of the registry at this moment, and whatever unregister
		// returns is the callback notifyError reports to.
		BasePurchasePresenter.notifyError(purchaseInfo, code, msg, null,
				SDKCallbackInstance.getInstance().unregister(SDKCallbackInstance.SDKCallbackType.PURCHASE));
	}

	//Track purchase failed
	protected static void trackPurchaseFailure(PurchaseInfo purchaseInfo, int code, String reason) {
		// Example: code 5 with reason timeout gives [5]timeout. The report itself always uses
		// platform THIRD_PARTY and code 20001, so the given code appears only in the text.
		String msg = "["+code+"]"+reason;
		RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo,
				PlatformInfo.Platform.THIRD_PARTY, 20001, msg);
	}

	protected static boolean isPreRegisterSupported(Context context) {
		String publishPlatform = SdkInformation.getInstance().getDataBundle()
				.getStringData("RiverSDK.PublishPlatform");
		// Exact match on googlePlay; any other or missing value turns pre-register off whatever
		// the product id is.
		if (!"googlePlay".equals(publishPlatform)) {
			return false;
		}

		String preProductId = getPreRegisterProductId(context);
		return StringUtils.isNotEmpty(preProductId);
	}

	public static String getPreRegisterProductId(Context context) {
		String preProductId = SdkInformation.getInstance().getDataBundle()
				.getStringData("RiverSDK.PreRegisterId");

		// The data bundle value takes priority. The string resource is tried only when that value
		// is empty and a context is given, so with a null context the result may be null or empty.
		if (TextUtils.isEmpty(preProductId) && context != null) {
			preProductId = ResourceUtils
					.getString(context, "gp_pre_register_product_id");
		}

		return preProductId;
	}


	/**
	 * Fill loginAccount, userId to purchase data.
	 */
	protected static void fillUserInfo(PurchaseInfo purchaseInfo) {
		// A null info is ignored; otherwise only empty fields are filled, so values the caller set
		// are kept.
		if (purchaseInfo == null) {
			return;
		}

		// If loginAccount in purchaseInfo is empty, then put gameToken into it
		if (TextUtils.isEmpty(purchaseInfo.getLoginAccount())) {
			// Insert gameToken as the lognAccount
			purchaseInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
		}

		// if userId is empty, then put UserInfo.userId into it.
		if (TextUtils.isEmpty(purchaseInfo.getUserId())) {
			purchaseInfo.setUserId(UserInformation.getInstance().getUserId());
		}
	}

	public static void checkPurchaseHistory(Context context) {
		final Context applicationContext = context.getApplicationContext();
		// Set before querying because the history check below always runs against GOOGLEPLAY,
		// whatever store is configured.
		String googleApiKey = SdkInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
		PlatformInfo.setGoogleApiKey(googleApiKey);

		PurchaseListener queryPurchaseListener = new PurchaseListener() {
			@Override
			public void queryPurchaseEnd(int statusCode, String resStr,
										 List<StorePurchaseData> skuDetailInfoList) {
				// Only status 1 is acted on. handlePreRegister must run first, because it removes
				// the pre-register purchase from the list so that ResupplyPlugin does not receive
				// it.
				if(statusCode == 1) {
					handlePreRegister(context, skuDetailInfoList);
					ResupplyPlugin.getInstance().addTasks(skuDetailInfoList);
				}
			}
		};

		// An empty PurchaseInfo is passed; this callback only logs each outcome.
		PurchasePresenter.checkPurchaseHistory(
				applicationContext, new PurchaseInfo(), PlatformInfo.Platform.GOOGLEPLAY,
				queryPurchaseListener, new PurchaseCallback<List<StorePurchaseData>>() {
					@Override
					public void onFailure(int code, String msg) {
						String error = "[ code = " + code + " ] " + msg;
						LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + error);
					}

					@Override
					public void onCancel() {
						LogHelper.w(TAG, "checkPurchaseHistory onCancel");
					}

					@Override
					public void onError(int errCode, String errMsg, Map<String, Object> extras) {
						String error = "[ code = " + errCode + " ] " + errMsg;
						LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + error);
					}

					@Override
					public void onSuccess(List<StorePurchaseData> res) {
						LogHelper.d(TAG, "checkPurchaseHistory onSuccess res = " + (res == null ? "null": res.toString()));
					}
				}
		);
	}

	/**
	 * Handle  for pre register
	 *
	 * @param res data contains StorePurchaseData informations
	 */
	@RiverLogger
	private static void handlePreRegister(Context context, List<StorePurchaseData> res) {
		// The first-purchase flag is set false only for an empty result. A non-empty list without
		// the pre-register id leaves the flag unchanged, and an empty id returns before touching
		// it.
		LogHelper.d(TAG, "handlePreRegister context="+context
				+" res="+res);
		String preRegisterId = getPreRegisterProductId(context);
		if(StringUtils.isEmpty(preRegisterId)) {
			LogHelper.i(TAG, "handlePreRegister preProductId is null!!!");
			return;
		}


		if (res == null || res.size() == 0) {
			LogHelper.i(TAG, "handlePreRegister success, but not found preRegisterId!!!");
			UserInformation.getInstance().setFirstPurchase(false);
			return;
		}

		StorePurchaseData removeData = null;

		// Every match is tracked and stored, so with duplicates the last match is the one left in
		// UserInformation and the one removed.
		for (StorePurchaseData sub : res) {
			if (preRegisterId.equals(sub.getProductId())) {
				// Tracking the pre register reward
				RiverDataMonitor.getInstance().trackEvent("custom_pre_register_reward",
						"from_pre_register", "");

				UserInformation.getInstance().setPurchaseData(sub);
				UserInformation.getInstance().setFirstPurchase(true);
				removeData = sub;
			}
		}

		// remove preRegister Data for skip it in resupply plugin
		if(removeData != null) {
			// Changes the caller's list in place, which is what keeps the reward purchase out of
			// the later resupply tasks.
			res.remove(removeData);
		}

	}

}
