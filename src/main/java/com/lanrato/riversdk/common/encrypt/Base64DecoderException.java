/*
 * Checked error for Base64 text that cannot be decoded, carrying the cause's message.
 */
package com.lanrato.riversdk.common.encrypt;

public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
