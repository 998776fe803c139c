package com.lanrato.riversdk.core.purchase.model;

/**
 * Outcome of a successful delivery by the pay server.
 */
public class DeliverResult {
}
