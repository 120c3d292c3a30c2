package app.resources.ids;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Tells the rest of the app, by a local broadcast, that the user deleted content, so that lists
 * and screens showing it can drop it before the next synchronisation.
 */
public final class SyncNotifier {

    public static final String ACTION_CONTENT_DELETED = "com.zendelix.showcase.ACTION_CONTENT_DELETED";
    public static final String EXTRA_IDS = "ids";

    private static SyncNotifier instance;

    private final Context context;

    private SyncNotifier(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SyncNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new SyncNotifier(context);
        }
        return instance;
    }

    public void notifyDeleted(String id) {
        notifyDeleted(Collections.singletonList(id));
    }

    public void notifyDeleted(Collection<String> ids) {
        if (ids.isEmpty()) {
            return;
        }
        Intent intent = new Intent(ACTION_CONTENT_DELETED).putStringArrayListExtra(EXTRA_IDS, new ArrayList<>(ids));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
