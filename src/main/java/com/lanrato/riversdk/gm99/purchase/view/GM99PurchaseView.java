/*
 * Shows only a centred progress wheel while the shared PaymentGatewayService runs the purchase
 * flow. onCreate hands the service the launch bundle and the game's callback, and the
 * activity-result, destroy and back-press events are forwarded to it. The callback is taken from
 * SDKCallbackInstance once, at creation.
 */
package com.lanrato.riversdk.gm99.purchase.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.gm99.purchase.service.PaymentGatewayService;

import java.util.Map;

/**
 * Content of the Google Play purchase screen: a progress wheel while the purchase flow runs. The
 * flow reports to the game's registered purchase callback and finishes the screen.
 */
public class GM99PurchaseView extends IView {

    private final Bundle params;
    /**
     * The singleton, so the flow state is shared with every other user of the service.
     */
    private final PaymentGatewayService presenter = PaymentGatewayService.getInstance();

    public GM99PurchaseView(Activity activity, Bundle params) {
        super(activity);
        this.params = params;
        addView(new ProgressBar(activity), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void onCreate(Activity activity) {
        // The slot holds the game's callback wrapped in a proxy, which is no SDKCallback itself.
        final SDKCallback2 callback = SDKCallbackInstance.getInstance().unregister(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        // handleResult takes an SDKCallback, so the SDKCallback2 is adapted to it; when no
        // callback is registered, null is passed.
        presenter.handleResult(activity, params, callback == null ? null : new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                callback.onResult(code, result);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Lets the billing flow receive results from activities it started.
        presenter.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        presenter.onDestroy(activity);
    }

    @Override
    public void onBackPressed() {
        // Back press cancels the flow, and the presenter decides how the screen ends.
        presenter.cancel();
    }
}
