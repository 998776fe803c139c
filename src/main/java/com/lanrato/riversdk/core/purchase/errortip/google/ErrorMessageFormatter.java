/*
 * Contract for rewriting a purchase error tip by editing the dialog config and the map's msg
 * entry.
 */
package com.lanrato.riversdk.core.purchase.errortip.google;

import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

public interface ErrorMessageFormatter {

  void formatErrorMessage(PurchaseErrorTipDialog.DialogConfig dialogConfig, int type, Map<String, String> map);
}
