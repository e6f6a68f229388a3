/*
 * Stores at most one User under a single key of a private preferences file. It writes the user as
 * JSON and reads it back through Gson.
 */
package rendanix.palestro.com.rendanix.model.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import rendanix.palestro.com.rendanix.model.pojo.User;

/**
 * Keeps the signed-in user, as JSON, in the app's shared preferences.
 */
public class SharedPreferenceUser {
    private static final String PREFS_NAME = "user";
    private static final String CURRENT_USER = "current_user";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The kept user, or null when there is none. */
    public static User getFavorites(Context context) {
        String json = preferences(context).getString(CURRENT_USER, null);
        // A missing entry gives null rather than an empty User, which is how a caller can tell
        // that nobody is signed in.
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public static void updateFavorite(Context context, User user) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a read
        // right after sees the new user. A second call replaces the first user.
        preferences(context).edit().putString(CURRENT_USER, new Gson().toJson(user)).apply();
    }
}
