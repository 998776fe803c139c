/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: the game's answer to the exit request.
 */
package com.u8.sdk.platform;

public interface U8ExitListener {
    void onGameExit();
}
