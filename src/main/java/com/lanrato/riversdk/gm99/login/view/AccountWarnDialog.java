/*
 * Shows the account-ban notice with the ban start date formatted into a localized template; the
 * confirm button only dismisses it.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 账号封禁提示对话框
 */
public class AccountWarnDialog extends BaseDialog {

    public AccountWarnDialog(Activity activity, String banStartDate) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "a1_sdk_dialog_account_warn"), null);
        setContentView(view);
        TextView contentView = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_content"));
        // The template needs one format specifier for the date; a null date is formatted as the
        // text "null".
        contentView.setText(String.format(ResourceUtils.getString(activity, "a1_account_ban_notice"), banStartDate));
        view.findViewById(ResourceUtils.getResourceId(activity, "tv_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only closes the dialog; no result is passed anywhere.
                dismiss();
            }
        });
    }
}
