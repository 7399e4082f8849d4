/*
 * Sends log calls to Android logcat, mapping each single-bit level to the matching Log method;
 * level 32 also goes to Log.e, and any other value is dropped.
 */
package com.tencent.open.log;

import android.util.Log;

public final class LogcatPrinter extends LogPrinter
{
  /**
   * A shared instance built with the default level mask and formatter.
   */
  public static final LogcatPrinter INSTANCE = new LogcatPrinter();

  @Override
  protected void println(int level, Thread thread, long time, String tag, String message, Throwable throwable)
  {
    switch (level)
    {
    case 16:
      Log.e(tag, message, throwable);
      break;
    case 8:
      Log.w(tag, message, throwable);
      break;
    case 4:
      Log.i(tag, message, throwable);
      break;
    case 32:
      Log.e(tag, message, throwable);
      break;
    case 2:
      Log.d(tag, message, throwable);
      break;
    case 1:
      Log.v(tag, message, throwable);
      break;
    default:
      break;
    }
  }
}
