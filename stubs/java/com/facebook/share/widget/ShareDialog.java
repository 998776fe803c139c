/*
 * Stand-in for the Facebook SDK (com.facebook.share.widget): the post is made locally; its id is
 * "userId_time".
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public ShareDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected Sharer.Result answer(ShareContent content) {
        return new Sharer.Result(newId());
    }
}
