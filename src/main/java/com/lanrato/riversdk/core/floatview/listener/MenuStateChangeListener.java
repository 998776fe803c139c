/*
 * Callback pair, called when the floating menu is shown and when it is hidden.
 */
package com.lanrato.riversdk.core.floatview.listener;

public interface MenuStateChangeListener {
    void onMenushow();

    void onMenuHide();
}
