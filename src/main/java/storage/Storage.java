/*
 * Reads per-user strings from the SharedPreferences it is given, using the user id itself as the
 * key. load returns null for a user with nothing stored.
 */
package storage;

import android.content.SharedPreferences;

import model.CoreRequest;

/**
 * 按用户 id 保存的数据
 */
public class Storage {
    private final SharedPreferences preferences;

    Storage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String load(CoreRequest request) {
        return preferences.getString(request.userId, null);
    }

    public boolean contains(String userId) {
        return preferences.contains(userId);
    }
}
