/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: a single-pay order (the channel here reports none).
 */
package com.u8.sdk;

public class U8Order {
}
