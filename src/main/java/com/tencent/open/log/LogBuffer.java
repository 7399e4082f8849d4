/*
 * Holds a queue of log lines with a running character total and serves as one half of a double
 * buffer. append and clear keep the total in step with the queue, and writeTo streams the lines to
 * a Writer in fixed-size chunks.
 */
package com.tencent.open.log;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class LogBuffer
  implements Iterable<String>
{
  private ConcurrentLinkedQueue<String> lines = null;
  private AtomicInteger totalLength = null;

  public LogBuffer()
  {
    this.lines = new ConcurrentLinkedQueue();
    this.totalLength = new AtomicInteger(0);
  }

  public int append(String line)
  {
    int length = line.length();
    this.lines.add(line);
    // Returns the new running total, counted in chars rather than bytes.
    return this.totalLength.addAndGet(length);
  }

  public void clear()
  {
    this.lines.clear();
    this.totalLength.set(0);
  }

  public int getLength()
  {
    return this.totalLength.get();
  }

  @Override
  public Iterator<String> iterator()
  {
    return this.lines.iterator();
  }

  // Copies all lines through the char buffer, writing it out whenever it is full
  public void writeTo(Writer writer, char[] buffer)
    throws IOException
  {
    // A null writer or an empty char array writes nothing and leaves the lines in place.
    if ((writer == null) || (buffer == null) || (buffer.length == 0))
      return;
    int capacity = buffer.length;
    int free = capacity;
    int filled = 0;
    Iterator<String> queued = iterator();
    while (queued.hasNext())
    {
      String line = queued.next();
      int start = 0;
      int remaining = line.length();
      while (remaining > 0)
      {
        // Example: a 4-char buffer already holds 3 chars and a 6-char line arrives. One char is
        // copied and the full buffer is written; then 4 more fill a second full write, leaving 1
        // char filled.
        int chunk = free <= remaining ? free : remaining;
        line.getChars(start, start + chunk, buffer, filled);
        free -= chunk;
        filled += chunk;
        remaining -= chunk;
        start += chunk;
        if (free != 0)
          continue;
        writer.write(buffer, 0, capacity);
        filled = 0;
        free = capacity;
      }
    }
    // The partly filled tail is written last and then flushed, so the data reaches the file before
    // the caller clears the buffer.
    if (filled > 0)
      writer.write(buffer, 0, filled);
    writer.flush();
  }
}
