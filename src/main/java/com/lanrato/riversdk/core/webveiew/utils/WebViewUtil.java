/*
 * Builds web view URLs by appending query parameters from a map or Bundle, and opens a URL either
 * in the system browser or in the SDK's WebViewActivity. The builders share one pattern: take the
 * base URL, add ? or & depending on whether it already has a query, append key=value pairs with
 * UTF-8 encoded values, then drop the trailing separator. The fragment-aware variants split off
 * everything from the first # and put it back after the query. getCachePath follows the file
 * naming used by UrlFileCache.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.webveiew.model.ParamKeys;
import com.lanrato.riversdk.core.webveiew.model.UrlFileCache;

import java.io.File;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Web Utils
 *
 */
public abstract class WebViewUtil {

	public static final String TAG = WebViewUtil.class.getSimpleName();

	public static final String CONTACT = "contact";
	public static final String FAQ = "FAQ";
	public static final String RESULTS = "results";
	public static final String SUBMIT = "submit";

	public enum WebType {
		CUSTOM, FAQ, RECHARGE, SELECT_RECHARGE, ACCOUNT, UPDATE, AUTOCHAT,FIND_PWD,CHATVIP, ANNOUNCEMENT,USERCENTER_BIND, FLOATVIEW_MENU, NOTIFICATION_FUNCTION,SERVICE,PRIVACY,BBS,
		WRITE_USER_INFO;
	}

	/**
	 * For url page?a=1 and a map with b set to x y, the result is page?a=1&b=x+y, because
	 * URLEncoder turns a space into a plus. Keys are appended unencoded, in the map's iteration
	 * order.
	 */
	public static String appendParams (String url, Map<String, Object> paramMap) {
		if (StringUtils.isEmpty(url)) {
			return "";
		}

		if (null == paramMap || paramMap.isEmpty()) {
			return url;
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(url);

		if (!url.contains("?")) {
			buffer.append("?");
		} else {
			buffer.append("&");
		}

		Iterator<Map.Entry<String, Object>> it = paramMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			try {
				buffer.append(entry.getKey());
				buffer.append("=");
				// A null value still yields the key with an empty value, as in b=.
				String value = (entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue().toString(),"UTF-8"));
				buffer.append(value);
				buffer.append("&");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Removes the & left after the last pair.
		buffer.deleteCharAt(buffer.length() - 1);
		return buffer.toString();
	}

	/**
	 * build Url
	 * eg: url?xxx=xxx&yyy=yyy
	 */
	public static String buildUrl(Map<String, Object> bundle) {
		if ((null == bundle) || bundle.isEmpty() || !bundle.containsKey(ParamKeys.URL)) {
			return "";
		}

		// The url entry is taken out of the caller's map. When its value is null, the key stays in
		// the map and an empty string is returned below.
		String url = bundle.get(ParamKeys.URL) == null ? "" : bundle.remove(ParamKeys.URL).toString();

		if (StringUtils.isEmpty(url)) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(url);

		if (!url.contains("?")) {
			buffer.append("?");
		} else {
			buffer.append("&");
		}

		Iterator<Map.Entry<String, Object>> it = bundle.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			try {
				buffer.append(entry.getKey());
				buffer.append("=");
				String value = (entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue().toString(),"UTF-8"));
				buffer.append(value);
				buffer.append("&");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// If url was the only key, the loop adds nothing and this removes the ? itself, so a map
		// holding only url page returns page.
		buffer.deleteCharAt(buffer.length() - 1);
		return buffer.toString();
	}

	/**
	 * build Url, keeping the fragment at the end
	 * eg: url#/login?xxx=xxx&yyy=yyy
	 */
	public static String buildUrlWithFragment(Map<String, String> paramMap) {
		if ((null == paramMap) || paramMap.isEmpty() || !paramMap.containsKey(ParamKeys.URL)) {
			return "";
		}
		String url = paramMap.get(ParamKeys.URL) == null ? "" : paramMap.remove(ParamKeys.URL);
		String fragment = "";
		// Splits at the first #, so url index.html#/login with lang en gives
		// index.html?lang=en#/login rather than a query inside the fragment.
		if (url.contains("#")) {
			int index = url.indexOf("#");
			fragment = url.substring(index);
			url = url.substring(0, index);
		}
		// A url that starts with # leaves an empty base, so an empty string is returned and the
		// fragment is dropped.
		if (StringUtils.isEmpty(url)) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(url);

		if (!url.contains("?")) {
			buffer.append("?");
		} else {
			buffer.append("&");
		}

		Iterator<Map.Entry<String, String>> it = paramMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			try {
				buffer.append(entry.getKey());
				buffer.append("=");
				String value = (entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(),"UTF-8"));
				buffer.append(value);
				buffer.append("&");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append(fragment);
		return	buffer.toString();
	}

	/**
	 * build Url
	 * eg: url?xxx=xxx&yyy=yyy
	 */
	public static String buildUrlFromBundle(Bundle bundle) {
		if ((null == bundle) || bundle.isEmpty() || !bundle.containsKey(ParamKeys.URL)) {
			return "";
		}

		String url = bundle.get(ParamKeys.URL) == null ? "" : bundle.get(ParamKeys.URL).toString();
		// Unlike buildUrlWithFragment, this removes the url key from the caller's bundle even when
		// its value is null.
		bundle.remove(ParamKeys.URL);
		String fragment = "";
		if (url.contains("#")) {
			int index = url.indexOf("#");
			fragment = url.substring(index);
			url = url.substring(0, index);
		}
		if (StringUtils.isEmpty(url)) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(url);

		if (!url.contains("?")) {
			buffer.append("?");
		} else {
			buffer.append("&");
		}

		Set<String> keys = bundle.keySet();
		for(String key : keys) {
			Object value = bundle.get(key);

			try {
				buffer.append(key);
				buffer.append("=");
				// Every bundle value goes through toString, so an int 5 is sent as 5.
				value = value == null ? "" : URLEncoder.encode(value.toString(),"UTF-8");
				buffer.append(value);
				buffer.append("&");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append(fragment);
		return	buffer.toString();
	}

	public static void openBrowser(final Activity activity, final String url) {
		LogHelper.i(TAG, "openBrowser activity=" + activity + " url = " + url);
		// Does nothing for an empty url or a null activity. If no installed app handles
		// ACTION_VIEW for the URI, startActivity throws ActivityNotFoundException, which is not
		// caught here.
		if (StringUtils.isNotEmpty(url)) {
			if (activity != null) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				activity.startActivity(intent);
			}
		}
	}


	/**
	 * open url in the SDK WebView
	 */
	public static void openWebView(final Activity activity, final String url) {
		LogHelper.i(TAG, "openWebView activity=" + activity + " url = " + url);

		if (StringUtils.isEmpty(url)) {
			LogHelper.i(TAG, "openWebView the url is empty!");
			return;
		}

		Intent intent = new Intent(activity, com.lanrato.riversdk.core.webveiew.WebViewActivity.class);
		// The JS class path and injected object name are passed as empty strings rather than left
		// unset.
		intent.putExtra("JS_METHOD_CLASS_PATH", "");
		intent.putExtra("INJECT_OBJECT_NAME", "");
		intent.putExtra("URL", url);
		activity.startActivity(intent);
	}

	/**
	 * get apiLevel
	 */
	public static String getApiLevelFlag(){
		String apiLevel = "0";

		// Returns 1 from Lollipop (API level 21) upward and 0 below it.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			apiLevel = "0";
		} else {
			apiLevel = "1";
		}
		return apiLevel;

	}

	/**
	 * getCachePath
	 */
	public static String getCachePath(String url) {
		if (TextUtils.isEmpty(url)) return null;
		// Uses the same last-segment name as UrlFileCache, so a/b/app.js maps to cacheDir/app.js;
		// the method does not check that the file exists.
		String lastUrlPath = url.substring(url.lastIndexOf("/") + 1);
		return UrlFileCache.getInstance().getCacheDir() + File.separator + lastUrlPath;
	}

}
