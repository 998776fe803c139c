/*
 * The two button outcomes of a dialog, confirm and cancel, with no data passed.
 */
package com.lanrato.riversdk.core.callback;

/**
 * 对话框按钮回调
 */
public interface DialogCallback {

    void onConfirm();

    void onCancel();
}
