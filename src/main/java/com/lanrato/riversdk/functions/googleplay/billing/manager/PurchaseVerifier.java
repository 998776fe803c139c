/*
 * Verifies a Play purchase signature. It decodes the Base64 X.509 RSA public key, then checks the
 * Base64 signature over the UTF-8 bytes of the signed JSON with SHA1withRSA.
 */
package com.lanrato.riversdk.functions.googleplay.billing.manager;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by Google Play with the app's RSA key.
 */
public class PurchaseVerifier {

    /**
     * @param base64PublicKey the app's Base64 X.509 public key
     * @throws IOException when the key cannot be read
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
            throws IOException {
        // If any input is null or empty, the purchase cannot be checked, so false is returned
        // before the key is read.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key;
        try {
            key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A key that cannot be decoded is treated as a setup problem rather than a bad
            // purchase, so it is thrown instead of returned as false.
            throw new IOException("Invalid key: " + e);
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A malformed signature in Base64 or a provider failure counts as a failed check.
            return false;
        }
    }
}
