/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: the game Activity's lifecycle, handed on by U8SDK to the plug-in that registered it.
 */
package com.u8.sdk;

import android.content.Intent;

public interface IActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    void onPause();
    void onResume();
    void onNewIntent(Intent newIntent);
    void onStop();
    void onDestroy();
    void onRestart();
    void onStart();
}
