package com.landelia.app.sessions;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's data (id, token, name, plan fields...) kept in shared preferences. Screens
 * write through the public editor and commit; a key that was never written reads as "".
 */
public class SessionManager {

    public static final String PREFS_NAME = "landelia_session";

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void clearSession() {
        editor.clear();
        editor.commit();
    }
}
