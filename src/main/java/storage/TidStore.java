/*
 * Process-wide singleton around one private SharedPreferences file that holds tid values.
 * getInstance keeps the application context rather than the caller's, so a passed Activity is not
 * held. save writes asynchronously through apply.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * tid 存储
 */
public class TidStore {
    private static TidStore instance;
    private final SharedPreferences preferences;

    private TidStore(Context context) {
        preferences = context.getSharedPreferences("aw_tid", Context.MODE_PRIVATE);
    }

    public static synchronized TidStore getInstance(Context context) {
        if (instance == null) {
            instance = new TidStore(context.getApplicationContext());
        }
        return instance;
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
