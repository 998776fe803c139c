/*
 * Payment-choice dialog. The Google Play and third-party buttons dismiss it and call the matching
 * PaymentModeListener method. The cancel button and back press cancel it, which reaches
 * listener.onCancel through the cancel listener.
 */
package com.lanrato.riversdk.gm99.purchase.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.flow.PaymentModeListener;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * Lets the player pay through Google Play or the third-party recharge page; closing it cancels.
 */
public class GM99ThirdPaymentDialog extends BaseDialog implements View.OnClickListener {

    private final PaymentModeListener listener;
    private final View googleButton;
    private final View thirdButton;

    public GM99ThirdPaymentDialog(Activity activity, final PaymentModeListener listener) {
        super(activity);
        this.listener = listener;
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "a1_sdk_third_payment_dialog"), null);
        setContentView(view);
        // An outside tap cannot close the dialog without a choice.
        setCanceledOnTouchOutside(false);
        googleButton = view.findViewById(ResourceUtils.getResourceId(activity, "btn_google_pay"));
        thirdButton = view.findViewById(ResourceUtils.getResourceId(activity, "btn_third_pay"));
        googleButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(activity, "btn_cancel")).setOnClickListener(this);
        // Both cancel() and back press reach onCancel here; dismiss() does not fire this listener,
        // so the two pay buttons never trigger it.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }

    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        if (view == googleButton) {
            // dismiss, unlike cancel, skips the cancel listener, so only onGooglePlayPayment is
            // called.
            dismiss();
            listener.onGooglePlayPayment();
        } else if (view == thirdButton) {
            dismiss();
            listener.onThridPayment();
        } else {
            // Any other clicked view, that is the cancel button, cancels the dialog and so
            // triggers listener.onCancel.
            cancel();
        }
    }
}
