/*
 * Hosts the Cocos2d-x JavaScript game on Android and connects it to the U8 SDK and to an OBB
 * resource package that must be downloaded and unzipped before play. JavaScript calls the static
 * methods, which act on the instance saved in app, and results go back as evalString calls run on
 * the GL thread. For the OBB, checkObbFile starts FileCheckTask, which sends handler message 1
 * (download through loadObb) or 2 (file already complete). checkObbFolder either reports an
 * earlier unzip or starts UnzipTask, whose result arrives as message 3 (check storage permission),
 * 4 (failure) or 5 (success). The permission dialogs and the settings screen loop back through
 * request code 1000 until the permission is granted and the unzip runs.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gm99.dzg.R;
import com.u8.sdk.PayParams;
import com.u8.sdk.ProductQueryResult;
import com.u8.sdk.U8Order;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.platform.U8ExitListener;
import com.u8.sdk.platform.U8InitListener;
import com.u8.sdk.platform.U8Platform;
import com.u8.sdk.plugin.U8SpecialInterface;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.verify.URealNameInfo;
import com.u8.sdk.verify.UToken;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.cocos2dx.javascript.listener.HttpDownListener;
import org.cocos2dx.javascript.util.MessageDefine;
import org.cocos2dx.javascript.util.OkHttpDownUtil;
import org.cocos2dx.javascript.util.UnzipUtil;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * onCreate registers the activity as ComponentCallbacks2 on the application context, so
 * onTrimMemory and onLowMemory also run for memory events reported to the application context.
 */
public class AppActivity extends Cocos2dxActivity implements ComponentCallbacks2 {

    /**
     * The instance that every static method and the handler dereference. It is assigned in
     * onCreate only after the task-root check and fullScreen, so those calls rely on onCreate
     * having reached that point.
     */
    private static AppActivity app;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so background tasks reach the UI thread by sending message codes. Codes: 1
     * starts the OBB download, 2 reports an already complete file, 3 re-checks the storage
     * permission, 4 handles a failed unzip and 5 reports a successful one. Any other code is
     * ignored.
     */
    public Handler handler=new Handler(){//此处为重写handleMessage()方法

        @Override
        public void handleMessage(Message msg) {//此方法在ui线程运行
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by FileCheckTask when the OBB file is missing or has the wrong length.
                case 1:
                    app.loadObb();
                    break;
                // Sent by FileCheckTask when the length matches. It reports the same code 2 that
                // CustomHttpDownLister sends when a download ends, so the script sees one "file
                // ready" signal either way.
                case 2:
                    app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("cc.obbLoadReturn(2)");
                        }
                    });
                    break;
                // Sent by UnzipTask when UnzipUtil returns 1.
                case 3:
                    userRequestPermission();
                    break;
                case 4:
                    // JavaScript gets code 3 for a failure and code 2 for success (case 5), both
                    // through cc.obbUnzipReturn.
                    Log.d("OBB", "解压失败");
                    app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("cc.obbUnzipReturn(3)");
                        }
                    });
                    Toast.makeText(AppActivity.this, R.string.yq_toast_text_01,
                            Toast.LENGTH_LONG).show();
                    // After a failed unzip it retries once. The retry goes through unzipObb,
                    // which cancels any task still running.
                    if(!app.unzipRetried){
                        app.unzipRetried = true;
                        app.unzipObb();
                    }
                    break;
                case 5:
                    Log.d("OBB", "解压成功");
                    app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("cc.obbUnzipReturn(2)");
                        }
                    });
                    break;
                default:
                    break;
            }
        }

    };
    private boolean alerting = false;
    /**
     * Only the retry path in the handler writes this, and it only sets it to true. A second unzip
     * failure in the same activity instance therefore just reports code 3 and shows the toast.
     */
    private boolean unzipRetried = false;
    /**
     * This field, okHttpDownUtil, saveFile and obbRemoteUrl are set together by loadObb and read
     * again by the delayed retry in CustomHttpDownLister.onFailure.
     */
    private CustomHttpDownLister mHttpDownLister = null;
    private OkHttpDownUtil okHttpDownUtil = null;
    private File saveFile = null;
    private String obbRemoteUrl = null;
    /**
     * Both task references are kept so that starting a new task cancels the previous one before
     * replacing it.
     */
    private UnzipTask unzipTask = null;
    private FileCheckTask fileCheckTask = null;
    private U8InitListener u8listner = null;
    /**
     * Static so that the static hideSplash can reach the view that showSplash added.
     */
    private static ImageView sSplashBgImageView;

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // The arguments are red, green, blue, alpha, depth and stencil sizes. They request an
        // RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
	public void onConfigurationChanged(Configuration paramConfiguration)
	{
		super.onConfigurationChanged(paramConfiguration);
	}
	
    /**
     * This override and onPause, onResume, onRestart, onDestroy, onNewIntent and onStart pass the
     * event to U8SDK before the Cocos2d-x base class handles it.
     */
    @Override
	public void onStop(){
        com.u8.sdk.log.Log.d("U8SDK","onStop");
        U8SDK.getInstance().onStop();
		super.onStop();
	}

    @Override
	public void onLowMemory() {
		super.onLowMemory();
		// evalString is posted to the GL thread, where the JavaScript engine runs. The script
		// calls a global onLowMemory if the game defined one and only logs otherwise.
		AppActivity.this.runOnGLThread(new Runnable() {
    		@Override
    		public void run(){
    			Cocos2dxJavascriptJavaBridge.evalString("if (typeof(onLowMemory) !== \"undefined\") onLowMemory(); else console.log(\"onLowMemory\");");
    		}
        });
	}

    /*
	 记录内存修剪级别；除 TRIM_MEMORY_UI_HIDDEN 外的级别都按 onLowMemory() 处理。
	 */
    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        AppActivity.this.runOnGLThread(new Runnable() {
            @Override
            public void run(){
                // level is an int, so it is concatenated straight into the JavaScript source
                // without escaping.
                Cocos2dxJavascriptJavaBridge.evalString("console.log(\"onTrimMemory, level = " + level + "\");");
            }
        });
        // For example, TRIM_MEMORY_RUNNING_LOW or TRIM_MEMORY_COMPLETE goes on to onLowMemory and
        // its JavaScript hook, while TRIM_MEMORY_UI_HIDDEN is only logged.
        if (level != TRIM_MEMORY_UI_HIDDEN) {
            onLowMemory();
        }
    }

    @Override
    public void onPause() {
        com.u8.sdk.log.Log.d("U8SDK","onPause");
        U8SDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        com.u8.sdk.log.Log.d("U8SDK","onResume");
        U8SDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onRestart() {
        com.u8.sdk.log.Log.d("U8SDK","onReStart");
        U8SDK.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        com.u8.sdk.log.Log.d("U8SDK","onDestroy");
        U8SDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        com.u8.sdk.log.Log.d("U8SDK","onNewIntent");
        U8SDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onStart() {
        com.u8.sdk.log.Log.d("U8SDK","onStart");
        U8SDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is shared with goToAppSetting. Coming back from the settings screen
        // re-checks the permission, which either shows the request dialog again or starts the
        // unzip.
        if(requestCode == 1000){
            userRequestPermission();
        }
    }

    public static void bindPhone(){
        U8Platform.getInstance().bindPhone(app);
    }

    private void checkFileValid(){
        // cancel(true) asks the earlier task to stop before the reference is replaced, so at most
        // one FileCheckTask is held at a time.
        if(fileCheckTask != null){
            fileCheckTask.cancel(true);
            fileCheckTask = null;
        }
        fileCheckTask = new FileCheckTask();
        // The single null element is the varargs parameter array. doInBackground ignores it.
        fileCheckTask.execute(new Object[]{null});
    }

    /**
     * Only index 0 is read anywhere in this class, so adding entries would not change which
     * permission gets checked.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The flag is keyed by the OBB file name and written by UnzipTask after a successful unzip. A
     * new file name therefore reads false and forces a fresh unzip.
     */
    public boolean getUnzipSuccessMark(String obbFileName){
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(obbFileName, false);
    }

    /**
     * Runs on the UI thread from handler message 1. Each call builds a new download helper and
     * listener and points the retry fields at them. The remote URL is a fixed base followed by the
     * OBB file name.
     */
    private void loadObb(){
        okHttpDownUtil = new OkHttpDownUtil();
        String obbFilePath = Utils.getInstance().getObbFilepath();
        Log.d("OBB", obbFilePath);
        this.mHttpDownLister = new CustomHttpDownLister();
        this.saveFile = new File(obbFilePath);
        this.obbRemoteUrl = "https://static.game.example/obb/101/1/" + Utils.getInstance().getObbFileName();
        okHttpDownUtil.getDownRequest(obbRemoteUrl, this.saveFile,  this.mHttpDownLister);
        Log.d("OBB","开始下载远程OBB文件 url=" + this.obbRemoteUrl);
        // Code 3 is sent right after the download is requested, before any progress or completion
        // callback.
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.obbLoadReturn(3)");
            }
        });
    }

    /**
     * Callers are the failure retry in the handler, a granted permission, userRequestPermission
     * and checkObbFolder. Cancelling first keeps a single UnzipTask referenced at a time.
     */
    private void unzipObb(){
        if(unzipTask != null){
            unzipTask.cancel(true);
            unzipTask = null;
        }
        unzipTask = new UnzipTask();
        unzipTask.execute();
    }

    /**
     * Shown after a denial with no rationale allowed. The positive button opens the app settings
     * page, whose return arrives in onActivityResult with code 1000. The negative button finishes
     * the activity. With setCancelable(false), the dialog can't be dismissed any other way.
     */
    private void showDialogTipUserGoToAppSettting(){
        new AlertDialog.Builder(this).setTitle(R.string.yq_dialog_text_01).setMessage(R.string.yq_dialog_text_05)
                .setPositiveButton(R.string.yq_dialog_text_03, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        goToAppSetting();
                    }
                })
                .setNegativeButton(R.string.yq_dialog_text_04, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setCancelable(false).show();
    }

    /**
     * Shown after a denial where the system still allows asking again. The positive button repeats
     * the system request and the negative button finishes the activity.
     */
    private void showDialogTipUserRequestPermissionNecessity(){
        new AlertDialog.Builder(this).setTitle(R.string.yq_dialog_text_06).setMessage(R.string.yq_dialog_text_07)
                .setPositiveButton(R.string.yq_dialog_text_08, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startRequestPermission();
                    }
                })
                .setNegativeButton(R.string.yq_dialog_text_09, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setCancelable(false).show();
    }

    /**
     * The first prompt has one button, so the only way forward is the system permission request.
     */
    private void showDialogTipUserRequestPermission() {

        new AlertDialog.Builder(this).setTitle(R.string.yq_dialog_text_01).setMessage(R.string.yq_dialog_text_02)
                .setPositiveButton(R.string.yq_dialog_text_10, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startRequestPermission();
                    }
                })
                .setCancelable(false).show();
    }

    private void startRequestPermission() {
        // Request code 1000 is what onRequestPermissionsResult and onActivityResult check before
        // acting.
        ActivityCompat.requestPermissions(this, permissions, 1000);
    }

    /**
     * Entered from handler message 3 and from returning from the settings screen. If the
     * permission is already granted it goes straight to the unzip; otherwise it shows the first
     * request dialog.
     */
    private void userRequestPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserRequestPermission();
            } else {
                unzipObb();
            }
        }
    }

    /**
     * The package URI opens this app's own details page in system settings.
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result is forwarded to U8SDK first, whatever the request code, so the
        // SDK's own requests still reach it.
        U8SDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        if(requestCode == 1000 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // An empty result array comes back when the request is interrupted. Running the check
            // again shows the request dialog once more.
            if(grantResults.length == 0){
                userRequestPermission();
                return;
            }
            // The outcome is also sent to JavaScript as the event "permission_request", with value
            // "2" for denied and "1" for granted.
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
                AppActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.eventUploadReturn(\"permission_request\",\"2\")");
                    }
                });
                if(!this.shouldShowRequestPermissionRationale(permissions[0])){
                    showDialogTipUserGoToAppSettting();// 用户点击了拒绝并且不再提示
                } else {
                    showDialogTipUserRequestPermissionNecessity();// 还会提示请求认证权限
                }
            } else { // 用户点击了允许
                AppActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.eventUploadReturn(\"permission_request\",\"1\")");
                    }
                });
                unzipObb();
            }

        }
    }

    /**
     * doInBackground runs off the UI thread and only reports through handler messages, so
     * onPostExecute has nothing to do.
     */
    public class FileCheckTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            String obbFilePath = Utils.getInstance().getObbFilepath();
            File file = new File(obbFilePath);
            Log.d("OBB", "是否存在OBB文件 " + obbFilePath);
            long testTime = System.currentTimeMillis();
            // A missing file goes to message 1 and returns before the length check, which would
            // otherwise read length 0.
            if(!file.exists()){  // 不存在obb，重新下载
                AppActivity.this.handler.sendEmptyMessage(1);
                return null;
            }
            Log.d("costTime","判断文件是否存在:"+(System.currentTimeMillis() - testTime));
            long testTime2 = System.currentTimeMillis();
            // The file must match one fixed byte count exactly. Any other size, such as a partly
            // downloaded file, sends message 1 and downloads the file again.
            if(file.length() != 224448616){ // 长度不符则重新下载
                AppActivity.this.handler.sendEmptyMessage(1);
            }else{
                AppActivity.this.handler.sendEmptyMessage(2);
            }
            Log.d("costTime","检查文件长度:"+(System.currentTimeMillis() - testTime2));
            return null;
        }
        @Override
        protected void onPostExecute(Object result) {

        }
    }

    /**
     * UnzipUtil's return value picks the message: 0 sends 5 after recording success, 1 sends 3,
     * and any other value sends 4.
     */
    public class UnzipTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            Log.d("OBB", "开始解压OBB文件" );
            int unzipReturn = UnzipUtil.unzipFile(Utils.getInstance().getObbFilepath(),Utils.getInstance().getObbOutFilepath());
            Log.d("OBB", "是否成功解压OBB文件 " + unzipReturn);
            if(unzipReturn == 0){ // 解压成功
                SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                String obbFileName = Utils.getInstance().getObbFileName();
                // commit() writes synchronously, which is acceptable on this background thread.
                // The flag is stored before message 5 is sent, so a later checkObbFolder sees it.
                sharedPreferences.edit().putBoolean(obbFileName, true).commit();
                Log.d("OBB", "是否成功解压OBB文件 " + obbFileName);
                AppActivity.this.handler.sendEmptyMessage(5);
            }else if(unzipReturn == 1){ // 申请存储权限
                AppActivity.this.handler.sendEmptyMessage(3);
            }else{ // 解压失败
                AppActivity.this.handler.sendEmptyMessage(4);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Object result) {

        }
    }

    /**
     * Both callbacks move their work to the UI thread, through the handler or runOnUiThread,
     * before reading fields or posting JavaScript to the GL thread.
     */
    public class CustomHttpDownLister implements HttpDownListener {
        public void onFailure(Call paramCall, final Exception paramIOException){
            paramIOException.printStackTrace();
            AppActivity.this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("OBB","下载失败");
                    // On a failed download it restarts five seconds later with the same URL,
                    // target file and listener. This depends on loadObb having set those fields
                    // first.
                    app.okHttpDownUtil.getDownRequest(AppActivity.this.obbRemoteUrl, AppActivity.this.saveFile, AppActivity.this.mHttpDownLister);
                }
            }, 5000);

        }

        /**
         * Called repeatedly while data arrives. For example, currentSize 500 and totalSize 2000
         * produce "cc.obbLoadReturn(1,500,2000)". The call with isEnd true produces
         * "cc.obbLoadReturn(2)", the same code that handler message 2 uses.
         */
        public void onResponse(Call paramCall, Response paramResponse, final long currentSize, final long totalSize, final boolean isEnd){
            AppActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isEnd){
                        Log.d("OBB","下载完成");
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("cc.obbLoadReturn(2)");
                            }
                        });
                    }else{
                        Log.d("OBB","下载中[" + currentSize + "/" + totalSize + "]");
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("cc.obbLoadReturn(1,"+currentSize+","+totalSize+")");
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Called once from onCreate after app is assigned. The listener turns SDK events into
     * JavaScript calls on the GL thread and Toasts on the calling thread.
     */
    private void initU8SDK(){
        U8Platform.getInstance().init(this,new U8InitListener() {
			@Override
			public void onDestroy() {
			}

			@Override
			public void onInitResult(int loginScene, String startWidth) {
                Log.d("U8SDK","init result.code:"+loginScene + ";msg:"+startWidth);
                Log.d("U8SDK","curr start from game center:"+U8SpecialInterface.getInstance().isFromGameCenter(AppActivity.this));
                // When loginScene is 1, uploadNative sends two "logo_display" events, with values
                // "client_init" and "1".
                if(loginScene == 1){
                    uploadNative("logo_display","client_init"); // logo显示时上报（初始化事件）
                    uploadNative("logo_display","1");
                }
			}

			@Override
			public void onLoginResult(int resultCode, final UToken userToken) {
				Log.d("U8SDK", "login result.code:" + resultCode);
                switch(resultCode){
					case 4: // 登录成功
						// Every token field is passed through escapeJs because it is embedded
						// inside a double-quoted JavaScript string literal.
						final String userId =userToken.getUserID();
						final String token =userToken.getToken();
						final String plaformUserId =userToken.getSdkUserID();
						final String plaformUserName =userToken.getSdkUsername();
						AppActivity.this.runOnGLThread(new Runnable() {
							@Override public void run() {
								Cocos2dxJavascriptJavaBridge.evalString("cc.loginReturn(\""+escapeJs(userId)+"\",\""+escapeJs(token)+"\",\""+escapeJs(plaformUserId)+"\",\""+escapeJs(plaformUserName)+"\")");
							}
						});
						Toast.makeText(AppActivity.this, R.string.yq_toast_text_02, Toast.LENGTH_LONG).show();
						// Success and failure are both reported under the event key
						// "sdk_login_succeed", with values "601" and "602".
						AppActivity.this.runOnGLThread(new Runnable() {
							@Override public void run() {
								Cocos2dxJavascriptJavaBridge.evalString("cc.eventUploadReturn(\"sdk_login_succeed\",\"601\")");
							}
						});
						break;
					case 5: // 登录失败
						Log.d("U8SDK", "login failed from sdk.");
						Toast.makeText(AppActivity.this, R.string.yq_toast_text_03, Toast.LENGTH_LONG).show();
						AppActivity.this.runOnGLThread(new Runnable() {
							@Override public void run() {
								Cocos2dxJavascriptJavaBridge.evalString("cc.eventUploadReturn(\"sdk_login_succeed\",\"602\")");
							}
						});
						AppActivity.switchAccount();// 登录失败后切换账号重新登录
						break;
				}
			}

			@Override
			public void onProductQueryResult(
					final List<ProductQueryResult> productQueryResult) {
			}

			@Override
			public void onSinglePayResult(int queryStatus, U8Order order) {

			}

			@Override
			public void onPayResult(int resultCode, String resultInfo) {
				Log.d("U8SDK", "pay result. code:" + resultCode + ";msg:" + resultInfo);
                switch(resultCode)
				{
					// These three codes are passed to cc.errorReturn as a bare number. Codes not
					// listed here and not 10 are only logged.
					case 11:
					case 33:
					case 34:
						AppActivity.this.runOnGLThread(new Runnable() {
							@Override public void run() {
								Cocos2dxJavascriptJavaBridge.evalString("cc.errorReturn("+resultCode+")");
							}
						});
						break;
					case 10: // SDK 以 JSON 返回支付结果
						// Only mallId is read from the JSON, and it is escaped before being placed
						// in the JavaScript string.
						JSONObject json = JSONObject.parseObject(resultInfo);
						final String mallId = json.getString("mallId");
						AppActivity.this.runOnGLThread(new Runnable() {
							@Override 
							public void run() {
								Cocos2dxJavascriptJavaBridge.evalString("cc.sdkVipReturn(\"" + escapeJs(mallId) + "\")");
							}
						});
						break;
				}	
			}
			@Override
			public void onLogout() {
				Log.d("U8SDK", "logout success");
				AppActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run(){
                        Cocos2dxJavascriptJavaBridge.evalString("cc.logoutReturn()");
                    }
                });
			}

			@Override
			public void onSwitchAccount(UToken token) {
				
			}

            @Override
            public void onResult(int resultCode, String resultInfo) {
                switch(resultCode)
                {
                    case 29:
                        // The result text for code 29 is parsed as an integer and only logged.
                        int isForce = Integer.valueOf(resultInfo);
                        Log.d("U8SDK", "实名认证结果[" + isForce + "]");
                        break;

                    case 60:
                        Log.d("U8SDK", "手机号绑定成功");
                        break;
                    case 61:
                        Log.d("U8SDK", "手机号绑定失败");
                        break;
                }
            }

            @Override
            public void onRealnameResult(URealNameInfo realNameInfo) {
                Log.d("U8SDK","实名认证结果["+realNameInfo.getResultType()+"]["+realNameInfo.isRealname()+"]["+realNameInfo.getAge()+"]");
            }
        });

    }

    private static String escapeJs(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\'' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * These static methods are entry points from JavaScript. Most pass the saved activity app to
     * U8Platform, while login passes the U8SDK context instead.
     */
    public static void showAccountCenter(){
        U8Platform.getInstance().ShowUserCenter(AppActivity.app);
    }
    
    public static void openLink(String url) {
        U8Platform.getInstance().openLink(AppActivity.app, url);
    }
    
    public static void switchAccount() {
        U8Platform.getInstance().switchAccount();
    }
    
    public static void faq() {
        U8Platform.getInstance().faq(AppActivity.app);
    }
    
    public static void showBBS() {
        U8Platform.getInstance().showBbs(AppActivity.app);
    }

    /**
     * The platform query always runs. U8User's own queryAntiAddiction runs in addition only when
     * the plugin reports support for it.
     */
    public static void realName() {
        U8Platform.getInstance().queryAntiAddiction();
        if (U8User.getInstance().isSupport("queryAntiAddiction")) {
            U8User.getInstance().queryAntiAddiction();
        }
    }

    public static void showGift() {
        U8Platform.getInstance().showGift(AppActivity.app);
    }
    
    public static void quitGame() {
        U8Platform.getInstance().exitSDK(new U8ExitListener() {
            // This listener only logs; it does not finish the activity itself.
            @Override
            public void onGameExit() {
                Log.d("[U8SDK TEST]", " QuitGame");
            }
        });
    }

    public static void queryAntiAddiction() {
        U8Platform.getInstance().queryAntiAddiction();
    }
    
    public static void login() {
         U8Platform.getInstance().login(U8SDK.getInstance().getContext());
    }
    
    public static void logout() {
        U8Platform.getInstance().logout();
    }
    
    /**
     * roleName arrives Base64-encoded and then URL-decoded. For example, "QSUyMEI=" decodes to
     * "A%20B" and then to "A B". The fastjson getIntValue returns 0 for a missing key. The buy
     * count is fixed at 1, and the order id is also sent as the extension.
     */
    public static void sdkVip(String json){
        PayParams payParams = new PayParams();
        try {
            JSONObject jsonObj = JSONObject.parseObject(json);
            String orderId = jsonObj.getString("orderId");
            String strRoleName = jsonObj.getString("roleName");
            String roleName =  Uri.decode(new String(Base64.decode(strRoleName,Base64.DEFAULT)));
            payParams.setProductId(jsonObj.getString("productId"));
            payParams.setProductName(jsonObj.getString("productName"));
            payParams.setProductDesc(jsonObj.getString("productDesc"));
            payParams.setPrice(jsonObj.getIntValue("price"));
            payParams.setBuyNum(1);
            payParams.setRatio(jsonObj.getIntValue("ratio"));
            payParams.setGameCoin(jsonObj.getIntValue("gameCoin"));
            payParams.setCoinNum(jsonObj.getIntValue("coinNum"));
            payParams.setServerId(jsonObj.getString("serverId"));
            payParams.setServerName(jsonObj.getString("serverName"));

            payParams.setRoleId(jsonObj.getString("roleId"));
            payParams.setRoleLevel(jsonObj.getIntValue("roleLevel"));
            payParams.setRoleName(roleName);
            payParams.setVip(jsonObj.getString("vip"));
            payParams.setSdkTime(jsonObj.getString("sdkTime"));
            payParams.setExtension(jsonObj.getString("orderId"));
            payParams.setMallId(jsonObj.getString("mallId"));
            Log.d("U8SDK","sdkPay.orderId:"+orderId);
        } catch (Exception e){
            e.printStackTrace();
        }
        U8Platform.getInstance().pay(AppActivity.app, payParams);
    }
    
    /**
     * There is no try block here. serverId, moneyNum, roleCreateTime, roleLevelUpTime, totalCoin,
     * consumeCoin, itemConsumeTime and powerChangeTime must be present as numeric strings.
     * Otherwise parsing throws before submitExtraData is reached. roleName is decoded the same way
     * as in sdkVip.
     */
    public static void submitExtraData(String json){
        JSONObject jsonObj = JSONObject.parseObject(json);
        UserExtraData data = new UserExtraData();

        String strRoleName = jsonObj.getString("roleName");
        String roleName =  Uri.decode(new String(Base64.decode(strRoleName,Base64.DEFAULT)));

        data.setDataType(jsonObj.getIntValue("dataType"));
        data.setServerID(Integer.parseInt(jsonObj.getString("serverId")));
        data.setServerName(jsonObj.getString("serverName"));

        data.setRoleID(jsonObj.getString("roleId"));
        data.setRoleName(roleName);
        data.setRoleLevel(jsonObj.getString("roleLevel"));
        data.setRoleType(jsonObj.getString("roleType"));
        data.setRoleBronLevel(jsonObj.getString("roleBronLevel"));
        data.setPower(jsonObj.getString("power"));//战斗力

        data.setPartyName(jsonObj.getString("partyName"));
        data.setVip(jsonObj.getString("vip"));

        data.setDeviceOS("2");
        data.setMoneyNum(Integer.parseInt(jsonObj.getString("moneyNum")));//元宝数量
        data.setRoleCreateTime(Long.parseLong(jsonObj.getString("roleCreateTime")));
        data.setRoleLevelUpTime(Long.parseLong(jsonObj.getString("roleLevelUpTime")));

        data.setTotleCoin(Integer.parseInt(jsonObj.getString("totalCoin")));
        data.setConsumeCoin(Integer.parseInt(jsonObj.getString("consumeCoin")));

        data.setItem_id(jsonObj.getString("itemId"));
        data.setItem_name(jsonObj.getString("itemName"));
        data.setItem_total_price(jsonObj.getString("itemTotalPrice"));
        data.setItem_remain_coin(jsonObj.getString("itemRemainCoin"));
        data.setItem_consume_time(Integer.parseInt(jsonObj.getString("itemConsumeTime")));

        data.setRanking(jsonObj.getString("ranking"));//排行
        data.setPowerChangeTime(Integer.parseInt(jsonObj.getString("powerChangeTime")));//战力提升的最新时间

        data.setEventKey(jsonObj.getString("eventKey"));
        data.setEventName(jsonObj.getString("eventName"));
        data.setEventValue(jsonObj.getString("eventValue"));

        Log.d("[U8SDK TEST]", " Upload Data" + data.toString());
        U8Platform.getInstance().submitExtraData(data);
    }

    /**
     * Builds the same record as submitExtraData, but with data type 9, every role and item field
     * set to zero, and a fixed event name. Only the event key and value vary.
     */
    private void uploadNative(String eventKey,String eventValue){
        UserExtraData data = new UserExtraData();
        data.setDataType(9);
        data.setServerID(0);
        data.setServerName("0");
        data.setRoleID("0");
        data.setRoleName("0");
        data.setRoleLevel("0");
        data.setRoleType("0");
        data.setRoleBronLevel("0");
        data.setPower("0");//战斗力

        data.setPartyName("0");
        data.setVip("0");

        data.setDeviceOS("2");
        data.setMoneyNum(0);//元宝数量
        data.setRoleCreateTime(0);
        data.setRoleLevelUpTime(0);

        data.setTotleCoin(0);
        data.setConsumeCoin(0);

        data.setItem_id("0");
        data.setItem_name("0");
        data.setItem_total_price("0");
        data.setItem_remain_coin("0");
        data.setItem_consume_time(0);

        data.setRanking("0");//排行
        data.setPowerChangeTime(0);//战力提升的最新时间

        data.setEventName("custom_loss");
        data.setEventKey(eventKey);
        data.setEventValue(eventValue);

        Log.d("[U8SDK TEST]", " Native Upload Data" + data.toString());
        U8Platform.getInstance().submitExtraData(data);
    }
    
    public static void showAlert(final String msg) {
        // The flag is checked and set on the calling thread, before the dialog exists. A second
        // call while a dialog is open returns, and its message is not shown. Only the dialog's
        // button clears the flag.
        if(app.alerting)
            return;

        app.alerting = true;

        app.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(app).create();
                dialog.setTitle("提示");
                dialog.setCancelable(false);
                dialog.setMessage(msg);
                dialog.setButton("知道了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        app.alerting = false;
                    }
                });
                dialog.show();
            }
        });
    }

    public static void showToast(final String message) {
        Toast.makeText(app, message, Toast.LENGTH_LONG).show();
    }
    
    /**
     * The text is placed on the clipboard under the fixed label "Label". The parameter name aside,
     * it can be any text.
     */
    public static void copyClipboard(final String path){
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", path);
        clipboard.setPrimaryClip(clip);
    }
    
    public static void checkObbFile(){
        app.checkFileValid();
    }

    /**
     * Both checks must pass before the unzip is skipped. For example, if the output folder exists
     * but no unzip has recorded success for this file name, the unzip runs again.
     */
    public static void checkObbFolder(){
        Boolean obbFolderIsExist = Utils.isExist(Utils.getInstance().getObbOutFilepath());
        boolean unzipMark = app.getUnzipSuccessMark(Utils.getInstance().getObbFileName());
        Log.d("OBB", "是否存在目录 " + obbFolderIsExist);
        Log.d("OBB", "是否是正确的obb包 " + unzipMark);
        if(obbFolderIsExist && unzipMark){
            app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.obbUnzipReturn(2)");
                }
            });
        }else{
            app.unzipObb();
        }
    }

    /**
     * Always returns true. Its real effect is that the memory size and version string are sent to
     * JavaScript.
     */
    public static boolean checkIsSupportSDK(){
        getTotalMemory();
        getVersionName();
        return true;
    }

    public static void getVersionName(){
        String curVersionName = "1.0.0.0";
        String lastVersionName = "1.5.0.0";
        Log.d("jswrapper",lastVersionName);
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.versionNameReturn(\""+lastVersionName+"\")");
            }
        });
    }

    /**
     * Reads the first line of /proc/meminfo, which Linux gives as MemTotal. For "MemTotal:
     * 3854332 kB", the split on " kB" keeps "MemTotal:  3854332". The last space-separated token
     * gives 3854332. Integer division by 1024 gives 3764 MB. If reading fails, 1000 is sent.
     */
    public static void getTotalMemory() {
        int total = 1000;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine().split(" kB")[0];
            String[] mSize= load.split(" ");
            total = Integer.parseInt(mSize[mSize.length-1]);
            // total / 1024 is already integer division, so Math.round does not change the value.
            total = Math.round(total / 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
        final int totalMemory = total;
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.totalMemoryReturn("+totalMemory+")");
            }
        });
    }
    public static String getSplashTime(){
        // MessageDefine.startTime is set in onCreate just before the splash is shown.
        return String.valueOf(MessageDefine.startTime);
    }
    public static boolean checkIsUseOBB(){
        return true;
    }

    /**
     * Needs app to be set already, since the view is built and added through it. addContentView
     * places a full-screen image above the GL view, and hideSplash later only sets it to GONE.
     */
    private static void showSplash(){
        int splashBackgroundID = R.drawable.splash_slogan_with_bg;
        sSplashBgImageView = new ImageView(app);
        sSplashBgImageView.setImageResource(splashBackgroundID);
        sSplashBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT
        );
        app.addContentView(sSplashBgImageView, params);
    }

    public static void hideSplash(){
        app.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                if(AppActivity.sSplashBgImageView != null) {
                    AppActivity.sSplashBgImageView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // 全面屏手机状态栏和虚拟按钮隐藏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        long startTime1 = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        Log.d("costTime","super onCreate cost time:"+(System.currentTimeMillis() - startTime1));

        long startTime2 = System.currentTimeMillis();
        // A second instance on top of an existing task returns right after super.onCreate. That
        // leaves app, the splash, the component callbacks and U8 init to the existing instance.
        if (!isTaskRoot()) {
            return;
        }
        getApplicationContext().registerComponentCallbacks(this);
        getGLSurfaceView().requestFocus();
        Log.d("costTime","isTaskRoot cost time:"+(System.currentTimeMillis() - startTime2));
        // 设置全屏显示
        long startTime3 = System.currentTimeMillis();
        fullScreen();
        Log.d("costTime","fullScreen cost time:"+(System.currentTimeMillis() - startTime3));
        // This is assigned before showSplash and initU8SDK because both reach the activity through
        // app.
        app = this;
        long startTime4 = System.currentTimeMillis();
        showSplash();
        Log.d("costTime","showSplash cost time:"+(System.currentTimeMillis() - startTime4));
        // The value recorded is the time taken just before showSplash, and getSplashTime returns
        // it.
        MessageDefine.startTime = startTime4;
        Log.d("1","==================================开始初始化"+MessageDefine.startTime+"======================================");
        long startTime5 = System.currentTimeMillis();
        initU8SDK();
        Log.d("costTime","initU8SDK cost time:"+(System.currentTimeMillis() - startTime5));
    }

    @TargetApi(Build.VERSION_CODES.P)
    private void fullScreen() {
        int currentVersion = Build.VERSION.SDK_INT;
        Window window = this.getWindow();
        if (currentVersion >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            Log.d("FullScreen","==================================全屏显示======================================");
        }
    }
}
