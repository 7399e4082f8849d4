package com.tencent.open.log;

/**
 * Stand-in for the Tencent open SDK's log levels (not served), written from its callers
 * (LogPrinter, AsyncLogWriter): a level is a bit mask of the message levels a printer prints,
 * 1 V, 2 D, 4 I, 8 W, 16 E, 32 A (LogFormatter.levelName).
 */
public final class LogConstants {
    /** Every level. */
    public static final int DEFAULT_LEVEL = 63;
    /** Info and above go to the file. */
    public static final int FILE_LEVEL = 4 | 8 | 16 | 32;
}
