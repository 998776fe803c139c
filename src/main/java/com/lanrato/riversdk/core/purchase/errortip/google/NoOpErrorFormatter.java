/*
 * Ignores its context and leaves both the dialog config and the message map untouched, so the
 * original error text is shown.
 */
package com.lanrato.riversdk.core.purchase.errortip.google;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

public class NoOpErrorFormatter implements ErrorMessageFormatter {

  public NoOpErrorFormatter(Context context) {

  }

  @Override
  public void formatErrorMessage(PurchaseErrorTipDialog.DialogConfig dialogConfig, int type, Map<String, String> map) {

  }
}
