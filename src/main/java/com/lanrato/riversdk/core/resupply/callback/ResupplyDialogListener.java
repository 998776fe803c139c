/*
 * Dialog callbacks for resupply prompts; onError receives the exception raised while showing one.
 */
package com.lanrato.riversdk.core.resupply.callback;

import com.lanrato.riversdk.core.callback.DialogCallback;

/**
 * Dialog buttons of the resupply dialogs, plus a failure to show the dialog.
 */
public interface ResupplyDialogListener extends DialogCallback {

    void onError(Exception e);
}
