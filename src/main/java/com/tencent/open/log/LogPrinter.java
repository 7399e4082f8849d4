/*
 * Base class for log outputs that filters calls before subclasses print them. log forwards to
 * println only when the printer is enabled and every bit of the message level is present in the
 * printer's level mask.
 */
package com.tencent.open.log;

public abstract class LogPrinter
{
  /**
   * Volatile, so a change made by one thread to the enabled flag or the level is seen by threads
   * that are logging.
   */
  private volatile boolean enabled = true;
  private LogFormatter formatter = LogFormatter.INSTANCE;
  private volatile int level = LogConstants.DEFAULT_LEVEL;

  public LogPrinter()
  {
    this(LogConstants.DEFAULT_LEVEL, true, LogFormatter.INSTANCE);
  }

  public LogPrinter(int level, boolean enabled, LogFormatter formatter)
  {
    setLevel(level);
    setEnabled(enabled);
    setFormatter(formatter);
  }

  public LogFormatter getFormatter()
  {
    return this.formatter;
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  public void log(int messageLevel, Thread thread, long time, String tag, String message, Throwable throwable)
  {
    // Example: with a mask of 4|8|16|32 (60), level 8 passes and level 2 is dropped.
    if ((isEnabled()) && (LogUtils.BitFlags.hasFlag(this.level, messageLevel)))
      println(messageLevel, thread, time, tag, message, throwable);
  }

  protected abstract void println(int level, Thread thread, long time, String tag, String message, Throwable throwable);

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public void setFormatter(LogFormatter formatter)
  {
    this.formatter = formatter;
  }

  public void setLevel(int level)
  {
    this.level = level;
  }
}
