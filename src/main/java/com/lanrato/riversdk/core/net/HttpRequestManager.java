/*
 * Singleton front for HTTP GET, POST, upload, download and cancel over a lazily built
 * HttpClientWrapper, delivering JSON or File results to a ResponseCallback. Each request is tagged
 * with its URL, and the same URL keys an optional progress dialog. With showProgress, a show
 * message is posted to a main-looper handler, and success, failure or complete progress post a
 * hide message for that URL. Dialogs live in a static WeakHashMap and are shown on the last
 * Activity passed to sendShowMessage, which is held weakly. Async bodies are parsed into
 * JSONObject; parse errors and network failures go to callbackError instead.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.net.okhttp.plus.HttpClientWrapper;
import com.lanrato.riversdk.net.okhttp.plus.callback.HttpCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.HttpConfig;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.StringResponseParser;
import com.lanrato.riversdk.net.okhttp.plus.progress.FileDownloadCallback;
import com.lanrato.riversdk.net.okhttp.plus.progress.UploadRequest;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpRequestManager {
    public static final String LOG_TAG = "DoRequestUtil";
    /**
     * Message what codes for RequestHandler, which matches the literal values 10000 and 10001.
     */
    public static final int MSG_SHOW_PROGRESS = 10000;
    public static final int MSG_DISMISS_PROGRESS = 10001;

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile HttpRequestManager instance = null;
    /**
     * The last Activity given by a showProgress request; it is shared by all requests, so a later
     * one replaces it, and the weak reference keeps a finished Activity collectable.
     */
    private WeakReference<Activity> activityRef;

    /**
     * One dialog per URL; as a WeakHashMap, an entry can vanish once its key string is no longer
     * strongly referenced elsewhere.
     */
    private static WeakHashMap<String, SDKProgressDialog> progressDialogs = new WeakHashMap<String, SDKProgressDialog>();

    /**
     * Bound to the main looper so dialog show and dismiss run on the UI thread, whatever thread
     * posts the message.
     */
    private RequestHandler handler = new RequestHandler(Looper.getMainLooper());
    private volatile HttpClientWrapper httpClient;

    private HttpRequestManager() {}

    public static HttpRequestManager getInstance() {
        if (instance == null) {
            synchronized (HttpRequestManager.class) {
                if (instance == null) {
                    instance = new HttpRequestManager();
                }
            }
        }

        return instance;
    }


    /**
     * Lazily creates the wrapper with logging enabled, using double-checked locking on the class
     * monitor and the volatile field.
     */
    private HttpClientWrapper getHttpClient() {
        if (this.httpClient == null) {
            synchronized (HttpRequestManager.class) {
                if (this.httpClient == null) {
                    HttpConfig config = new HttpConfig();
                    config.setLogEnabled(true);
                    this.httpClient = new HttpClientWrapper(config);
                    return this.httpClient;
                }
            }
        }
        return this.httpClient;
    }

    /**
     * Exposes the underlying OkHttp client and creates the wrapper first if needed.
     */
    public OkHttpClient getOkHttpClient() {
        return getHttpClient().getOkHttpClient();
    }

    /**
     * Runs on the main thread; an existing dialog for the same URL is dismissed first, so
     * overlapping requests to one URL share a single slot.
     */
    private void showDialog(String url) {
        if (this.activityRef != null) {
            Activity activity = (Activity) this.activityRef.get();
            if (ActivityUtils.isActivityAlive(activity)) {
                if (progressDialogs.containsKey(url)) {
                    ActivityUtils.dismissDialog((SDKProgressDialog) progressDialogs.remove(url));
                }
                SDKProgressDialog progressDialog = new SDKProgressDialog(this.activityRef.get());
                progressDialog.showDialog();
                progressDialogs.put(url, progressDialog);
            }
        }
    }

    /**
     * Empty or unknown keys are ignored, so repeated hide messages for one URL are harmless.
     */
    private void dismissDialog(String key) {
        if (StringUtils.isNotEmpty(key) && progressDialogs.containsKey(key)) {
            ActivityUtils.dismissDialog(progressDialogs.remove(key));
        }
    }

    public void getAsync(Context context, String url, Map<String, String> params, ResponseCallback<JSONObject> callback) {
        getAsync(context, url, params, false, callback);
    }

    /**
     * An empty url is only logged and the callback is never invoked; otherwise the request is
     * tagged with url so cancel(url) can stop it.
     */
    public void getAsync(final Context context, final String url, Map<String, String> params, final boolean showProgress, final ResponseCallback<JSONObject> callback) {
        LogHelper.i(LOG_TAG, context, url, params, Boolean.valueOf(showProgress), callback);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(LOG_TAG, "doGetRequest the url is empty");
        } else {

            if (showProgress) {
                sendShowMessage(context, url);
            }

            HttpCallback<String> httpCallback = new HttpCallback<String>(new StringResponseParser()) {

                @Override
                public void onSuccess(int status, String result) {
                    if (showProgress) {
                        HttpRequestManager.this.sendHideMessage(context, url);
                    }
                    LogHelper.i("DoRequestUtil", new Object[]{"doGetRequest[url=" + url + "] onSuccess code=" + status + " result=" + StringUtils.toStringSafe(result)});
                    // An empty body triggers neither callbackSuccess nor callbackError, so the
                    // caller hears nothing.
                    if (StringUtils.isNotEmpty(result)) {
                        if (callback != null) {
                            JSONObject jsonObj = null;
                            try {
                                // The body must be a JSON object; a JSON array or plain text
                                // throws here and is reported through callbackError with the
                                // parser's message.
                                jsonObj = new JSONObject(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogHelper.e("DoRequestUtil", "doGetRequest[url=" + url + "] onSuccess parse error=" + e.toString());
                                callback.callbackError(e.getMessage());
                                return;
                            }

                            callback.callbackSuccess(jsonObj);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if (showProgress) {
                        HttpRequestManager.this.sendHideMessage(context, url);
                    }
                    LogHelper.w("DoRequestUtil", "doGetRequest[url=" + url + "] onFailure:" + t.toString());
                    // handleFailure replaces a socket timeout's message with a localized string.
                    HttpRequestManager.this.handleFailure(context, t, callback);
                }
            };
            getHttpClient().get().url(url).tag(url).params(params).execute(httpCallback);
        }
    }

    /**
     * Blocking call that returns null for an empty url; the returned OkHttp Response must be
     * closed by the caller, and on Android this must not run on the main thread.
     */
    public Response getSync(String url, Map<String, String> params) throws IOException {
        LogHelper.i(LOG_TAG, url, params);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(LOG_TAG, "doGetRequestSync the url is empty");
            return null;
        } else {
            return getHttpClient().get().url(url).tag(url).params(params).execute();
        }
    }

    /**
     * Blocking POST counterpart of getSync, with the same null return for an empty url.
     */
    public Response postSync(String url, Map<String, String> params) throws IOException {
        LogHelper.i(LOG_TAG, url, params);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(LOG_TAG, "doPostRequestSync the url is empty");
            return null;
        } else {
            return getHttpClient().post().url(url).tag(url).params(params).execute();
        }
    }

    public void postAsync(Context context, String url, Map<String, String> params, ResponseCallback<JSONObject> callback) {
        postAsync(context, url, params, false, callback);
    }

    /**
     * POST counterpart of getAsync, with the same empty-url, empty-body and JSON parsing
     * behaviour.
     */
    public void postAsync(final Context context, final String url, Map<String, String> params, final boolean showProgress, final ResponseCallback<JSONObject> callback) {
        LogHelper.i(LOG_TAG, context, url, params, Boolean.valueOf(showProgress), callback);

        if (StringUtils.isEmpty(url)) {
            LogHelper.i(LOG_TAG, "doPostRequest the url is empty");
        } else {

            if (showProgress) {
                this.sendShowMessage(context, url);
            }

            HttpCallback<String> httpCallback = new HttpCallback<String>(new StringResponseParser()) {
                @Override
                public void onSuccess(int status, String result) {
                    if (showProgress) {
                        HttpRequestManager.this.sendHideMessage(context, url);
                    }
                    LogHelper.i(LOG_TAG, "doPostRequest[url=" + url + "] onSuccess code=" + status + " result=" + StringUtils.toStringSafe(result));
                    if (StringUtils.isNotEmpty(result)) {
                        if (callback != null) {
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogHelper.e("DoRequestUtil", "doPostRequest onSuccess parse error=" + e.toString());
                                callback.callbackError(e.getMessage());
                                return;
                            }
                            callback.callbackSuccess(jsonObj);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if (showProgress) {
                        HttpRequestManager.this.sendHideMessage(context, url);
                    }
                    LogHelper.w("DoRequestUtil", "doPostRequest[url=" + url + "] onFailure:" + t.toString());
                    HttpRequestManager.this.handleFailure(context, t, callback);
                }
            };
            getHttpClient().post().url(url).tag(url).params(params).execute(httpCallback);
        }
    }

    /**
     * A missing file is reported as "file does not exist!" before any dialog or network call;
     * upload failures pass the raw throwable message, without the timeout mapping used by GET and
     * POST.
     */
    public void uploadFile(final Context context, final String url, String fileType, String filePath, Map<String, String> params, final boolean showProgress, final ResponseCallback<JSONObject> callback) {
        LogHelper.i(LOG_TAG, context, url, fileType, filePath, params, Boolean.valueOf(showProgress), callback);

        // callback may be null here, as in the callbacks below.
        File file = new File(filePath);
        if (!file.exists()) {
            if (callback != null) {
                callback.callbackError("file does not exist!");
            }
        } else {

            if (showProgress) {
                this.sendShowMessage(context, url);
            }
            Pair<String, File> pair = new Pair<String, File>(fileType, file);
            UploadRequest<String> uploadRequest = new UploadRequest<String>(new StringResponseParser()) {
                @Override
                public void onSuccess(int status, String result) {
                    if (showProgress) {
                        HttpRequestManager.this.sendHideMessage(context, url);
                    }
                    LogHelper.i(LOG_TAG, "uploadFile[url=" + url + "] onSuccess code=" + status + " result=" + StringUtils.toStringSafe(result));

                    if (StringUtils.isNotEmpty(result)) {
                        if (callback != null) {
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogHelper.e("DoRequestUtil", "uploadFile[url=" + url + "] onSuccess parse error=" + e.toString());
                                callback.callbackError(e.getMessage());
                                return;
                            }
                            callback.callbackSuccess(jsonObj);
                        }

                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    if (showProgress) {
                        HttpRequestManager.this.sendHideMessage(context, url);
                    }
                    LogHelper.w(LOG_TAG, "uploadFile[url=" + url + "] onFailure:" + t.toString());
                    if (callback != null) {
                        callback.callbackError(t.getMessage());
                    }
                }


                @Override
                public void onUIProgress(Progress progress) {
                    // Hides the dialog once all bytes are sent, before the server replies; the
                    // later onSuccess or onFailure hide is then a no-op.
                    if (null != progress && progress.getCurrentBytes() == progress.getTotalBytes()) {
                        if (showProgress) {
                            HttpRequestManager.this.sendHideMessage(context, url);
                        }
                    }
                    // Percent uses integer division, so 512 of 2048 bytes gives 25; a zero total
                    // is skipped to avoid dividing by zero.
                    if (progress.getTotalBytes() != 0) {
                        long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                        LogHelper.w(LOG_TAG, "uploadFile[url=" + url + "] onUIProgress progress:" + percent + "%");
                    }
                }

            };
            getHttpClient().upload().url(url).tag(url).file(pair).params(params).execute(uploadRequest);
        }
    }

    /**
     * Creates the target directory when missing; unlike the other async calls, url is not checked
     * for emptiness here, and the downloaded File from FileDownloadCallback is passed straight to
     * the callback.
     */
    public void downloadFile(final Context context, final String url, String fileName, String filePath, final boolean showProgress, final ResponseCallback<File> callback) {
        LogHelper.i(LOG_TAG, context, url, fileName, filePath, Boolean.valueOf(showProgress), callback);

        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (showProgress) {
            this.sendShowMessage(context, url);
        }
        getHttpClient().download(url, new FileDownloadCallback(filePath, fileName) {
            @Override
            public void onSuccess(File file) {
                if (showProgress) {
                    HttpRequestManager.this.sendHideMessage(context, url);
                }
                LogHelper.i(LOG_TAG, "downloadFile[url=" + url + "] onSuccess");
                if (callback != null) {
                    callback.callbackSuccess(file);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                if (showProgress) {
                    HttpRequestManager.this.sendHideMessage(context, url);
                }
                LogHelper.w(LOG_TAG, "downloadFile[url=" + url + "] onFailure:" + e.toString());
                if (callback != null) {
                    callback.callbackError(e.getMessage());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // Hides the dialog once the download is complete, as in uploadFile.
                if (null != progress && progress.getCurrentBytes() == progress.getTotalBytes()) {
                    if (showProgress) {
                        HttpRequestManager.this.sendHideMessage(context, url);
                    }
                }

                if(progress.getTotalBytes() != 0) {
                    long percent = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                    LogHelper.w(LOG_TAG, "downloadFile[url=" + url + "] onUIProgress progress:" + percent + "%");
                }
            }

        });
    }

    /**
     * The localized timeout text is used only when context is non-null; otherwise the throwable's
     * own message, possibly null, is passed on.
     */
    private void handleFailure(Context context, Throwable t, ResponseCallback<JSONObject> callback) {
        t.printStackTrace();
        if (callback != null) {
            String errorMsg = t.getMessage();
            if (context != null && (t instanceof SocketTimeoutException)) {
                errorMsg = ResourceUtils.getString(context, "r1_sdk_request_timeout");
            }
            callback.callbackError(errorMsg);
        }
    }

    /**
     * Inner non-static class so it can call showDialog and dismissDialog on the manager.
     */
    private class RequestHandler extends Handler {
        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String url;
            // A null obj becomes "", but the senders never post an empty url because both check
            // isNotEmpty.
            if (msg.obj == null) {
                url = "";
            } else {
                url = msg.obj.toString();
            }

            switch (msg.what) {
                case 10000:
                    HttpRequestManager.this.showDialog(url);
                    break;
                case 10001:
                    HttpRequestManager.this.dismissDialog(url);
                    break;
            }

        }
    }

    /**
     * Only an Activity context can show a dialog, so any other Context skips it silently; the
     * given Activity also replaces activityRef for later dialogs.
     */
    private void sendShowMessage(Context context, String url) {
        if (context instanceof Activity) {
            this.activityRef = new WeakReference<Activity>((Activity) context);
            Activity activity = activityRef.get();
            if (ActivityUtils.isActivityAlive(activity) &&
                    handler != null && StringUtils.isNotEmpty(url)) {
                Message message = Message.obtain();
                message.obj = url;
                message.what = MSG_SHOW_PROGRESS;
                handler.sendMessage(message);
            }
        }
    }

    private void sendHideMessage(Context context, String url) {
        // Posts a hide even when no show was sent; dismissDialog ignores URLs without a dialog.
        if (handler != null && StringUtils.isNotEmpty(url)) {
            Message message = Message.obtain();
            message.obj = url;
            message.what = MSG_DISMISS_PROGRESS;
            handler.sendMessage(message);
        }
    }

    /**
     * Cancels requests by tag; since every request here is tagged with its url, passing the url
     * cancels them.
     */
    public void cancel(String tag) {
        if(StringUtils.isEmpty(tag)){
            return;
        }

        getHttpClient().cancel(tag);
    }
}
