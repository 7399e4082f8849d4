/*
 * Groups small static helpers for the logging code: a bit-mask test, a date-format factory,
 * external-storage checks, recursive file deletion, and a holder for a storage path with its total
 * and available bytes.
 */
package com.tencent.open.log;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.SimpleDateFormat;

public class LogUtils
{
  public static final class BitFlags
  {
    public static final boolean hasFlag(int value, int flag)
    {
      // True only when every bit of flag is set in value, so a flag of 0 is always true.
      return flag == (value & flag);
    }
  }

  public static final class DateFormats
  {
    @SuppressLint({"SimpleDateFormat"})
    public static SimpleDateFormat create(String pattern)
    {
      // Each call creates a new instance that uses the default locale.
      return new SimpleDateFormat(pattern);
    }
  }

  public static final class ExternalStorage
  {
    public static LogUtils.StorageInfo getInfo()
    {
      if (isMounted())
        return LogUtils.StorageInfo.of(Environment.getExternalStorageDirectory());
      return null;
    }

    public static boolean isMounted()
    {
      String state = Environment.getExternalStorageState();
      // Read-only media also counts as mounted, so getInfo reports sizes even for storage that
      // cannot be written.
      return ("mounted".equals(state)) || ("mounted_ro".equals(state));
    }
  }

  public static final class FileDeleter
  {
    /**
     * Children are deleted before the directory itself, because File.delete fails on a non-empty
     * directory; the return value covers only the top-level entry.
     */
    public static boolean deleteRecursively(File file)
    {
      if (file == null)
        return false;
      if (!file.isFile())
      {
        // A path that is neither a file nor a directory, such as one that does not exist, returns
        // false.
        if (!file.isDirectory())
          return false;
        File[] children = file.listFiles();
        int count = children.length;
        for (int i = 0; i < count; i++)
          deleteRecursively(children[i]);
        return file.delete();
      }
      if (file.delete())
        return true;
      // A file that cannot be deleted now is marked for deletion when the JVM exits, and false is
      // still returned.
      file.deleteOnExit();
      return false;
    }
  }

  public static class StorageInfo
  {
    private long availableBytes;
    private File path;
    private long totalBytes;

    public static LogUtils.StorageInfo of(File file)
    {
      LogUtils.StorageInfo info = new LogUtils.StorageInfo();
      info.setPath(file);
      StatFs statFs = new StatFs(file.getAbsolutePath());
      // Total and available bytes are block counts times the block size, computed in long; for
      // example, 1000 available blocks of 4096 bytes give 4,096,000 bytes.
      long blockSize = statFs.getBlockSize();
      long blockCount = statFs.getBlockCount();
      long availableBlocks = statFs.getAvailableBlocks();
      info.setTotalBytes(blockCount * blockSize);
      info.setAvailableBytes(availableBlocks * blockSize);
      return info;
    }

    public long getAvailableBytes()
    {
      return this.availableBytes;
    }

    public File getPath()
    {
      return this.path;
    }

    public long getTotalBytes()
    {
      return this.totalBytes;
    }

    public void setAvailableBytes(long bytes)
    {
      this.availableBytes = bytes;
    }

    public void setPath(File file)
    {
      this.path = file;
    }

    public void setTotalBytes(long bytes)
    {
      this.totalBytes = bytes;
    }

    @Override
    public String toString()
    {
      // Prints the absolute path followed by the available and total bytes, as [path : available /
      // total].
      return String.format("[%s : %d / %d]", getPath().getAbsolutePath(), getAvailableBytes(), getTotalBytes());
    }
  }
}
