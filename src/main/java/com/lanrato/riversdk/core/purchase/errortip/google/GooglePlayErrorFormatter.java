/*
 * Rewrites a Google Play error message into a bracketed, localized form for the error tip dialog.
 * The message is split into module, code and text parts. The code picks a string resource key from
 * errorMessageKeys, and the result replaces the map's msg entry; one permission case also changes
 * the dialog type and button.
 */
package com.lanrato.riversdk.core.purchase.errortip.google;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.core.util.PurchaseHelper;

import java.util.List;
import java.util.Map;

public class GooglePlayErrorFormatter implements ErrorMessageFormatter {
  private Context appContext;

  public static final String PLAY_STORE_PACKAGE = "com.android.vending";
  /**
   * Keys are result codes parsed from the message, and several codes share a resource: -3, -1 and
   * 2 all use the disconnect text.
   */
  public static SparseArray<String> errorMessageKeys = new SparseArray<>(16);

  static {
    errorMessageKeys.put(-3, "r1_gp_service_disconnect");
    errorMessageKeys.put(-2, "r1_gp_purchase_error");
    errorMessageKeys.put(-1, "r1_gp_service_disconnect");

    errorMessageKeys.put(1, "r1_gp_user_canceled");
    errorMessageKeys.put(2, "r1_gp_service_disconnect");
    errorMessageKeys.put(3, "r1_gp_service_unavailable");
    errorMessageKeys.put(4, "r1_gp_item_unavailable");
    errorMessageKeys.put(5, "r1_gp_purchase_error");
    errorMessageKeys.put(6, "r1_gp_purchase_error");
    errorMessageKeys.put(7, "r1_gp_item_already_owned");
    errorMessageKeys.put(8, "r1_gp_item_not_owned");
  }

  public GooglePlayErrorFormatter(Context context) {
    appContext = context.getApplicationContext();
  }

  @Override
  public void formatErrorMessage(PurchaseErrorTipDialog.DialogConfig dialogConfig, int type, Map<String, String> map) {

    String originalMsg = map.get("msg");
    List<String> matchedMsg = PurchaseHelper.parseMessageParts(originalMsg);

    // A message that does not parse is shown as it is through dialogConfig.text, and the map is
    // left unchanged.
    if (matchedMsg == null) {
      dialogConfig.text = originalMsg;
      return;
    }

    String module = matchedMsg.get(0);
    String c = matchedMsg.get(1);
    String m = matchedMsg.get(2);
    // -127 marks a failed parse; a message whose code really is -127 also stops here with nothing
    // changed.
    int code = -127;
    try {
      code = Integer.parseInt(c);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (code == -127) {
      return;
    }


    // Code 6 with data is null in its text becomes a lack-of-permission tip with an activate
    // button, instead of the generic code-6 text.
    if (code == 6) {
      if (m != null && m.contains("data is null")) {

        String errMsg = "[" + module + "][" + code + "]";
        errMsg += ResourceUtils
            .getString(appContext, "r1_gp_store_lack_of_perm");
        map.put("msg", errMsg);

        dialogConfig.type = PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM;
        dialogConfig.buttonText = ResourceUtils
            .getString(appContext, "r1_goto_activate");

        return;
      }
    }

    String messageKey = errorMessageKeys.get(code);

    if (StringUtils.isEmpty(messageKey)) {
      return;
    }

    String errMsg = ResourceUtils.getString(appContext, messageKey);

    // Example: parts gp, 4 and x give [gp][4] followed by the r1_gp_item_unavailable text, or
    // [gp][4]x if that resource is empty.
    errMsg = "[" + module + "][" + code + "]" + (TextUtils.isEmpty(errMsg) ? m : errMsg);
    map.put("msg", errMsg);


  }
}
