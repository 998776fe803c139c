/*
 * Stand-in for the Facebook SDK (com.facebook): the stand-in login and dialogs finish locally
 * and answer their callbacks themselves, so no activity result is ever pending here.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
