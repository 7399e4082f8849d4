/*
 * Turns one log call into a single text line. The line holds a level letter, the local date and
 * time with milliseconds, the thread name, the tag and the message, followed by the throwable's
 * stack trace when one is given.
 */
package com.tencent.open.log;

import android.text.format.Time;
import android.util.Log;

public final class LogFormatter
{
  public static final LogFormatter INSTANCE = new LogFormatter();

  /**
   * Levels are single bit values; a combination of bits or an unknown value prints as a dash.
   */
  public final String levelName(int level)
  {
    switch (level)
    {
    case 1:
      return "V";
    case 2:
      return "D";
    case 4:
      return "I";
    case 8:
      return "W";
    case 16:
      return "E";
    case 32:
      return "A";
    default:
      return "-";
    }
  }

  public String format(int level, Thread thread, long time, String tag, String message, Throwable throwable)
  {
    // Example: a time ending in 7 ms prints as .007, and one ending in 42 ms prints as .042.
    long millis = time % 1000L;
    Time localTime = new Time();
    localTime.set(time);
    StringBuilder builder = new StringBuilder();
    builder.append(levelName(level)).append('/').append(localTime.format("%Y-%m-%d %H:%M:%S")).append('.');
    // pad milliseconds to three digits
    if (millis < 10L)
      builder.append("00");
    else if (millis < 100L)
      builder.append('0');
    builder.append(millis).append(' ').append('[');
    // A null thread prints as N/A, so callers may log without naming a thread.
    if (thread != null)
      builder.append(thread.getName());
    else
      builder.append("N/A");
    builder.append(']').append('[').append(tag).append(']').append(' ').append(message).append('\n');
    if (throwable != null)
      builder.append("* Exception : \n").append(Log.getStackTraceString(throwable)).append('\n');
    return builder.toString();
  }
}
