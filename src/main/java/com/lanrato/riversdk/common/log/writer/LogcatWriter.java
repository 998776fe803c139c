/*
 * Maps a LogHelper level to the matching android.util.Log call; any value that matches no case
 * falls through to debug.
 */
package com.lanrato.riversdk.common.log.writer;

import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Writes LogHelper lines to logcat at their level; JSON and XML lines go out as debug.
 */
public class LogcatWriter {

    public static void writeLog(int type, String tag, String msg) {
        // The case labels require LogHelper's level constants to be compile-time constants. A new
        // level without its own case here is logged as debug.
        switch (type) {
            case LogHelper.V:
                Log.v(tag, msg);
                break;
            case LogHelper.I:
                Log.i(tag, msg);
                break;
            case LogHelper.W:
                Log.w(tag, msg);
                break;
            case LogHelper.E:
                Log.e(tag, msg);
                break;
            default:
                Log.d(tag, msg);
                break;
        }
    }
}
