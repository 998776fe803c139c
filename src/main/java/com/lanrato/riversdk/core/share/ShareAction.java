/*
 * Base for one award share: a subclass implements shareImageWithAward. awardShare is protected and
 * is not assigned in this class. Once set, it receives the forwarded activity results and is
 * released by dispose. While it is null, both forwarding methods do nothing.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * One award share started by the game; the award share it runs gets the activity results and
 * is released with it.
 */
public abstract class ShareAction {
    protected AwardShareBase awardShare;

    public abstract void shareImageWithAward(ShareAwardInfo info, String imagePath);

    public void dispose(Context context) {
        if (awardShare != null) {
            awardShare.release(context);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (awardShare != null) {
            awardShare.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
