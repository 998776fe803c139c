/*
 * Bridges U8SDK plug-in calls to RiverSDKApi through one lazily created singleton, so the user and
 * pay plug-ins share the same state. initSDK fetches the RiverSDKApi instance, asks it to
 * initialize, and routes the host Activity's lifecycle events to it. The login, logout, view,
 * event and purchase methods all go through the riverSDKApi field, so initSDK must have run before
 * any of them. Results from the init, login, logout and purchase callbacks are turned into U8SDK
 * notifications. A login success goes to onLoginResult as a JSON player object, a logout goes to
 * onLogout, and other outcomes go to onResult with a numeric code and a message.
 */
package com.gm99.dzg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.u8.sdk.ActivityCallbackAdapter;
import com.u8.sdk.PayParams;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class paoyou37SDK {

	/**
	 * Created by the first getInstance call and then returned to every later caller.
	 */
	private static paoyou37SDK instance;
	private final String TAG = "paoyou37SDK";

	private String appSecret;
	private String appID;

	/**
	 * Assigned only in initSDK and null until then, so any method that dereferences it throws
	 * NullPointerException if called earlier.
	 */
	private RiverSDKApi riverSDKApi;

	private paoyou37SDK() {

	}

	public static paoyou37SDK getInstance() {
		if (instance == null) {
			instance = new paoyou37SDK();
		}
		return instance;
	}

	private void parseSDKParams(SDKParams params) {
		this.appID = params.getString("37_AppID");
		this.appSecret = params.getString("37_AppSecret");

	}

	public void initSDK(Activity context) {

		try {
			// Fetches the RiverSDKApi instance under the key "gm99" and keeps it for every later
			// call in this class.
			riverSDKApi = RiverSDKApi.getInstance("gm99");
			//初始化SDK
			riverSDKApi.sqSDKInit(context, new SDKCallback() {
				@Override
				public void onResult(int retCode, Map<String, String> retMap) {
					// Sends U8SDK code 1 whatever retCode is, then logs identifying values taken
					// from retMap.
					U8SDK.getInstance().onResult(1, "init success");
					Log.d(TAG,"----------sqSDKInit-------------"+ retMap.get("packageName")+" : "
							+retMap.get("gid")+"  :"+
							retMap.get("pid")+" :"+
							retMap.get("ptCode")+" :"+
							retMap.get("device")
					);

				}
			});
			// onCreate is forwarded right after init is requested, without waiting for the init
			// callback.
			riverSDKApi.onCreate(context);
		} catch (Exception e) {
			// A failure here is only printed: riverSDKApi may stay null, and the lifecycle adapter
			// below is still registered.
			e.printStackTrace();
		}

		// Each override first runs the adapter's default behaviour and then forwards the event to
		// riverSDKApi, using the Activity captured when initSDK ran.
		U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				//生命周期回调
				riverSDKApi.onActivityResult(context, requestCode, resultCode, data);
			}

			@Override
			public void onPause() {
				super.onPause();
				//生命周期回调
				riverSDKApi.onPause(context);
			}

			@Override
			public void onResume() {
				super.onResume();
				//生命周期回调
				riverSDKApi.onResume(context);
			}

			@Override
			public void onNewIntent(Intent newIntent) {
				super.onNewIntent(newIntent);
				//生命周期回调
				riverSDKApi.onNewIntent(context, newIntent);
			}

			@Override
			public void onStop() {
				super.onStop();
				//生命周期回调
				riverSDKApi.onStop(context);
			}



			@Override
			public void onDestroy() {
				super.onDestroy();
				//生命周期回调
				riverSDKApi.onDestroy(context);
			}

			@Override
			public void onRestart() {
				super.onRestart();
				//生命周期回调
				riverSDKApi.onRestart(context);
			}

			@Override
			public void onStart() {
				super.onStart();
				//生命周期回调
				riverSDKApi.onStart(context);
			}
		});

	}



	/**
	 * Starts auto login on U8SDK's current context. Code 1 goes to loginSuccess, and 10001 is sent
	 * to U8SDK as code 0. Any other code is sent as code 5 and also shows and logs retMap's msg;
	 * for example, resultCode 2 gives onResult(5, "login failed.resultCode:2").
	 */
	public void loginCustom() {
		//登录
		try {
			riverSDKApi.sqSDKAutoLogin(
					U8SDK.getInstance().getContext(),
					new SDKCallback() {
						@Override
						public void onResult(int resultCode, Map<String, String> retMap) {
							if (1 == resultCode) {
								loginSuccess(retMap);
							} else if (10001 == resultCode) {
								U8SDK.getInstance().onResult(0, "login failed.resultCode:" + resultCode);
							}else {
								U8SDK.getInstance().onResult(5, "login failed.resultCode:" + resultCode);
								String msg = retMap.get("msg");
								ToastUtil.toastByData(U8SDK.getInstance().getContext(), msg);
								Log.i("loginCustom-登录失败-错误信息是：", msg);
							}
						}
					}
			);
		} catch (Exception e) {
			// Only an exception thrown by the call itself lands here, and it is reported as code 5
			// with the exception message.
			e.printStackTrace();
			U8SDK.getInstance()
					.onResult(5, "login failed. exception:" + e.getMessage());
		}
	}

	/**
	 * Same flow as loginCustom, except that for codes other than 1 and 10001 the U8SDK message
	 * carries retMap's msg instead of the numeric code, and nothing is logged.
	 */
	public void login() {
		//登录
        try {
            riverSDKApi.sqSDKAutoLogin(
                    U8SDK.getInstance().getContext(),
                new SDKCallback() {
						@Override
						public void onResult(int resultCode, Map<String, String> retMap) {
							if (1 == resultCode) {
								loginSuccess(retMap);
							} else if (10001 == resultCode) {
								U8SDK.getInstance().onResult(0, "login failed.resultCode:" + resultCode);
							}else {

								String msg = retMap.get("msg");
								U8SDK.getInstance().onResult(5, "login failed.resultCode:" + msg);
								ToastUtil.toastByData(U8SDK.getInstance().getContext(), msg);
							}
						}
					}
            );
        } catch (Exception e) {
            e.printStackTrace();
            U8SDK.getInstance()
					.onResult(5, "login failed. exception:" + e.getMessage());
        }
	}
	// 成功获取特定参数
	private void loginSuccess(Map<String, String> retMap) {
		UserType userType             = UserType.toUserType(retMap.get("userType"));
		String   userId               = retMap.get("userId");
		String   sign                 = retMap.get("sign");
		String   timeStamp            = retMap.get("timeStamp");
		String   dev                  = retMap.get("device");
		String   gameCode	              = retMap.get("gameCode");
		String   channelId                = retMap.get("channelId");

		JSONObject playerInfo = new JSONObject();
		try {
			playerInfo.put("userType" , userType);
			playerInfo.put("uid"      , userId);
			playerInfo.put("sign"     , sign);
			playerInfo.put("timestamp", timeStamp);
			playerInfo.put("deviceID" , dev);
			playerInfo.put("gameCode", gameCode);
			playerInfo.put("channelID", channelId);

			// 不记录登录签名
			Log.i("u8-SDK登录成功-前往服务端验证：", "uid=" + userId);

			// loginCustom, login and startSDKLoginView all send their successful logins through
			// this one call.
			U8SDK.getInstance().onLoginResult(playerInfo.toString());

		} catch (JSONException e1) {
			e1.printStackTrace();
			// A JSON failure is reported as code 5 instead of a login result.
			U8SDK.getInstance().onResult(5, "login failed. exception:" + e1.getMessage());
		}
	}





	/**
	 * When RiverSDKApi reports a logged-in user, it logs out first and calls U8SDK.onLogout only
	 * after code 1 arrives. Code 0 shows a toast, and any other code does nothing. With no
	 * logged-in user, onLogout is sent at once.
	 */
	public void switchLogin() {
	//切换登录：已登录时先退出登录
		if (riverSDKApi.sqSDKhasLogin()) {
			riverSDKApi.sqSDKLogout(U8SDK.getInstance().getContext(), new SDKCallback() {
				@Override
				public void onResult(final int code, Map<String, String> retMap) {
					if (code == 1) {
						String	logoutSuccessMsg = "退出登录完成";
						U8SDK.getInstance().onLogout();
						Log.i("paoyou37SDK",logoutSuccessMsg);
					}else if (code == 0) {
						ToastUtil.toastByData(U8SDK.getInstance().getContext(),"账号登出失败请重试：\n");
						Log.e("paoyou37SDK","logoutFail,code=" + code);
					}
				}
			});
		} else {
			U8SDK.getInstance().onLogout();
		}
	}


	/**
	 * Presents the SDK's login page. Code 1 goes to loginSuccess, and any other code is reported
	 * as U8SDK code 5 with the numeric code in the message.
	 */
	public void startSDKLoginView() {
		//显示SDK登录页
		riverSDKApi.sqSDKPresentLoginView(U8SDK.getInstance().getContext(), new SDKCallback() {
			@Override
			public void onResult(int retCode, Map<String, String> retMap) {
				if (1 == retCode) {
					loginSuccess(retMap);
				} else{
					String msg = retMap.get("msg");
					U8SDK.getInstance().onResult(5, "login failed.resultCode:" + retCode);
					Log.i("切换账号-登录失败-失败信息是：", msg);
				}
			}
		});
	}

	/**
	 * Follows the same branches as switchLogin, so a change to how logout results are handled has
	 * to be made in both places.
	 */
	public void logout() {
		//退出登录
		if (riverSDKApi.sqSDKhasLogin()) {
			riverSDKApi.sqSDKLogout(U8SDK.getInstance().getContext(), new SDKCallback() {
				@Override
				public void onResult(final int code, Map<String, String> retMap) {
					if (code == 1) {
						String	logoutSuccessMsg = "退出登录完成";
						U8SDK.getInstance().onLogout();
						Log.i("paoyou37SDK",logoutSuccessMsg);
					}else if (code == 0) {
						ToastUtil.toastByData(U8SDK.getInstance().getContext(),"账号登出失败请重试：\n");
						Log.e("paoyou37SDK","logoutFail,code=" + code);
					}
				}
			});
		} else {
			U8SDK.getInstance().onLogout();

		}
	}


	/**
	 * Show and dismiss are only logged; nothing is reported back to U8SDK.
	 */
	public void ShowUserCenter() {
		//显示用户中心
		riverSDKApi.sqSDKPresentUserCenterView(U8SDK.getInstance().getContext(), new ShowViewCallback() {
			@Override
			public void onViewShow() {
				Log.i("paoyou37SDK", "UserCenter onViewShow");
			}
			@Override
			public void onViewDismiss() {
				Log.i("paoyou37SDK", "UserCenter onViewDismiss");
			}
		});
	}

	/**
	 * As with the user center, the view events are only logged.
	 */
	public void faq() {
		//显示FAQ
		riverSDKApi.sqSDKPresentFAQView(U8SDK.getInstance().getContext(), new ShowViewCallback() {
			@Override
			public void onViewShow() {
				Log.i("paoyou37SDK", "faq: onViewShow");
			}
			@Override
			public void onViewDismiss() {
				Log.i("paoyou37SDK", "faq: onViewDismiss");
			}
		});
	}




	/**
	 * Asks for confirmation in a dialog on U8SDK's context instead of exiting directly. The
	 * positive button only closes the dialog, and because the dialog is cancelable, back or an
	 * outside tap also dismisses it.
	 */
	public void exit() {
	//退出游戏
		Log.i("###################：", "点击了返回键");
		AlertDialog.Builder builder = new AlertDialog.Builder(U8SDK.getInstance().getContext());
		builder.setTitle("退出確認");
		builder.setMessage("安安，現在時間還早，要不要再玩一會兒？");
		builder.setCancelable(true);
		builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		builder.setNeutralButton("一會再玩", new DialogInterface.OnClickListener() {

			// Finishes the Activity and then ends the whole process with System.exit(0).
			public void onClick(DialogInterface dialog, int whichButton) {
				U8SDK.getInstance().getContext().finish();
				System.exit(0);
			}
		});
		builder.show();
	}



//******************************************************************************以上与手机SDK相关********************************************************************************

	/**
	 * 上报区服角色信息或自定义事件
	 */
	public void submitExtraData(UserExtraData extraData) {
		//提交额外的参数给SDK
		switch (extraData.getDataType()){
			// Data type 8 sends the server ID as a string, plus the role ID and role name. Types
			// other than 8 and 9 pass through the switch with no effect.
			case 8: //上报区服与角色信息
				String serverId = String.valueOf(extraData.getServerID());
				String roleId = extraData.getRoleID();
				String roleName = extraData.getRoleName();

				riverSDKApi.sqSDKReportServerCode(U8SDK.getInstance().getContext(),serverId,roleId,roleName);
				break;

			// Type 9 forwards a custom event. The log joins name, key and value with no separator,
			// so "a", "b" and "c" log as "abc".
			case 9:{
				String eventName  = extraData.getEventName();
				String eventKey   = extraData.getEventKey();
				String eventValue = extraData.getEventValue();
				Log.i("#########事件上报#########：", "" + eventName + eventKey + eventValue);
				/**
				 * 自定义事件上报
				 * @param eventName 事件名称
				 * @param eventKey 事件key
				 * @param eventValue 事件value
				 */
				riverSDKApi.sqSDKTrackGameEvent(eventName, eventKey, eventValue);
			}
				break;
		}

	}


	/**
	 * 开始支付过程
	 */

	public void pay(PayParams orderInfo) {
		// Copies the order fields into a Bundle under the PurchaseParamsKey names. The int role
		// level becomes a string, so 30 is sent as "30".
		String serverId   = orderInfo.getServerId();
		String roleId     = orderInfo.getRoleId();
		String roleName   = orderInfo.getRoleName();
		int    roleLevel1 = orderInfo.getRoleLevel();
		String roleLevel  = String.valueOf(roleLevel1);
		String productId  = orderInfo.getProductId();
		String cpOrderId  = orderInfo.getOrderID(); //CP唯一订单
		// mallId is sent as the remark and is also captured by the callback, so it is echoed back
		// to the game on both success and failure.
		String mallId     = orderInfo.getMallId();
		Log.d("购买-serverId是：", serverId);
		Log.d("购买-roleId是：", roleId);
		Log.d("购买-roleName是：", roleName);
		Log.d("购买-roleLevel是：", roleLevel);
		Log.d("购买-productId是：", productId);
		Log.d("购买-orderID是：", cpOrderId);
		Log.d("购买-mallId-REMARK是：", mallId);
		Bundle params = new Bundle();
		// The purchase type is fixed at 1 for every order.
		params.putInt(paoyou37SDK.PurchaseParamsKey.PURCHASE_TYPE, 1);
		params.putString(paoyou37SDK.PurchaseParamsKey.ROLE_ID, roleId);
		params.putString(paoyou37SDK.PurchaseParamsKey.ROLE_NAME, roleName);
		params.putString(paoyou37SDK.PurchaseParamsKey.ROLE_LEVEL, roleLevel);
		params.putString(paoyou37SDK.PurchaseParamsKey.SERVER_ID, serverId);
		params.putString(paoyou37SDK.PurchaseParamsKey.PRODUCT_ID, productId);
		params.putString(paoyou37SDK.PurchaseParamsKey.CP_ORDER_ID, cpOrderId);
		params.putString(paoyou37SDK.PurchaseParamsKey.REMARK, mallId);
		//接入支付功能
		riverSDKApi.sqSDKInAppPurchase(U8SDK.getInstance().getContext(), params, new SDKCallback() {
			@Override
			public void onResult(int code, Map<String, String> retMap) {
				// Code 1 reports U8SDK code 10 with JSON such as {"result":"pay
				// success","msg":"productId: X","mallId":...}. The productId inside msg comes from
				// retMap, not from the order.
				if (1 == code) {
					String productId = retMap.get("productId");
					String msg = "productId: " + productId;
					JSONObject result = new JSONObject();
					try {
						result.put("result", "pay success");
						result.put("msg", msg);
						result.put("mallId", mallId);
						Log.i("购买成功-返回给客户端的是：", result.toString());
						U8SDK.getInstance().onResult(10, result.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					// Any other code reports code 11. The three retMap values are bracketed in
					// order, so msg "fail", errorCode "3" and an absent errorMsg give
					// "[fail][3][null]".
					String msg          = retMap.get("msg");
					String errorCode    = retMap.get("errorCode");
					String errorMessage = retMap.get("errorMsg");
					String errStr       = "[" + msg + "][" + errorCode + "][" + errorMessage + "]";
					JSONObject errResult = new JSONObject();
					try {
						errResult.put("result", errStr);
						errResult.put("mallId", mallId);
						Log.i("购买失败-返回给客户端的是：", errResult.toString());
						U8SDK.getInstance().onResult(11, errResult.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}
			}
		});
	}


	/**
	 * Opens the given link through RiverSDKApi; show and dismiss are only logged.
	 */
	public void openLink(String link){
		//打开外链地址
		riverSDKApi.sqSDKOpenLink(U8SDK.getInstance().getContext(), link, new ShowViewCallback() {
			@Override
			public void onViewShow() {
				Log.d(TAG, "webview：onViewShow");
			}

			@Override
			public void onViewDismiss() {
				Log.d(TAG, "webview：onViewDismiss");
			}
		});
	}


	/**
	 * Holds the key strings for the purchase Bundle; pay uses the type, role, server, product,
	 * order and remark keys.
	 */
	public final class PurchaseParamsKey {
		//        购买类型为1
		public static final String PURCHASE_TYPE     = "purchaseType";
//		TAG_MONEY：标签价格
		public static final String TAG_MONEY         = "tagMoney";
//		TAG_CURRENCY：标签币种
		public static final String TAG_CURRENCY      = "tagCurrency";
		//        PRODUCT_DESC：商品描述
		public static final String PRODUCT_DESC      = "productDesc";
//        CP_PRODUCT_ID：CP侧商品ID
		public static final String CP_PRODUCT_ID     = "cpProductId";

//		  角色ID
		public static final String ROLE_ID           = "roleId";
//		  角色名称
		public static final String ROLE_NAME         = "roleName";
//		  角色等级
		public static final String ROLE_LEVEL        = "roleLevel";
//		  区服ID
		public static final String SERVER_ID         = "serverId";
//		  商品编号
		public static final String PRODUCT_ID        = "productId";
//		  CP侧订单号
		public static final String CP_ORDER_ID       = "cpOrderId";
//		  自定义扩展字段
		public static final String REMARK            = "remark";
	}


}
