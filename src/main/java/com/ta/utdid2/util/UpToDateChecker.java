/*
 * Tells whether a millisecond timestamp is less than one full day old and logs the check when
 * debugEnabled is set.
 */
package com.ta.utdid2.util;

import android.util.Log;

public class UpToDateChecker
{
  public static final String TAG = UpToDateChecker.class.getName();

  public static boolean isUpToDate(long oldTimestamp)
  {
    int i;
    // Integer division by 86,400,000 ms: 23 hours elapsed gives 0, so the result is true, while 25
    // hours gives 1, so it is false. A timestamp in the future also gives true.
    if ((System.currentTimeMillis() - oldTimestamp) / 86400000L >= 1L)
      i = 1;
    else
      i = 0;
    int j;
    if (i == 0)
      j = 1;
    else
      j = 0;
    if (SystemPropertyReader.debugEnabled){
    		Log.d(TAG, "isUpToDate: " + (j != 0) + "; oldTimestamp: " + oldTimestamp + "; currentTimestamp" + System.currentTimeMillis());
    }
    return j != 0;
  }
}
