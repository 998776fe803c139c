/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: an IActivityCallback with empty bodies, for plug-ins to override what they need.
 */
package com.u8.sdk;

import android.content.Intent;

public class ActivityCallbackAdapter implements IActivityCallback {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onNewIntent(Intent newIntent) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
    }
}
