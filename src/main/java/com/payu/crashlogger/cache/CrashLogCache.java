/*
 * Stores a JSON array of crash logs as one string in private shared preferences, and hands it back
 * while emptying the slot. The nested Singleton holder builds one shared cache lazily, using
 * double-checked locking on the volatile instance field. The first caller's Context opens the
 * preferences, and contexts passed later are ignored. saveLogs overwrites the whole stored array
 * and takeLogs reads and blanks it; both lock on the cache, so a take cannot interleave with a
 * save.
 */
package com.payu.crashlogger.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public final class CrashLogCache {
  public static volatile CrashLogCache instance;

  public static final Singleton holder = new Singleton();

  // Never assigned by the constructor.
  public Context context;

  public SharedPreferences.Editor editor;

  public SharedPreferences preferences;

  public static final class Singleton {
    public final CrashLogCache getInstance(Context context) {
      CrashLogCache cache = instance;
      // Fast path without locking, once another thread has published the cache through the
      // volatile field.
      if (cache != null) return cache;
      synchronized (this) {
        // Re-read under the lock so that two threads racing past the first check build only one
        // cache.
        cache = instance;
        if (cache == null) {
          cache = new CrashLogCache(context);
          instance = cache;
        }
      }
      return cache;
    }
  }

  public CrashLogCache(Context context) {
    SharedPreferences prefs =
      context.getSharedPreferences("PAYU_CRASHLYTICS_APP_PREF", Context.MODE_PRIVATE);
    this.preferences = prefs;
    // One editor is created here and reused by every save and take.
    editor = prefs != null ? prefs.edit() : null;
  }

  public final void saveLogs(JSONArray logs) {
    synchronized (this) {
      String array = logs.toString();
      SharedPreferences.Editor editor = this.editor;
      if (editor != null) {
        // Replaces any earlier array rather than appending to it.
        editor.putString("KEY_PAYU_LOGS", array);
      }
      editor = this.editor;
      if (editor != null) {
        editor.commit();
      }
    }
  }

  // Returns the stored logs and clears them.
  public final JSONArray takeLogs() throws JSONException {
    synchronized (this) {
      JSONArray array = new JSONArray();
      String string = null;
      if (preferences != null) {
        string = preferences.getString("KEY_PAYU_LOGS", "");
      }
      // An empty stored string means nothing is saved, so an empty array is returned.
      if (string.length() == 0) string = null;
      if (string != null) array = new JSONArray(string);
      SharedPreferences.Editor editor = this.editor;
      if (editor != null) {
        // Blanked rather than removed, which the empty-string check above treats as no logs.
        editor.putString("KEY_PAYU_LOGS", "");
      }
      editor = this.editor;
      if (editor != null) {
        editor.commit();
      }
      return array;
    }
  }
}
