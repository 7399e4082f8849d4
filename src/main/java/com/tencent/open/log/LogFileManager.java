/*
 * Decides where log lines go: one directory per day, named by date, under a base directory, each
 * holding files named by a numeric index plus a suffix, such as 1.log and 2.log. currentLogFile
 * creates today's directory if needed and returns its newest file, or a fresh one once the newest
 * exceeds the size limit; it also deletes the oldest files beyond the count limit. cleanExpired
 * deletes day directories older than the maximum age. The other fields are settings read by the
 * writer.
 */
package com.tencent.open.log;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;

public class LogFileManager
{
  /**
   * Shared by all instances; it names the day directories and parses their names back into times.
   */
  private static SimpleDateFormat dateFormat = LogUtils.DateFormats.create("yyyy-MM-dd");
  // Accepts day directories whose name parses as a date
  private static FileFilter directoryFilter = new FileFilter()
  {
    @Override
    public boolean accept(File file)
    {
      return (file.isDirectory()) && (getFileTime(file) > 0L);
    }
  };
  private int bufferSize = 4096;
  /**
   * Orders files by ascending numeric index, so 10.log sorts after 9.log rather than after 1.log
   * as name order would.
   */
  private Comparator<? super File> fileComparator = new Comparator<File>()
  {
    @Override
    public int compare(File first, File second)
    {
      return parseIndex(first) - parseIndex(second);
    }
  };
  private String fileSuffix = ".log";
  private long flushInterval = 10000L;
  // Accepts files with the log suffix and a numeric index as name
  private FileFilter logFileFilter = new FileFilter()
  {
    @Override
    public boolean accept(File file)
    {
      return (file.getName().endsWith(getFileSuffix())) && (parseIndex(file) != -1);
    }
  };
  private File logDir;
  private String logTag = "Tracer.File";
  /**
   * These defaults are effectively unlimited, but the constructor replaces each of them with its
   * arguments.
   */
  private long maxAge = 9223372036854775807L;
  private int threadPriority = 10;
  private int maxFileCount = 2147483647;
  private int maxFileSize = 2147483647;

  public LogFileManager(File dir, int fileCount, int fileSize, int bufferLength, String tag, long interval, int priority, String suffix, long age)
  {
    setLogDir(dir);
    setMaxFileCount(fileCount);
    setMaxFileSize(fileSize);
    setBufferSize(bufferLength);
    setTag(tag);
    setFlushInterval(interval);
    setThreadPriority(priority);
    setFileSuffix(suffix);
    setMaxAge(age);
  }

  private File fileForTime(long time)
  {
    return nextLogFile(getDailyDirectory(time));
  }

  /**
   * Takes the part of the name before the first dot, so 12.log gives 12; a name without a dot or
   * with a non-numeric prefix gives -1.
   */
  private static int parseIndex(File file)
  {
    try
    {
      String name = file.getName();
      return Integer.parseInt(name.substring(0, name.indexOf('.')));
    }
    catch (Exception e)
    {
    }
    return -1;
  }

  public void cleanExpired()
  {
    if (getLogDir() == null)
      return;
    // listFiles returns null for a missing or unreadable directory, and then nothing is deleted.
    File[] directories = getLogDir().listFiles(directoryFilter);
    if (directories == null)
      return;
    int count = directories.length;
    for (int i = 0; i < count; i++)
    {
      File directory = directories[i];
      long time = getFileTime(directory);
      // Age is measured from the start of the day in the directory's name, and only directories
      // older than getMaxAge are deleted.
      if (System.currentTimeMillis() - time <= getMaxAge())
        continue;
      LogUtils.FileDeleter.deleteRecursively(directory);
    }
  }

  public File currentLogFile()
  {
    return fileForTime(System.currentTimeMillis());
  }

  public int getBufferSize()
  {
    return this.bufferSize;
  }

  public File getDailyDirectory(long time)
  {
    // The day directory is created on each lookup; mkdirs just returns false when it already
    // exists.
    File directory = new File(getLogDir(), dateFormat.format(time));
    directory.mkdirs();
    return directory;
  }

  public static long getFileTime(File file)
  {
    try
    {
      // Returns the parsed date in milliseconds, or -1 when the name is not a date, which lets the
      // directory filter skip other directories.
      return dateFormat.parse(file.getName()).getTime();
    }
    catch (Exception e)
    {
    }
    return -1L;
  }

  public String getFileSuffix()
  {
    return this.fileSuffix;
  }

  public File getLogDir()
  {
    return this.logDir;
  }

  public long getMaxAge()
  {
    return this.maxAge;
  }

  public int getThreadPriority()
  {
    return this.threadPriority;
  }

  public int getMaxFileCount()
  {
    return this.maxFileCount;
  }

  public int getMaxFileSize()
  {
    return this.maxFileSize;
  }

  public String getTag()
  {
    return this.logTag;
  }

  public File[] listLogFiles(File directory)
  {
    return directory.listFiles(this.logFileFilter);
  }

  // Moves to a new file once the newest one exceeds the size limit and deletes the oldest files beyond the count limit
  private File nextLogFile(File directory)
  {
    File[] files = listLogFiles(directory);
    // An empty or unreadable day directory starts again at index 1.
    if ((files == null) || (files.length == 0))
      return new File(directory, 1 + getFileSuffix());
    sortFiles(files);
    File newest = files[files.length - 1];
    // Example: with a count limit of 3 and files 1 to 5, deleteCount is 2, which removes 1.log and
    // 2.log. If 5.log is also over the size limit, 6.log is returned and 3.log is deleted too,
    // leaving three files once 6.log is written.
    int deleteCount = files.length - getMaxFileCount();
    if ((int)newest.length() > getMaxFileSize())
    {
      int nextIndex = 1 + parseIndex(newest);
      newest = new File(directory, nextIndex + getFileSuffix());
      deleteCount++;
    }
    // The sort puts the oldest files first; when fewer files exist than the limit allows,
    // deleteCount is zero or negative and nothing is deleted.
    for (int i = 0; i < deleteCount; i++)
      files[i].delete();
    return newest;
  }

  public void setBufferSize(int size)
  {
    this.bufferSize = size;
  }

  public void setFileSuffix(String suffix)
  {
    this.fileSuffix = suffix;
  }

  public void setFlushInterval(long interval)
  {
    this.flushInterval = interval;
  }

  public void setLogDir(File dir)
  {
    this.logDir = dir;
  }

  public void setMaxAge(long age)
  {
    this.maxAge = age;
  }

  public void setThreadPriority(int priority)
  {
    this.threadPriority = priority;
  }

  public void setMaxFileCount(int count)
  {
    this.maxFileCount = count;
  }

  public void setMaxFileSize(int size)
  {
    this.maxFileSize = size;
  }

  public void setTag(String tag)
  {
    this.logTag = tag;
  }

  public File[] sortFiles(File[] files)
  {
    Arrays.sort(files, this.fileComparator);
    return files;
  }
}
