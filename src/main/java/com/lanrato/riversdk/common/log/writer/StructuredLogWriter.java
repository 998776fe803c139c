/*
 * Pretty-prints one JSON message to logcat, line by line, at debug level.
 */
package com.lanrato.riversdk.common.log.writer;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonFormatter;

/**
 * Writes a JSON message indented, one logcat line per JSON line, after the caller head.
 */
public class StructuredLogWriter {

    public static void write(String tag, String msg, String head) {
        LogcatWriter.writeLog(LogHelper.D, tag, head);
        // String.valueOf turns a null formatter result into "null", and each indented line becomes
        // its own logcat entry under the same tag.
        for (String line : String.valueOf(JsonFormatter.format(msg)).split("\n")) {
            LogcatWriter.writeLog(LogHelper.D, tag, line);
        }
    }
}
