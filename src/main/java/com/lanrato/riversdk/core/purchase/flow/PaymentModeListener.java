/*
 * Receives which payment route the player picked, or that the dialog was cancelled.
 */
package com.lanrato.riversdk.core.purchase.flow;

/**
 * The player's choice in the payment mode dialog.
 */
public interface PaymentModeListener {

    void onGooglePlayPayment();

    void onThridPayment();

    void onCancel();
}
