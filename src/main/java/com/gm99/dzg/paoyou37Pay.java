/*
 * Payment plug-in for U8SDK that hands every pay request to the paoyou37SDK singleton and accepts
 * any method name.
 */
package com.gm99.dzg;

import android.app.Activity;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;

public class paoyou37Pay implements IPay {
    public paoyou37Pay(Activity context) {

    }

    @Override
    public void pay(PayParams data) {
        paoyou37SDK.getInstance().pay(data);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
