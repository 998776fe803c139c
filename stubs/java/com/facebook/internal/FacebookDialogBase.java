/*
 * Stand-in for the Facebook SDK (com.facebook.internal): base of the share and game-request
 * dialogs. No dialog is shown: show() answers on the main thread, with the result the subclass
 * computes from the content, or a cancel when the activity is finishing.
 */
package com.facebook.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        // The callback manager is ignored, because show() posts the answer itself; the SDK routes
        // it through the manager's onActivityResult.
        this.callback = callback;
    }

    public void show(final CONTENT content) {
        final FacebookCallback<RESULT> cb = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) {
                    return;
                }
                if (activity == null || activity.isFinishing()) {
                    cb.onCancel();
                } else {
                    cb.onSuccess(answer(content));
                }
            }
        });
    }

    protected abstract RESULT answer(CONTENT content);

    /**
     * "userId_time" of the signed-in user ("0" when nobody is signed in).
     */
    protected static String newId() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return (token == null ? "0" : token.getUserId()) + "_" + System.currentTimeMillis();
    }
}
