/*
 * Passes LogWriter's current log folder on to callers outside the writer package.
 */
package com.lanrato.riversdk.common.log.file;

import com.lanrato.riversdk.common.log.writer.LogWriter;

public class LogDirectory {

    /** The folder the log files are written to (with a trailing separator); "" before logging starts. */
    public static String getDirectory() {
        return LogWriter.getLogDir();
    }
}
