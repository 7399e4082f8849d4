/*
 * Buffers formatted log lines in memory and writes them to rolling log files on a dedicated
 * handler thread. println formats a line, and enqueue appends it to the active LogBuffer; once
 * that buffer reaches the manager's buffer size, scheduleFlush posts a flush message. On the
 * worker thread, handleMessage calls flushPending, which swaps the two buffers and streams the
 * swapped-out one through a shared char array into the file the manager currently selects.
 * shutdown closes the writer and quits the thread.
 */
package com.tencent.open.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class AsyncLogWriter extends LogPrinter
  implements Handler.Callback
{
  // Lines go into the active buffer while the worker thread writes out the pending one
  private volatile LogBuffer activeBuffer;
  private volatile LogBuffer bufferOne;
  private volatile LogBuffer bufferTwo;
  private char[] charBuffer;
  private File currentFile;
  /**
   * Set while flushPending runs, so a second call that arrives during a flush returns without
   * swapping the buffers again.
   */
  private volatile boolean flushing;
  private LogFileManager fileManager;
  private Handler handler;
  private volatile LogBuffer pendingBuffer;
  private HandlerThread workerThread;
  private FileWriter writer;

  public AsyncLogWriter(int level, boolean enabled, LogFormatter formatter, LogFileManager manager)
  {
    super(level, enabled, formatter);
    this.flushing = false;
    setFileManager(manager);
    this.bufferOne = new LogBuffer();
    this.bufferTwo = new LogBuffer();
    this.activeBuffer = this.bufferOne;
    this.pendingBuffer = this.bufferTwo;
    // Sized once from the manager's buffer size; LogBuffer.writeTo fills it and writes it out in
    // chunks of this length.
    this.charBuffer = new char[manager.getBufferSize()];
    // Expired day directories are deleted before the first file is opened.
    manager.cleanExpired();
    openWriter();
    this.workerThread = new HandlerThread(manager.getTag(), manager.getThreadPriority());
    if (this.workerThread != null)
      this.workerThread.start();
    // The handler is created only when the thread has started and has a looper, and scheduleFlush
    // posts its flush messages to it.
    if ((this.workerThread.isAlive()) && (this.workerThread.getLooper() != null))
      this.handler = new Handler(this.workerThread.getLooper(), this);
  }

  public AsyncLogWriter(LogFileManager manager)
  {
    this(LogConstants.FILE_LEVEL, true, LogFormatter.INSTANCE, manager);
  }

  /**
   * Asks the manager for the current file on each call, so a new day or a rolled-over index
   * switches files: the old writer is flushed and closed, and the new one opens in append mode. If
   * the file is unchanged, the existing writer is reused; if opening fails, null is returned, and
   * writeTo then writes nothing.
   */
  private Writer openWriter()
  {
    File file = getFileManager().currentLogFile();
    if ((file != null) && (!file.equals(this.currentFile)))
    {
      closeWriter();
      try
      {
        this.writer = new FileWriter(file, true);
        this.currentFile = file;
      }
      catch (IOException e)
      {
        this.writer = null;
        return null;
      }
    }
    return this.writer;
  }

  private void swapBuffers()
  {
    // Swaps under the same lock as enqueue, so an append finishes either before or after the swap
    // and never lands in the buffer that has just become pending.
    synchronized (this)
    {
      if (this.activeBuffer != this.bufferOne)
      {
        this.activeBuffer = this.bufferOne;
        this.pendingBuffer = this.bufferTwo;
      }
      else
      {
        this.activeBuffer = this.bufferTwo;
        this.pendingBuffer = this.bufferOne;
      }
    }
  }

  private void closeWriter()
  {
    try
    {
      if (this.writer != null)
      {
        this.writer.flush();
        this.writer.close();
      }
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  protected void enqueue(String line)
  {
    synchronized (this)
    {
      this.activeBuffer.append(line);
    }
    // With a buffer size of 4096, the first append that brings the total to 4096 or more
    // characters schedules a flush; smaller totals stay in memory.
    if (this.activeBuffer.getLength() >= getFileManager().getBufferSize())
      scheduleFlush();
  }

  public LogFileManager getFileManager()
  {
    return this.fileManager;
  }

  @Override
  public boolean handleMessage(Message message)
  {
    // Only the flush message code triggers work, and every message is reported as handled.
    switch (message.what)
    {
    case 1024:
      flushPending();
      break;
    default:
      break;
    }
    return true;
  }

  @Override
  protected void println(int level, Thread thread, long time, String tag, String message, Throwable throwable)
  {
    String line = getFormatter().format(level, thread, time, tag, message, throwable);
    enqueue(line);
  }

  public void scheduleFlush()
  {
    // Removing any queued flush before sending collapses a burst of full-buffer appends into one
    // write pass.
    if (this.handler.hasMessages(1024))
      this.handler.removeMessages(1024);
    this.handler.sendEmptyMessage(1024);
  }

  public void setFileManager(LogFileManager manager)
  {
    this.fileManager = manager;
  }

  public void shutdown()
  {
    closeWriter();
    this.workerThread.quit();
  }

  private void flushPending()
  {
    // Only the worker thread may flush, so buffer swaps and file writes stay on a single thread.
    if (Thread.currentThread() != this.workerThread)
      return;
    if (this.flushing)
      return;
    this.flushing = true;
    // After the swap, the buffer that filled up becomes pending, and enqueue writes into the other
    // buffer, which the previous flush left empty.
    swapBuffers();
    try
    {
      Writer fileWriter = openWriter();
      this.pendingBuffer.writeTo(fileWriter, this.charBuffer);
    }
    catch (IOException e)
    {
      // lines that could not be written are dropped
    }
    finally
    {
      // Clearing in finally empties the pending buffer even after a write error, so it is empty
      // when the next swap makes it active again.
      this.pendingBuffer.clear();
    }
    this.flushing = false;
  }
}
