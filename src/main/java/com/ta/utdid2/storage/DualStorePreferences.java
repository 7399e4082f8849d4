/*
 * Keeps one set of string settings mirrored between the app's private SharedPreferences and a
 * KeyValueStore kept in a directory on external storage. The constructor opens both sides,
 * compares the "t2" timestamp each side holds and copies one whole side over the other. put
 * buffers a write into an editor for each side, commit2 flushes both editors and reloads them, and
 * get reads the preferences first and falls back to the store. syncIfNeeded runs before every put
 * and get and calls commit2 when the store reports it is not valid. Writes reach neither side
 * until commit2 runs.
 */
package com.ta.utdid2.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.util.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public final class DualStorePreferences {
	private String prefsName = "";
    private String dirName = "";
	private boolean dirty = false;
	/**
	 * Set from the storage state read in the constructor: "mounted" makes both flags true,
	 * "mounted_ro" sets only externalAvailable, and any other or empty state clears both.
	 */
	private boolean externalAvailable = false;
	/**
	 * Decides in put whether a store editor is created; it is not refreshed later, unlike the
	 * fresh state check in commit2.
	 */
	private boolean externalWritable = false;
	private SharedPreferences prefs = null;
	private KeyValueStore store = null;
    /**
     * Both editors are created lazily by put and kept across commits, so later puts keep filling
     * the same editor.
     */
    private SharedPreferences.Editor prefsEditor = null;
	private KeyValueStore.Editor storeWriter = null;
	private Context context = null;
	/**
	 * Set by externalStoreFor; commit2 reopens store from it to reload the store's contents.
	 */
	private DirStore externalStore = null;
    /**
     * Set true in the constructor. While it is true, commit2 adds no "t" stamp and copies the
     * preferences over a newly created store, and the constructor writes fresh stamps only when
     * neither side had one.
     */
    private boolean preferPrefs = false;

    /**
     * Returns an empty string if the call throws NullPointerException; callers treat an empty
     * state as storage unavailable.
     */
    private static String readExternalState() {
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException npe) {}
        return state;
    }

    /**
     * Builds "<external root>/<dir>" and creates any missing directories without checking the
     * mkdirs result. It stores the new DirStore in externalStore as well as returning it; when the
     * root is null it returns null and leaves externalStore unchanged.
     */
    private DirStore externalStoreFor(String dir) {
        File extDir = Environment.getExternalStorageDirectory();
        if (extDir != null) {
            File dirFile = new File(String.format("%s%s%s", extDir.getAbsolutePath(), File.separator, dir));
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            extDir = dirFile;
        } else {
            extDir = null;
        }
        if (extDir == null) {
            return null;
        } else {
            externalStore = new DirStore(extDir.getAbsolutePath());
            return externalStore;
        }
    }

    /**
     * Replaces the store's contents with the preferences' entries. The target is cleared first,
     * then String, Integer, Long, Float and Boolean values are copied by type and values of any
     * other type are dropped, so the target ends up a copy of those entries, "t2" stamp included.
     * Does nothing if either side or the editor is null.
     */
    private static void copyPrefsToStore(SharedPreferences prefs, KeyValueStore store) {
        if (prefs != null && store != null) {
            KeyValueStore.Editor writer = store.edit();
            if (writer != null) {
                writer.clear();
                Iterator it = prefs.getAll().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        writer.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        writer.putInt(key, ((Integer) value).intValue());
                    } else if (value instanceof Long) {
                        writer.putLong(key, ((Long) value).longValue());
                    } else if (value instanceof Float) {
                        writer.putFloat(key, ((Float) value).floatValue());
                    } else if (value instanceof Boolean) {
                        writer.putBoolean(key, ((Boolean) value).booleanValue());
                    }
                }
                writer.commit();
            }
        }
    }

    /**
     * Same copy in the other direction: clears the preferences, copies the store's entries of the
     * same five types, then commits synchronously.
     */
    private static void copyStoreToPrefs(KeyValueStore store, SharedPreferences prefs) {
        if (store != null && prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.clear();
                Iterator it = store.getAll().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        editor.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        editor.putInt(key, ((Integer) value).intValue());
                    } else if (value instanceof Long) {
                        editor.putLong(key, ((Long) value).longValue());
                    } else if (value instanceof Float) {
                        editor.putFloat(key, ((Float) value).floatValue());
                    } else if (value instanceof Boolean) {
                        editor.putBoolean(key, ((Boolean) value).booleanValue());
                    }
                }
                editor.commit();
            }
        }
    }

    /**
     * Returns false when no store is open. Otherwise it returns the store's isValid result, and
     * when that is false it first runs commit2, which flushes pending edits and reopens the store.
     */
    private boolean syncIfNeeded() {
        if (store == null) {
            return false;
        } else {
            boolean valid = store.isValid();
            if (!valid) {
                commit2();
            }
            return valid;
        }
    }

    /**
     * Opens both sides and reconciles them before any get or put; mode 0 opens the preferences as
     * private to the app.
     */
    public DualStorePreferences(Context mCtx, String dirName, String prefsName) {
        dirty = false;
        preferPrefs = true;
        this.prefsName = prefsName;
        this.dirName = dirName;
        long t1 = 0;
        long t2 = 0;
        context = mCtx;
        if (mCtx != null) {
            prefs = mCtx.getSharedPreferences(prefsName, 0);
            // t1 starts as the preferences' "t" value and is replaced by their "t2" value only if
            // the store opens.
            t1 = prefs.getLong("t", 0);
        }
        String storageState = readExternalState();
        if (!StringUtils.isEmpty(storageState)) {
            if (storageState.equals("mounted")) {
                externalWritable = true;
                externalAvailable = true;
            } else if (storageState.equals("mounted_ro")) {
                externalAvailable = true;
                externalWritable = false;
            } else {
                externalWritable = false;
                externalAvailable = false;
            }
        } else {
            externalWritable = false;
            externalAvailable = false;
        }
        // The store is opened only with a context and a non-empty directory name; otherwise store
        // stays null and every read and write uses the preferences alone.
        if (((externalAvailable || externalWritable) && mCtx != null) && !StringUtils.isEmpty(dirName)) {
            externalStore = externalStoreFor(dirName);
            if (externalStore != null) {
                // Any exception while opening or copying is swallowed. store is then left null or
                // only partly reconciled, and construction continues.
                try {
                    store = externalStore.openStore(prefsName);
                    // This "t" value is overwritten two lines later; the comparison below uses
                    // only the "t2" stamps of both sides.
                    t2 = store.getLong("t");
                    t1 = prefs.getLong("t2", 0);
                    t2 = store.getLong("t2");
                    // reconcile both stores by their "t2" timestamps
                    if (t1 < t2 && t1 > 0) {
                        // Each branch copies one whole side over the other, then reopens the
                        // target to reload it. For example, prefs 100 and store 200 copy the
                        // preferences over the store, prefs 300 and store 200 copy the store over
                        // the preferences, prefs 0 and store 200 copy the store over the
                        // preferences, and equal stamps, including both zero, copy the preferences
                        // over the store.
                        copyPrefsToStore(prefs, store);
                        store = externalStore.openStore(prefsName);
                    } else if (t1 > t2 && t2 > 0) {
                        copyStoreToPrefs(store, prefs);
                        prefs = mCtx.getSharedPreferences(prefsName, 0);
                    } else if (t1 == 0 && t2 > 0) {
                        copyStoreToPrefs(store, prefs);
                        prefs = mCtx.getSharedPreferences(prefsName, 0);
                    } else if (t2 == 0 && t1 > 0) {
                        copyPrefsToStore(prefs, store);
                        store = externalStore.openStore(prefsName);
                    } else if (t1 == t2) {
                        copyPrefsToStore(prefs, store);
                        store = externalStore.openStore(prefsName);
                    }
                } catch (Exception e) {
                }
            }
        }
        // t1 and t2 still hold the stamps read before any copy. With preferPrefs true, both sides
        // get the same current time only when both stamps were zero, so the next construction
        // takes the equal-stamp branch. If the store never opened, t1 is the preferences' "t"
        // value and t2 is zero.
        if (t1 != t2 || (t1 == 0 && t2 == 0)) {
            long now = System.currentTimeMillis();
            if (!preferPrefs || (preferPrefs && t1 == 0 && t2 == 0)) {
                if (prefs != null) {
                    SharedPreferences.Editor prefEditor = prefs.edit();
                    prefEditor.putLong("t2", now);
                    prefEditor.commit();
                }
                try {
                    if (store != null) {
                        KeyValueStore.Editor storeWriter = store.edit();
                        storeWriter.putLong("t2", now);
                        storeWriter.commit();
                    }
                } catch (Exception e3) {
                }
            }
        }
    }

    /**
     * Buffers a string into a pending editor for each side. Empty keys and the timestamp key "t"
     * are ignored.
     */
    public final void put(String key, String value) {
        if (!StringUtils.isEmpty(key) && !key.equals("t")) {
            if (prefsEditor == null && prefs != null) {
                prefsEditor = prefs.edit();
            }

            // A store editor is created only if storage was writable at construction and a store
            // is open.
            if (externalWritable) {
                if (storeWriter == null) {
                    if (store != null) {
                        storeWriter = store.edit();
                    }
                }
            }

            // Runs before this value is buffered, so a commit2 triggered here flushes earlier
            // pending edits, not this one.
            syncIfNeeded();
            if (prefsEditor != null) {
                prefsEditor.putString(key, value);
            }

            if (storeWriter != null) {
                storeWriter.putString(key, value);
            }
        }
    }

    /**
     * Flushes both pending editors and reloads both sides. It returns false if either commit
     * reports failure and true otherwise, including when the external side is skipped.
     */
    public final boolean commit2() {
        int committed = 1;
        long t1 = System.currentTimeMillis();
        if (prefsEditor != null) {
            if (!preferPrefs && prefs != null) {
                prefsEditor.putLong("t", t1);
            }
            if (!prefsEditor.commit()) {
                committed = 0;
            }
        }

        // The preferences are fetched again from the context so later gets see the committed
        // contents.
        if (prefs != null) {
            if (context != null) {
                prefs = context.getSharedPreferences(prefsName, 0);
            }
        }
        // The storage state is read again rather than reusing the constructor's flags, so storage
        // that was mounted after construction is picked up.
        String state = readExternalState();
        if (!StringUtils.isEmpty(state)) {
            if (state.equals("mounted")) {
                if (store != null) {
                    if (storeWriter != null && !storeWriter.commit()) {
                        committed = 0;
                    }
                } else {
                    // No store was opened earlier, so one is created now, filled by a whole copy
                    // and given a fresh editor. Because the preferences were committed above, the
                    // copy already includes this round's edits.
                    DirStore dirStore = externalStoreFor(dirName);
                    if (dirStore != null) {
                        store = dirStore.openStore(prefsName);
                        if (!preferPrefs) {
                            copyStoreToPrefs(store, prefs);
                        } else {
                            copyPrefsToStore(prefs, store);
                        }
                        storeWriter = store.edit();
                    }
                }
            }
            // && binds tighter than ||, so the store is reloaded when storage is mounted, or when
            // it is read-only and a store is open.
            if (state.equals("mounted") || state.equals("mounted_ro") && store != null) {
                try {
                    if (externalStore != null) {
                        store = externalStore.openStore(prefsName);
                    }
                } catch (Exception e) {
                }
            }
        }
        return committed != 0;
    }

    /**
     * Returns the preference value if it is non-empty, else the store's value, else an empty
     * string. An empty string saved in the preferences therefore falls through to the store. Only
     * committed values are seen, because reads go to the loaded preferences and store rather than
     * to the editors.
     */
    public final String get(String key) {
        syncIfNeeded();
        if (prefs != null) {
            String value = prefs.getString(key, "");
            if (!StringUtils.isEmpty(value)) {
                return value;
            }
        }

        if (store == null) {
            return "";
        } else {
            return store.getString(key, "");
        }
    }
}
