/*
 * Abstract ad object handed to onLoaded, whose subclasses implement display on an Activity.
 */
package com.u8.sdk.ad;

import android.app.Activity;

public abstract class RewardedVideoAd {

    public abstract void show(Activity activity);

}
