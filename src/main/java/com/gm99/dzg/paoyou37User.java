/*
 * Exposes the paoyou37SDK singleton as a U8SDK user plug-in, and constructing it is what
 * initializes the wrapped SDK. Most interface methods forward directly to the matching singleton
 * call, while some return or do nothing here. Support queries are answered from a fixed list of
 * names.
 */
package com.gm99.dzg;

import android.app.Activity;

import com.u8.sdk.IUser;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.utils.Arrays;

public class paoyou37User implements IUser {


	/**
	 * Only these exact names make isSupportMethod return true; for example, "faq" is not listed,
	 * so it gets false.
	 */
	private String[] supportedMethods = {"login","loginCustom","switchLogin","showAccountCenter","logout","submitExtraData","exit",
			"postGiftCode","realNameRegister","queryAntiAddiction","queryProducts","openLink"};

	/**
	 * Because initialization happens here, riverSDKApi is set before any later login or pay call
	 * reaches the singleton. Exceptions are printed and swallowed, so construction still succeeds.
	 */
	public paoyou37User(Activity context) {
		try {
			paoyou37SDK.getInstance().initSDK(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isSupportMethod(String s) {
		return Arrays.contain(supportedMethods, s);
	}


	@Override
	public void login() {
		paoyou37SDK.getInstance().login();
	}

	@Override
	public void loginCustom(String s) {
		paoyou37SDK.getInstance().loginCustom();
	}

	@Override
	public void switchLogin() {
		paoyou37SDK.getInstance().switchLogin();
	}

	/**
	 * Returns false without calling into the singleton.
	 */
	@Override
	public boolean showAccountCenter() {
		//显示账户中心按钮
		return false;
	}

	@Override
	public void faq() {
		//显示FAQ
		paoyou37SDK.getInstance().faq();
	}

	@Override
	public void showBbs() {
		//显示论坛入口
	}

	@Override
	public void showGift() {
		//显示礼包界面
	}

	@Override
	public void bindPhone() {
		//绑定手机
	}

	@Override
	public void openLink(String s) {
		paoyou37SDK.getInstance().openLink(s);
	}

	@Override
	public void ShowUserCenter() {
//		显示用户中心
		paoyou37SDK.getInstance().ShowUserCenter();

	}

	@Override
	public void logout() {
		paoyou37SDK.getInstance().logout();
	}

	@Override
	public void submitExtraData(UserExtraData userExtraData ) {
		paoyou37SDK.getInstance().submitExtraData(userExtraData);
	}

	@Override
	public void exit() {
		paoyou37SDK.getInstance().exit();
	}

	@Override
	public void postGiftCode(String s) {
		//兑换码礼包
	}

	@Override
	public void realNameRegister() {
		//实名认证
	}

	@Override
	public void queryAntiAddiction() {
		//查询防沉迷
	}

	@Override
	public void queryProducts() {
		//查询商品
	}
}
