/*
 * A Firebase messaging service that passes every new registration token to
 * AdChannelManager.updateUninstallToken. Incoming messages get only the default
 * FirebaseMessagingService handling.
 */
package com.lanrato.riversdk.core.firebase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.adplatform.AdChannelManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class SdkFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = SdkFirebaseMessagingService.class.getSimpleName();

    public SdkFirebaseMessagingService() {
        super();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogHelper.d(TAG, "onNewToken:" + token);

        // 向开发方提供新的token
        AdChannelManager.getInstance().updateUninstallToken(token);
    }

    /**
     * No custom handling here; the message goes only to the superclass.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
    }

}
