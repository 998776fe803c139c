/*
 * Wraps Android Base64 decoding so that bad input surfaces as the checked Base64DecoderException
 * instead of an unchecked IllegalArgumentException.
 */
package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Util {

    /** Decodes Base64 text into UTF-8 text. */
    public static String decode(String text) throws Base64DecoderException {
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
