/*
 * Holds constants and helpers for a plugin content provider: a resolver that turns a stored string
 * back into a typed value by a numeric type code, and the content URI of the shared-preference
 * table, whose columns extend the standard BaseColumns.
 */
package com.tencent.mm.sdk.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.tencent.mm.sdk.log.SdkLog;

public final class PluginProviderContract
{
  public static final class TypeResolver
  {
    // Type codes: 1 int, 2 long, 3 string, 4 boolean, 5 float, 6 double
    public static Object convertValue(int type, String value)
    {
      // A parse failure, such as Integer.valueOf on "abc" or a null value for a numeric code, is
      // caught and yields null, as does an unknown code; code 3 returns the string unchanged, even
      // null.
      try
      {
        switch (type)
        {
        case 1:
          return Integer.valueOf(value);
        case 2:
          return Long.valueOf(value);
        case 3:
          return value;
        case 4:
          return Boolean.valueOf(value);
        case 5:
          return Float.valueOf(value);
        case 6:
          return Double.valueOf(value);
        default:
          SdkLog.log("MicroMsg.SDK.PluginProvider.Resolver", "unknown type");
          break;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return null;
    }
  }

  public static final class SharedPrefColumns
    implements BaseColumns
  {
    public static final Uri CONTENT_URI = Uri.parse("content://com.tencent.mm.sdk.plugin.provider/sharedpref");
  }
}
