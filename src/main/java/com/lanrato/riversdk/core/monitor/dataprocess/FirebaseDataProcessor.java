/*
 * Reuses DefaultDataProcessor's pass-through behaviour unchanged for Firebase.
 */
package com.lanrato.riversdk.core.monitor.dataprocess;

public class FirebaseDataProcessor extends DefaultDataProcessor{

    public FirebaseDataProcessor(boolean needPublicParams) {
        super(needPublicParams);
    }
}
