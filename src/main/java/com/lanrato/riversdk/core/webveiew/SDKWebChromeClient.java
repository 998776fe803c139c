/*
 * Drives a WebView's load-progress bar and answers HTML file-input requests with an
 * album-or-camera picker. A file request stores the WebView's callback in uploadMessage or
 * uploadMessageAboveLollipop. showFileChooser then starts an activity for result. The host must
 * forward its onActivityResult here, as SDKWebView does, so the chosen image can be resolved to a
 * file path, compressed with Luban and returned as a file Uri to the stored callback.
 * cameraImageUri, pendingIntent and tempFilePath carry state from the launch to the result, and
 * cancelling answers and clears both callbacks with null.
 */
package com.lanrato.riversdk.core.webveiew;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.monitor.utils.RiverAutoTrackHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import top.zibin.luban.Luban;

public class SDKWebChromeClient extends WebChromeClient
{
    public static final String TAG = "SDKWebChromeClient";
    /**
     * Used as startActivityForResult codes and matched in onActivityResult, so any other result
     * the host forwards with code 0 or 1 is handled as a picker result.
     */
    protected static final int REQUEST_ALBUM = 0;
    protected static final int REQUEST_CAMERA = 1;
    /**
     * Album Uris whose string starts with this prefix are first copied into the media store by
     * getImageUrlWithAuthority, and the path lookup runs on the new entry.
     */
    protected static final String GOOGLE_PHOTOS_AUTHORITY =
            "content://com.google.android.apps.photos.contentprovider";
    /**
     * Set by the legacy openFileChooser overloads and answered with a single Uri.
     */
    protected ValueCallback<Uri> uploadMessage;
    /**
     * Set by onShowFileChooser and answered with a one-element array, or null.
     */
    public ValueCallback<Uri[]> uploadMessageAboveLollipop;
    /**
     * The last picker intent started; getResultUri reads its EXTRA_OUTPUT, so it must still hold
     * the launched intent when the result comes back.
     */
    protected Intent pendingIntent;
    protected Activity activity;
    /**
     * Rebuilt on every showFileChooser call, first as the temp directory and then as a unique file
     * name ending in "_compress.png".
     */
    protected String tempFilePath = "";
    protected SDKWebView webView;
    /**
     * Set only when the camera item is picked; on API 24 and above onActivityResult hands it back
     * as the camera result.
     */
    private Uri cameraImageUri;
    private ProgressBar progressBar;

    /**
     * With no bar, updateProgress returns without doing anything.
     */
    public SDKWebChromeClient(Activity activity)
    {
        this.activity = activity;
        this.progressBar = null;
    }

    public SDKWebChromeClient(Activity activity, ProgressBar progressBar)
    {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override public void onProgressChanged(WebView view, int newProgress)
    {
        updateProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override public void onReceivedTitle(WebView view, String title)
    {
        super.onReceivedTitle(view, title);
        LogHelper.i(TAG, "onReceivedTitle title=" + title);
    }

    public void setSDKWebView(SDKWebView webView)
    {
        this.webView = webView;
    }

    // 更新ProgressBar的进度条
    protected void updateProgress(int progress)
    {
        // At 100 the bar is hidden. Any other value shows it again and sets it, so a new load
        // after a finished one makes it reappear. For example, 40 shows the bar at 40 and a later
        // 100 hides it.
        if (progressBar != null && ActivityUtils.isActivityValid(activity)) {
            if (progress == 100) {
                this.progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
            }
        }
    }

    /**
     * The legacy overloads all end in the two-argument form; acceptType and capture are ignored,
     * so every request gets the same image picker.
     */
    public void openFileChooser(ValueCallback<Uri> callback)
    {
        openFileChooser(callback, "");
    }

    public void openFileChooser(ValueCallback<Uri> callback, String acceptType)
    {
        // A null callback shows no dialog and leaves any stored callback unchanged.
        if (callback == null) {
            return;
        }
        uploadMessage = callback;
        showFileChooser();
    }

    @Override public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture)
    {
        openFileChooser(valueCallback, acceptType);
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is granted and the dialog was shown; otherwise
     * it shows a toast if the activity is still valid and returns false.
     */
    @Override public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams)
    {
        this.uploadMessageAboveLollipop = filePathCallback;
        if (activity != null && hasExternalStoragePermission(activity.getApplicationContext())) {
            showFileChooser();
        } else {
            LogHelper.i(TAG, "No 'android.permission.WRITE_EXTERNAL_STORAGE' Permissions!");
            if (ActivityUtils.isActivityValid(activity)) {
                ToastUtil.toastByData(activity, "No Permissions!");
            }
            return false;
        }
        return true;
    }

    public static boolean hasExternalStoragePermission(Context context)
    {
        // checkCallingOrSelfPermission covers both the caller and this app's own grant.
        int perm = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    // 文件选择对话框
    protected void showFileChooser()
    {
        // The path is rebuilt from the storage root because tempFilePath still holds the previous
        // request's file name; mkdirs creates any missing parent directories.
        tempFilePath = Environment.getExternalStorageDirectory().getPath() + "/RiverSDK/temp";

        File tempFile = new File(tempFilePath);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        // Gives a name such as ".../RiverSDK/temp/<id>_compress.png"; any file already there is
        // deleted so the camera writes into a fresh file.
        tempFilePath = tempFilePath + File.separator + ActivityUtils.getUniqueId() + "_compress.png";
        tempFile = new File(tempFilePath);

        if (tempFile.exists()) {
            tempFile.delete();
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        // Back or an outside touch runs cancelFileChooser; tapping an item closes the dialog
        // without calling this listener.
        alertDialog.setOnCancelListener(new ChooserCancelListener());
        String chooseTitle = ResourceUtils.getString(activity, "r1_select_pic");
        String label_alb = ResourceUtils.getString(activity, "r1_album_string");
        String label_cma = ResourceUtils.getString(activity, "r1_camera_string");
        alertDialog.setTitle(chooseTitle);
        final File finalTempFile = tempFile;
        alertDialog.setItems(new String[] { label_alb, label_cma }, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which)
            {
                RiverAutoTrackHelper.trackDialogClick(dialog, which);
                // Index 0 is the album label and index 1 the camera label, matching the array
                // order above.
                if (which == 0) {
                    try {
                        pendingIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // If the launch throws, the catch answers the page with null through
                        // cancelFileChooser instead of leaving the callback pending.
                        activity.startActivityForResult(pendingIntent, REQUEST_ALBUM);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "choose album error:" + e.getMessage());
                        cancelFileChooser();
                    }
                } else {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cameraImageUri =
                                    FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                                            finalTempFile);
                        } else {
                            cameraImageUri = Uri.fromFile(finalTempFile);
                        }
                        pendingIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera app writes the photo to this Uri; getResultUri later reads
                        // the same extra back from pendingIntent.
                        pendingIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        activity.startActivityForResult(pendingIntent, REQUEST_CAMERA);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "choose Camera error:" + e.getMessage());
                        cancelFileChooser();
                    }
                }
            }
        });
        alertDialog.show();
    }

    protected class ChooserCancelListener implements DialogInterface.OnCancelListener
    {
        @Override public void onCancel(DialogInterface dialog)
        {
            cancelFileChooser();
        }
    }

    /**
     * Answers each pending callback with null, then clears it so a later request does not reuse a
     * callback that was already answered.
     */
    protected void cancelFileChooser()
    {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if (uploadMessageAboveLollipop != null) {
            uploadMessageAboveLollipop.onReceiveValue(null);
            uploadMessageAboveLollipop = null;
        }
    }

    /**
     * RESULT_OK with an unknown request code does nothing. Any other result code answers both
     * callbacks with null but does not clear them.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent)
    {
        Uri result = null;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ALBUM:
                    result = getResultUri(intent);
                    notifyFileChooserResult(result);
                    break;
                case REQUEST_CAMERA:
                    // On API 24 and above the camera's FileProvider Uri is returned as it is,
                    // without compression. Below that the result goes through getResultUri, which
                    // takes the file path from EXTRA_OUTPUT and compresses it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        result = cameraImageUri;
                    } else {
                        result = getResultUri(intent);
                    }
                    notifyFileChooserResult(result);
                    break;
            }
        } else {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
            }
            if (uploadMessageAboveLollipop != null) {
                uploadMessageAboveLollipop.onReceiveValue(null);
            }
        }
    }

    /**
     * Only one callback is used, chosen by API level: uploadMessage below 21, and
     * uploadMessageAboveLollipop from 21 with the Uri wrapped in a one-element array. A null
     * result is passed on as null, and neither callback is cleared here.
     */
    private void notifyFileChooserResult(Uri result)
    {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (uploadMessage == null) {
                    return;
                }
                uploadMessage.onReceiveValue(result);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (uploadMessageAboveLollipop == null) {
                    return;
                }
                uploadMessageAboveLollipop.onReceiveValue(result == null ? null : new Uri[] { result });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path comes first from the returned data Uri, through getRealFilePath. If pendingIntent
     * has a file-scheme EXTRA_OUTPUT, that path replaces it, which is the camera case below API
     * 24; an album pick sets no EXTRA_OUTPUT and keeps the data path. Returns null when no path is
     * found or compression fails.
     */
    protected Uri getResultUri(Intent intent)
    {
        Uri result = null;
        String resuletFilepath = null;
        if (null != intent) {
            result = intent.getData();
            if (result != null && result.toString().startsWith(GOOGLE_PHOTOS_AUTHORITY)) {
                result = getImageUrlWithAuthority(activity, result);
            }
            resuletFilepath = getRealFilePath(result);
        }
        if (pendingIntent != null) {
            result = pendingIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (result != null) {
                String scheme = result.getScheme();
                if (scheme != null && scheme.startsWith(ContentResolver.SCHEME_FILE)) {
                    resuletFilepath = result.getPath();
                }
            }
        }
        if (resuletFilepath == null) {
            return null;
        }
        // The extension is whatever follows the last dot, e.g. "/x/a.jpg" gives "jpg".
        // tempFilePath keeps its text up to its first dot and takes that extension, so
        // "..._compress.png" becomes "..._compress.jpg".
        String[] pathSegments = resuletFilepath.split("\\.");
        String type = null;
        if (pathSegments != null) {
            type = pathSegments[pathSegments.length - 1];
        }
        if (type != null) {
            tempFilePath = tempFilePath.split("\\.")[0] + "." + type;
        }
        File compressedFile = null;
        try {
            // Compresses synchronously on the calling thread and returns the first output file;
            // any exception makes the page receive null.
            compressedFile = Luban.with(activity).load(resuletFilepath).get().get(0);
            LogHelper.d(TAG, "----afterChosePic:" + compressedFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.d(TAG, "----exception:" + e.getMessage());
            return null;
        }
        return Uri.fromFile(compressedFile);
    }

    /**
     * 将内容Uri对应的图片写入媒体库，返回媒体库中的Uri
     */
    public Uri getImageUrlWithAuthority(Context context, Uri uri)
    {
        // Decodes the whole image into a Bitmap and inserts it into the media store. Returns null
        // when the Uri has no authority, the stream cannot be opened, or decoding fails; the
        // stream is closed in every case.
        InputStream is = null;
        if (uri.getAuthority() != null) {
            Bitmap bmp = null;
            try {
                is = context.getContentResolver().openInputStream(uri);
                bmp = BitmapFactory.decodeStream(is);
                return bmp == null ? null : writeToTempImageAndGetPathUri(context, bmp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // Returns the new media-store entry as a content Uri string, which is parsed only when the
        // insert succeeded.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);

        return path == null ? null : Uri.parse(path);
    }

    /**
     * A missing or "file" scheme returns the Uri path directly, and a "content" scheme reads the
     * DATA column of the first row. Any other scheme, or a query with no rows, returns null.
     */
    public String getRealFilePath(final Uri uri)
    {
        if (uri == null) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = activity.getApplication().getContentResolver().query(uri,
                    new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index =
                            cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Called from SDKWebView.onDestroy; it only hides the bar and leaves the picker state as it
     * is.
     */
    public void onDestory()
    {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }
}
