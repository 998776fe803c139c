/*
 * Adds a contact-service choice to the success, failure and cancel resupply results.
 */
package com.lanrato.riversdk.core.resupply.callback;

/**
 * A resupply result that also lets the player ask to contact customer service.
 */
public interface ResupplyCallback<T> extends ResupplyResultListener<T> {

    void onContactService();
}
