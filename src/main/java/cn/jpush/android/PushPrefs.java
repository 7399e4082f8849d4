/*
 * Stores the push client's settings, session data and timers as key/value pairs, under key names
 * that are decoded once into a shared table and picked by index. Values go either through
 * PrefsHelper with an explicit or application context, or through the accessors inherited from
 * ConfigBase. The application key and last sync time are also cached in fields on AppResources.
 * Several timers read a stored timestamp, compare it with the current time and, when a window has
 * passed, write the new time back. restoreFromPrefs copies a separate SharedPreferences file into
 * these keys.
 */
package cn.jpush.android;

import android.content.Context;
import android.content.SharedPreferences;
import cn.jpush.android.helpers.PrefsHelper;
import cn.jpush.android.service.ConnectionType;
import cn.jpush.android.util.AppInfo;
import cn.jpush.android.util.ConfigBase;
import cn.jpush.android.util.Logger2;
import cn.jpush.android.util.PackageUtil2;
import cn.jpush.android.util.StringUtils;

import java.util.Random;

public final class PushPrefs extends ConfigBase {
  /**
   * Decoded key names; every accessor refers to a key by its index here, so entries must keep
   * their positions.
   */
  private static final String[] strings;

  // Key names are stored XOR-masked and decoded once at class load.
  static {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", ""
    };
    String[] decoded = new String[encoded.length];
    // Index n of the decoded table matches index n of the encoded table, and each character is
    // decoded on its own.
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        // The mask repeats every five characters, chosen by the character's position within its
        // string.
        switch (i % 5) {
          case 0:
            mask = 12;
            break;
          case 1:
            mask = 86;
            break;
          case 2:
            mask = 62;
            break;
          case 3:
            mask = 15;
            break;
          default:
            mask = 118;
            break;
        }
        chars[i] = (char) (chars[i] ^ mask);
      }
      // Interning lets equal key names share one String instance.
      decoded[n] = new String(chars).intern();
    }
    strings = decoded;
  }

  /**
   * Clears the session written by saveSession. Removing the device-token key makes getDeviceToken
   * return null again, and the zero sync time and empty alias make isSessionValid return false.
   */
  public static void resetAll() {
    storeLastSyncTime(Long.valueOf(0L));
    setCachedAppKey("");
    setAlias("");
    setAccount("");
    remove(strings[16]);
  }

  /**
   * The AppResources field is used as a lazy cache. An empty value counts as not loaded, so an
   * empty stored key is read from prefs again on every call.
   */
  public static String getCachedAppKey() {
    String str = AppResources.cachedAppKey;
    if (StringUtils.isEmpty(str)) {
      str = PrefsHelper.getString(AppResources.appContext, strings[69], "");
      AppResources.cachedAppKey = str;
    }
    return str;
  }

  public static String getAlias() {
    return PrefsHelper.getString(AppResources.appContext, strings[72], "");
  }

  /**
   * Returns null, not an empty string, when no token was saved or after resetAll.
   */
  public static String getDeviceToken() {
    return getString(strings[16], null);
  }

  public static String getAccount() {
    return PrefsHelper.getString(AppResources.appContext, strings[78], "");
  }

  public static String getChannel() {
    return PrefsHelper.getString(AppResources.appContext, strings[36], "");
  }

  public static String getAppId() {
    return getString(strings[74], null);
  }

  /**
   * Returns true only when the user name, password and verify-code keys are all empty. A single
   * non-empty value makes it false.
   */
  public static boolean isCleared() {
    String str1 = getString(strings[23], "");
    String str2 = getString(strings[24], "");
    String str3 = getString(strings[57], "");
    if ((!str1.isEmpty()) || (!str2.isEmpty()) || (!str3.isEmpty()))
      return false;
    Logger2.info();
    return true;
  }

  public static String getUserName() {
    return getString(strings[23], "");
  }

  public static String getSecret() {
    return getString(strings[28], "");
  }

  public static void markTimestamp() {
    putLong(strings[6], System.currentTimeMillis());
  }

  /**
   * This interval is kept in milliseconds, and a missing, zero or negative value falls back to one
   * hour (3600000 ms).
   */
  private static long getDefaultInterval() {
    long l = PrefsHelper.getLong(AppResources.appContext, strings[35], 3600000L);
    if (l <= 0L)
      l = 3600000L;
    return l;
  }

  public static void setCount(int paramInt) {
    putInt(strings[11], paramInt);
  }

  /**
   * Saves the server's time together with the local time at that moment, so getServerTime can
   * later apply the difference as an offset.
   */
  public static void markServerTime(long paramLong) {
    putLong(strings[38], paramLong);
    putLong(strings[37], System.currentTimeMillis());
  }

  /**
   * The account is written only when non-empty, so an empty or null argument keeps the account
   * stored before. The token goes through the inherited store, the other values through
   * PrefsHelper.
   */
  public static void saveSession(long paramLong, String paramString1, String paramString2, String paramString3, String paramString4) {
    storeLastSyncTime(Long.valueOf(paramLong));
    setCachedAppKey(paramString1);
    setAlias(paramString2);
    if (!StringUtils.isEmpty(paramString3))
      setAccount(paramString3);
    putString(strings[16], paramString4);
  }

  public static void setRetryLimit(Context paramContext, int paramInt) {
    PrefsHelper.putInt(paramContext, strings[40], paramInt);
  }

  /**
   * Only slots 0, 1 and 2 are accepted; other indices are dropped silently. The key is the base
   * name plus the index, and the value is stored encrypted.
   */
  public static void setIndexedValue(Context paramContext, int paramInt, String paramString) {
    if ((paramInt < 0) || (paramInt >= 3))
      return;
    StringBuilder localStringBuilder = new StringBuilder().append(strings[12]).append(paramInt);
    setEncryptedValue(paramContext, localStringBuilder.toString(), paramString);
  }

  /**
   * The argument is in seconds and is saved in milliseconds. For example, 120 is stored as 120000.
   * A zero or negative argument rewrites the current interval, or one hour if none is valid.
   */
  public static void setIntervalSeconds(Context paramContext, long paramLong) {
    if (paramLong > 0L)
      paramLong *= 1000L;
    else
      paramLong = getDefaultInterval();
    PrefsHelper.putLong(paramContext, strings[35], paramLong);
  }

  /**
   * The enum's name is stored, and getConnectionType parses it back.
   */
  public static void setConnectionType(Context paramContext, ConnectionType paramConnectionType) {
    PrefsHelper.putString(paramContext, strings[7], paramConnectionType.name());
  }

  public static void setRegion(Context paramContext, String paramString) {
    PrefsHelper.putString(paramContext, strings[2], paramString);
  }

  public static void setPrefixedValue(Context paramContext, String paramString1, String paramString2) {
    StringBuilder localStringBuilder = new StringBuilder().append(strings[75]).append(paramString1);
    PrefsHelper.putString(paramContext, localStringBuilder.toString(), paramString2);
  }

  public static void setFeatureEnabled(Context paramContext, boolean paramBoolean) {
    PrefsHelper.putBoolean(paramContext, strings[20], paramBoolean);
  }

  /**
   * Writes both the in-memory cache and prefs, so getLastSyncTime sees the new value without
   * reading storage.
   */
  private static void storeLastSyncTime(Long paramLong) {
    AppResources.lastSyncTime = paramLong;
    PrefsHelper.putLong(AppResources.appContext, strings[1], paramLong.longValue());
  }

  public static void setPrimaryTag(String paramString) {
    putString(strings[8], paramString);
  }

  /**
   * Returns true at most once per 24 hours (86400000 ms) and restarts the window when it does. The
   * first call after install has a stored time of 0, so it returns true.
   */
  public static boolean checkDailyWindow() {
    long l1 = getLong(strings[61], 0L);
    long l2 = System.currentTimeMillis();
    if (l2 - l1 > 86400000L) {
      putLong(strings[61], l2);
      return true;
    }
    return false;
  }

  /**
   * A rate limit whose interval comes from the key setHeartbeatSeconds writes. It defaults to 15
   * minutes (900000 ms), and a value of zero or less also falls back to it.
   */
  public static boolean shouldRetryCheck(Context paramContext) {
    long l1 = getLong(strings[70], 0L);
    long l2 = System.currentTimeMillis();
    long l3 = PrefsHelper.getLong(paramContext, strings[33], 900000L);
    if (l3 <= 0L)
      l3 = 900000L;
    // The first call only records the current time and returns false, so the earliest true comes
    // one full interval later.
    if ((l1 > 0L) != true) {
      putLong(strings[70], l2);
      return false;
    }
    // Once the interval has passed, the time is recorded again and true is returned. Inside the
    // interval nothing is written.
    if ((l2 - l1 < l3) != true) {
      putLong(strings[70], l2);
      return true;
    }
    return false;
  }

  /**
   * Both values must match the stored user name and password exactly; case counts.
   */
  public static boolean matchesCredentials(String paramString1, String paramString2) {
    String str1 = getString(strings[23], "");
    String str2 = getString(strings[24], "");
    if ((paramString1.equals(str1) != true) || (paramString2.equals(str2) != true)) {
      Logger2.info();
      return false;
    }
    Logger2.info();
    return true;
  }

  /**
   * Defaults to DEFAULT when nothing is stored. A stored string that names no constant makes
   * valueOf throw IllegalArgumentException.
   */
  public static ConnectionType getConnectionType(Context paramContext) {
    return ConnectionType.valueOf(PrefsHelper.getString(paramContext, strings[7], ConnectionType.DEFAULT.name()));
  }

  public static void setVersionCode(int paramInt) {
    PrefsHelper.putInt(AppResources.appContext, strings[76], paramInt);
  }

  public static void setSocketTimeout(long paramLong) {
    putLong(strings[30], paramLong);
  }

  public static void setBadgeCount(Context paramContext, int paramInt) {
    PrefsHelper.putInt(paramContext, strings[41], paramInt);
  }

  /**
   * Accepts seconds in the range 1 up to the current default interval in seconds and stores them
   * as milliseconds. With the one-hour default, 600 is stored as 600000, while 0 or 4000 only logs
   * a warning and stores nothing.
   */
  public static void setHeartbeatSeconds(Context paramContext, long paramLong) {
    if ((paramLong <= 0L) != true) {
      long l = getDefaultInterval() / 1000L;
      int i = 0;
      if (paramLong > l)
        i = 1;
      if (i != 0) {
      } else {
        PrefsHelper.putLong(paramContext, strings[33], 1000L * paramLong);
        return;
      }
    }
    Logger2.warn();
  }

  public static void setDeviceCode(Context paramContext, String paramString) {
    PrefsHelper.putString(paramContext, strings[14], paramString);
  }

  public static void setPushEnabled(Context paramContext, boolean paramBoolean) {
    PrefsHelper.putBoolean(paramContext, strings[26], paramBoolean);
  }

  /**
   * Uses the same timestamp key as markHeartbeat. True when more than the default interval has
   * passed since then, and the timestamp is reset in that case.
   */
  public static boolean isHeartbeatDue() {
    long l1 = getLong(strings[27], 0L);
    long l2 = System.currentTimeMillis();
    long l3 = getDefaultInterval();
    if (l2 - l1 > l3) {
      putLong(strings[27], l2);
      return true;
    }
    return false;
  }

  /**
   * A null argument returns true without storing anything. The comparison ignores case, so with
   * "abc" stored, passing "ABC" returns false and writes nothing.
   */
  public static boolean updateIfChanged(String paramString) {
    if (paramString == null)
      return true;
    String str = getString(strings[10], null);
    if (paramString.equalsIgnoreCase(str))
      return false;
    putString(strings[10], paramString);
    return true;
  }

  /**
   * Compares the first argument with the stored password, not the user name. If either the given
   * or the stored verify code is empty, only that password comparison decides the result.
   */
  public static boolean verifyCredentialsLoose(String paramString1, String paramString2) {
    String str1 = getString(strings[24], "");
    String str2 = getString(strings[57], "");
    if ((StringUtils.isEmpty(paramString2)) || (StringUtils.isEmpty(str2)))
      return paramString1.equals(str1);
    if ((paramString1.equals(str1) != true) || (paramString2.equals(str2) != true)) {
      Logger2.info();
      return false;
    }
    Logger2.info();
    return true;
  }

  public static void markHeartbeat() {
    putLong(strings[27], System.currentTimeMillis());
  }

  /**
   * Defaults to 5 when unset, the same default restoreFromPrefs uses.
   */
  public static int getRetryLimit(Context paramContext) {
    int i = PrefsHelper.getInt(paramContext, strings[40], 5);
    StringBuilder localStringBuilder = new StringBuilder().append(strings[77]).append(i);
    Logger2.verbose();
    return i;
  }

  public static void setStatusCode(Context paramContext, int paramInt) {
    PrefsHelper.putInt(paramContext, strings[22], paramInt);
  }

  public static void setTagValue(Context paramContext, String paramString) {
    saveString(paramContext, strings[25], paramString);
  }

  public static void setAutoEnabled(Context paramContext, boolean paramBoolean) {
    PrefsHelper.putBoolean(paramContext, strings[0], paramBoolean);
  }

  public static void setDomain(String paramString) {
    putString(strings[31], paramString);
  }

  public static void setTimeoutMs(int paramInt) {
    putInt(strings[48], paramInt);
  }

  /**
   * The one-hour counterpart of checkDailyWindow. It shares its key with markHourlyCheck, which
   * restarts the window without testing it.
   */
  public static boolean checkHourlyWindow() {
    long l1 = getLong(strings[71], 0L);
    long l2 = System.currentTimeMillis();
    if (l2 - l1 > 3600000L) {
      putLong(strings[71], l2);
      return true;
    }
    return false;
  }

  public static int getBadgeCount(Context paramContext) {
    return PrefsHelper.getInt(paramContext, strings[41], 0);
  }

  /**
   * Out-of-range indices and missing or empty slots both return the same fallback name from the
   * key table.
   */
  public static String getIndexedValue(Context paramContext, int paramInt) {
    if ((paramInt < 0) || (paramInt >= 3))
      return strings[13];
    StringBuilder localStringBuilder = new StringBuilder().append(strings[12]).append(paramInt);
    return getValueOrDefault(paramContext, localStringBuilder.toString(), strings[13]);
  }

  public static void setUserTag(Context paramContext, String paramString) {
    saveString(paramContext, strings[45], paramString);
  }

  /**
   * The value is encrypted before storing, so it has to be read back through getValueOrDefault.
   */
  private static void setEncryptedValue(Context paramContext, String paramString1, String paramString2) {
    PrefsHelper.putString(paramContext, paramString1, encrypt(paramString2));
  }

  public static void setNotificationEnabled(Context paramContext, boolean paramBoolean) {
    PrefsHelper.putBoolean(paramContext, strings[34], paramBoolean);
  }

  public static void setAppTag(String paramString) {
    PrefsHelper.putString(AppResources.appContext, strings[17], paramString);
  }

  public static void markHourlyCheck() {
    putLong(strings[71], System.currentTimeMillis());
  }

  public static String getRegion(Context paramContext) {
    return PrefsHelper.getString(paramContext, strings[2], "");
  }

  public static String getPrefixedValue(Context paramContext, String paramString) {
    StringBuilder localStringBuilder = new StringBuilder().append(strings[75]).append(paramString);
    return PrefsHelper.getString(paramContext, localStringBuilder.toString(), "");
  }

  /**
   * An empty or missing raw value returns the fallback directly. Otherwise the stored text is
   * decrypted, and the fallback is passed on to decrypt.
   */
  private static String getValueOrDefault(Context paramContext, String paramString1, String paramString2) {
    String str = PrefsHelper.getString(paramContext, paramString1, "");
    if (!StringUtils.isEmpty(str))
      paramString2 = decrypt(str, paramString2);
    return paramString2;
  }

  public static void setDebugEnabled(Context paramContext, boolean paramBoolean) {
    PrefsHelper.putBoolean(paramContext, strings[5], paramBoolean);
  }

  public static void setExtraTag(String paramString) {
    putString(strings[81], paramString);
  }

  /**
   * Synchronized so that two threads racing on the same window cannot both see it as expired and
   * both get true. getLastRefresh reads the same timestamp.
   */
  public static synchronized boolean checkDailyRefresh() {
    long l1 = getLong(strings[21], 0L);
    long l2 = System.currentTimeMillis();
    if (l2 - l1 > 86400000L) {
      putLong(strings[21], l2);
      return true;
    }
    return false;
  }

  public static String getDeviceCode(Context paramContext) {
    return PrefsHelper.getString(paramContext, strings[14], "");
  }

  public static void setDeviceMark(Context paramContext, String paramString) {
    setEncryptedValue(paramContext, strings[9], paramString);
  }

  public static void setAlternateId(String paramString) {
    putString(strings[18], paramString);
  }

  public static long getLastRefresh() {
    return getLong(strings[21], 0L);
  }

  public static void setEncryptedAlias(Context paramContext, String paramString) {
    setEncryptedValue(paramContext, strings[79], paramString);
  }

  public static void setAccount(String paramString) {
    PrefsHelper.putString(AppResources.appContext, strings[78], paramString);
  }

  public static boolean isPushEnabled(Context paramContext) {
    return PrefsHelper.getBoolean(paramContext, strings[26], true);
  }

  public static String getPrimaryTag() {
    return getString(strings[8], null);
  }

  public static String getTagValue(Context paramContext) {
    return loadString(paramContext, strings[25], "");
  }

  public static void setEncryptedToken(Context paramContext, String paramString) {
    setEncryptedValue(paramContext, strings[68], paramString);
  }

  public static void setChannel(String paramString) {
    PrefsHelper.putString(AppResources.appContext, strings[36], paramString);
  }

  public static int getCount() {
    return getInt(strings[11], 0);
  }

  public static String getUserTag(Context paramContext) {
    return loadString(paramContext, strings[45], "");
  }

  /**
   * The key name comes from PackageUtil2, with a fixed fallback from the table when that is empty.
   * getPackageKey uses the same fallback, so values written here can be read back there.
   */
  public static void setEncryptedPackage(Context paramContext, String paramString) {
    String str = PackageUtil2.getKeyName(paramContext);
    if (StringUtils.isEmpty(str))
      str = strings[19];
    setEncryptedValue(paramContext, str, paramString);
  }

  public static void setAppId(String paramString) {
    putString(strings[74], paramString);
  }

  public static void setUserName(String paramString) {
    putString(strings[23], paramString);
  }

  /**
   * True once more than three minutes (180000 ms) have passed since markSync. Unlike the window
   * checks, it never updates the timestamp itself.
   */
  public static boolean isSyncDue() {
    long l1 = getLong(strings[3], 0L);
    long l2 = System.currentTimeMillis();
    return l2 - l1 > 180000L;
  }

  public static boolean isAutoEnabled(Context paramContext) {
    return PrefsHelper.getBoolean(paramContext, strings[0], true);
  }

  public static void markSync() {
    putLong(strings[3], System.currentTimeMillis());
  }

  public static void setPassword(String paramString) {
    putString(strings[24], paramString);
  }

  public static boolean isNotificationEnabled(Context paramContext) {
    return PrefsHelper.getBoolean(paramContext, strings[34], false);
  }

  public static int getVersionCode() {
    return PrefsHelper.getInt(AppResources.appContext, strings[76], 0);
  }

  public static String getDeviceMark(Context paramContext) {
    return getValueOrDefault(paramContext, strings[9], strings[80]);
  }

  public static void setVerifyCode(String paramString) {
    putString(strings[57], paramString);
  }

  /**
   * Adds the offset saved by markServerTime to the current local time and returns seconds. For
   * example, server 1000000 ms marked at local 400000 ms gives an offset of 600000, so at local
   * 500000 ms it returns 1100.
   */
  public static long getServerTime() {
    long l1 = getLong(strings[37], 0L);
    long l2 = getLong(strings[38], 0L);
    return (System.currentTimeMillis() + (l2 - l1)) / 1000L;
  }

  public static String getEncryptedAlias(Context paramContext) {
    return getValueOrDefault(paramContext, strings[79], "");
  }

  public static void setSecret(String paramString) {
    putString(strings[28], paramString);
  }

  /**
   * The random odd seed matters only when no counter is stored yet. Each call reads the counter,
   * reduces it modulo 32767, stores that plus 2 and returns it, so a seed of 100 becomes 101 and
   * the calls return 103, then 105, and so on.
   */
  public static synchronized long nextSequenceNumber() {
    long l = Math.abs(new Random().nextInt(32767));
    if (l % 2L == 0L)
      ++l;
    // The modulo wraps the counter. A stored 32767 becomes 0, so that call returns 2.
    l = getLong(strings[73], l) % 32767L;
    putLong(strings[73], l + 2L);
    return l + 2L;
  }

  public static String getEncryptedToken(Context paramContext) {
    return getValueOrDefault(paramContext, strings[68], strings[82]);
  }

  /**
   * Returns an empty string when nothing is stored under the package-derived key.
   * shouldRefreshNetwork treats that empty result as a reason to refresh.
   */
  public static String getPackageKey(Context paramContext) {
    String str = PackageUtil2.getKeyName(paramContext);
    if (StringUtils.isEmpty(str))
      str = strings[19];
    return getValueOrDefault(paramContext, str, "");
  }

  public static boolean isFlagEnabled() {
    return PrefsHelper.getBoolean(AppResources.appContext, strings[29], false);
  }

  public static int getPollInterval() {
    return getInt(strings[15], 290);
  }

  /**
   * Private because it must update the AppResources cache and prefs together. Callers reach it
   * through saveSession and resetAll.
   */
  private static void setCachedAppKey(String paramString) {
    AppResources.cachedAppKey = paramString;
    PrefsHelper.putString(AppResources.appContext, strings[69], paramString);
  }

  /**
   * Devices whose uppercased info string starts with the excluded prefix never refresh. Otherwise
   * a refresh is due only when the debug flag from setDebugEnabled is set or no package key is
   * stored, and more than an hour has passed since markTimestamp.
   */
  public static boolean shouldRefreshNetwork(Context paramContext) {
    String str = AppInfo.getDeviceInfo(paramContext).toUpperCase();
    if (!str.startsWith(strings[4])) {
      if ((PrefsHelper.getBoolean(paramContext, strings[5], false)) || (StringUtils.isEmpty(getPackageKey(paramContext)))) {
        long l1 = getLong(strings[6], 0L);
        long l2 = System.currentTimeMillis();
        return l2 - l1 > 3600000L;
      }
      return false;
    }
    return false;
  }

  public static void resetPollInterval() {
    putInt(strings[15], 290);
  }

  /**
   * Calls initialize first, so the inherited store is ready before any save call. Values missing
   * in the source file come in as empty strings or zero, which overwrites what was stored here
   * before.
   */
  public static void restoreFromPrefs(Context paramContext) {
    initialize(paramContext);
    // Mode 0 is Context.MODE_PRIVATE.
    SharedPreferences prefs = paramContext.getSharedPreferences(strings[67], 0);
    int connType = prefs.getInt(strings[52], 0);
    // Only the stored value 1 maps to ALTERNATE; 0, a missing value or any other number gives
    // DEFAULT.
    saveString(paramContext, strings[7], connType == 1 ? ConnectionType.ALTERNATE.name() : ConnectionType.DEFAULT.name());
    saveString(paramContext, strings[65], prefs.getString(strings[44], ""));
    saveString(paramContext, strings[23], prefs.getString(strings[50], ""));
    saveString(paramContext, strings[24], prefs.getString(strings[39], ""));
    saveString(paramContext, strings[57], prefs.getString(strings[49], ""));
    saveString(paramContext, strings[10], prefs.getString(strings[42], ""));
    saveString(paramContext, strings[18], prefs.getString(strings[60], ""));
    saveString(paramContext, strings[31], prefs.getString(strings[47], ""));
    saveString(paramContext, strings[17], prefs.getString(strings[46], ""));
    saveString(paramContext, strings[8], prefs.getString(strings[66], ""));
    // These two keys, like the server-time and badge keys below, have the same name in both files.
    saveString(paramContext, strings[25], prefs.getString(strings[25], ""));
    saveString(paramContext, strings[45], prefs.getString(strings[45], ""));
    int domainCode = prefs.getInt(strings[43], 0);
    saveInt(paramContext, strings[48], domainCode);
    int cnt = prefs.getInt(strings[63], 0);
    saveInt(paramContext, strings[11], cnt);
    long at = prefs.getLong(strings[54], 0L);
    saveLong(paramContext, strings[37], at);
    at = prefs.getLong(strings[62], 0L);
    saveLong(paramContext, strings[61], at);
    at = prefs.getLong(strings[38], 0L);
    saveLong(paramContext, strings[38], at);
    at = prefs.getLong(strings[53], 0L);
    saveLong(paramContext, strings[27], at);
    // Alias, channel and account go through the PrefsHelper setters, so later reads through
    // getAlias, getChannel and getAccount see them.
    setAlias(prefs.getString(strings[55], ""));
    setChannel(prefs.getString(strings[59], ""));
    setAccount(prefs.getString(strings[56], ""));
    String reg = prefs.getString(strings[51], "");
    PrefsHelper.putString(paramContext, strings[2], reg);
    reg = prefs.getString(strings[64], "");
    PrefsHelper.putString(paramContext, strings[14], reg);
    // The value from this source key is copied to the key getRetryLimit reads, with the same
    // default of 5 when it is absent.
    int badge = prefs.getInt(strings[58], 5);
    PrefsHelper.putInt(paramContext, strings[40], badge);
    badge = prefs.getInt(strings[41], 0);
    PrefsHelper.putInt(paramContext, strings[41], badge);
  }

  private static void setAlias(String paramString) {
    PrefsHelper.putString(AppResources.appContext, strings[72], paramString);
  }

  /**
   * isDailyPoll recognizes exactly 86400. resetPollInterval restores 290, which is also the
   * default when nothing is stored.
   */
  public static void setDailyPollInterval() {
    putInt(strings[15], 86400);
  }

  public static boolean isDailyPoll() {
    return getPollInterval() == 86400;
  }

  public static String getDomain() {
    return getString(strings[31], strings[32]);
  }

  public static int getTimeoutMs() {
    return getInt(strings[48], 7000);
  }

  public static String getAppTag() {
    return PrefsHelper.getString(AppResources.appContext, strings[17], null);
  }

  public static String getAlternateId() {
    return getString(strings[18], null);
  }

  /**
   * -1 means no timeout was stored.
   */
  public static long getSocketTimeout() {
    return getLong(strings[30], -1L);
  }

  /**
   * A value of 0 counts as not loaded, so a stored zero causes a prefs read on every call.
   */
  public static long getLastSyncTime() {
    long l = AppResources.lastSyncTime;
    if (l == 0L) {
      l = PrefsHelper.getLong(AppResources.appContext, strings[1], 0L);
      AppResources.lastSyncTime = l;
    }
    return l;
  }

  /**
   * Requires both a positive last sync time and a non-empty alias. saveSession with a positive
   * time and an alias makes this true, and resetAll makes it false.
   */
  public static boolean isSessionValid() {
    long l = getLastSyncTime();
    String str = getAlias();
    return (l > 0L) && (false == StringUtils.isEmpty(str));
  }
}
