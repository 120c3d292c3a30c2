package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when the last heartbeats were sent: one for each SDK tag, and one for the whole app.
 * A heartbeat is due once a day; asking for one that is due records it as sent now.
 */
public class HeartbeatStorage {

    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final String GLOBAL_KEY = "fire-global";

    private final SharedPreferences mPreferences;

    private HeartbeatStorage(SharedPreferences preferences) {
        this.mPreferences = preferences;
    }

    public static HeartbeatStorage create(Context context) {
        return new HeartbeatStorage(context.getSharedPreferences("heartbeat_storage", Context.MODE_PRIVATE));
    }

    public synchronized boolean isSdkActive(String tag, long now) {
        return isDue(tag, now);
    }

    public synchronized boolean isGlobalActive(long now) {
        return isDue(GLOBAL_KEY, now);
    }

    private boolean isDue(String key, long now) {
        long last = mPreferences.getLong(key, -1);
        if (last != -1 && now - last < ONE_DAY_MILLIS) {
            return false;
        }
        mPreferences.edit().putLong(key, now).apply();
        return true;
    }
}
