/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: a product query answer (the channel here answers none).
 */
package com.u8.sdk;

public class ProductQueryResult {
}
