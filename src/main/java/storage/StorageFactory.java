/*
 * Builds a Storage over a private SharedPreferences file named after the offerId, so each offer
 * gets its own file.
 */
package storage;

import android.content.Context;

/**
 * 按 offerId 创建存储
 */
public class StorageFactory {
    public static Storage create(Context context, String offerId) {
        return new Storage(context.getSharedPreferences("aw_storage_" + offerId, Context.MODE_PRIVATE));
    }
}
