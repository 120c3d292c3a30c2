package com.zendelix.sdk.api.sync;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.PatternMatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.api.ResultRequest;
import com.zendelix.sdk.api.sync.engine.SyncError;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.sdk.objects.ooi.verbose.Document;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * The signed-in user's content of one kind, kept on the device and synchronised with the server by
 * the {@link RepositoryManager}. Every change is announced as a local broadcast ({@link Broadcast}),
 * so that the app's loaders reload.
 *
 * <p>Writes are requests that do nothing until they run; a write that has nothing to do is null.
 */
public abstract class Repository<T> {

    /**
     * The kinds of repositories; foreign ones hold other users' content that the signed-in user may
     * edit.
     */
    public enum Type {
        TOURS("tours"),
        TRACKS("tracks"),
        POIS("pois"),
        GASTRONOMIES("gastronomies"),
        FACILITIES("facilities"),
        COMMENTS("comments"),
        CONDITIONS("conditions"),
        TASKS("tasks"),
        IMAGES("images"),
        BASKETS("baskets"),
        MY_MAP("myMap"),
        STARRED_BASKETS("starredBaskets"),
        CHALLENGES("challenges"),
        SOCIAL_GROUPS("socialGroups"),
        TEAM_ACTIVITIES("teamActivities"),
        SOCIAL_FOLLOWING("socialFollowing"),
        SOCIAL_FOLLOWERS("socialFollowers"),
        SOCIAL_BLOCKING("socialBlocking"),
        SOCIAL_BLOCKERS("socialBlockers"),
        USER_PROFILE("userProfile"),
        BUDDY_BEACON("buddyBeacon"),
        CONTENT_REACH("contentReach"),
        PURCHASES("purchases"),
        OFFLINE("offline"),
        OFFLINE_MAPS("offlineMaps"),
        FOREIGN_TOURS("foreignTours"),
        FOREIGN_TRACKS("foreignTracks"),
        FOREIGN_POIS("foreignPois"),
        FOREIGN_GASTRONOMIES("foreignGastronomies"),
        FOREIGN_FACILITIES("foreignFacilities"),
        FOREIGN_CONDITIONS("foreignConditions"),
        FOREIGN_BASKETS("foreignBaskets"),
        FOREIGN_IMAGES("foreignImages");

        private final String mRawValue;

        Type(String rawValue) {
            this.mRawValue = rawValue;
        }

        public String getRawValue() {
            return mRawValue;
        }

        /**
         * The repository whose content is the list of this id (the starred lists are the list
         * "starredBaskets"); null for any other id.
         */
        public static Type fromId(String id) {
            for (Type type : values()) {
                if (type.mRawValue.equals(id)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * The local broadcasts of changes: one action each for created, updated and deleted objects, with
     * the data {@code oa-sync://<repository type>/<object id>}. A filter for an id matches that
     * object's changes; one for "*" every change of the repository type.
     */
    public static final class Broadcast {

        public static final String ACTION_CREATED = "com.zendelix.sdk.api.sync.ACTION_OBJECT_CREATED";
        public static final String ACTION_UPDATED = "com.zendelix.sdk.api.sync.ACTION_OBJECT_UPDATED";
        public static final String ACTION_DELETED = "com.zendelix.sdk.api.sync.ACTION_OBJECT_DELETED";
        public static final String ACTION_SYNC_MANAGER_RESET = "com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET";
        public static final String ACTION_SYNC_MANAGER_SAFE_RESET = "com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET";
        public static final String EXTRA_TYPE = "repository_type";
        public static final String EXTRA_ID = "object_id";
        public static final String ANY_ID = "*";

        private static final String SCHEME = "oa-sync";

        private Broadcast() {
        }

        public static IntentFilter createCreateIntentFilterFor(Type type, String id) {
            return filter(ACTION_CREATED, type, id);
        }

        public static IntentFilter createUpdateIntentFilterFor(Type type, String id) {
            return filter(ACTION_UPDATED, type, id);
        }

        public static IntentFilter createDeleteIntentFilterFor(Type type, String id) {
            return filter(ACTION_DELETED, type, id);
        }

        public static void sendCreated(Context context, Type type, String id) {
            send(context, ACTION_CREATED, type, id);
        }

        public static void sendUpdated(Context context, Type type, String id) {
            send(context, ACTION_UPDATED, type, id);
        }

        public static void sendDeleted(Context context, Type type, String id) {
            send(context, ACTION_DELETED, type, id);
        }

        private static IntentFilter filter(String action, Type type, String id) {
            IntentFilter filter = new IntentFilter(action);
            filter.addDataScheme(SCHEME);
            filter.addDataAuthority(type.getRawValue(), null);
            if (!ANY_ID.equals(id)) {
                filter.addDataPath("/" + id, PatternMatcher.PATTERN_LITERAL);
            }
            return filter;
        }

        private static void send(Context context, String action, Type type, String id) {
            Uri data = new Uri.Builder().scheme(SCHEME).authority(type.getRawValue()).appendPath(id).build();
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent(action, data).putExtra(EXTRA_TYPE, type.name()).putExtra(EXTRA_ID, id));
        }
    }

    final RepositoryManager manager;
    private final Type mType;

    Repository(RepositoryManager manager, Type type) {
        this.manager = manager;
        this.mType = type;
    }

    public Type getType() {
        return mType;
    }

    /**
     * The object of that id (local or server id), or null when this repository doesn't hold it.
     */
    public final BaseRequest<T> load(String id) {
        return loadRequest(id);
    }

    public boolean hasId(String id) {
        return false;
    }

    /**
     * A new object, not stored yet, filled from the arguments.
     */
    public T newItem(Bundle args) {
        throw new UnsupportedOperationException(mType + " makes no new objects");
    }

    public final BaseRequest<T> create(T item) {
        return createRequest(item);
    }

    /**
     * Null when the stored object is the same as the one given, or when there is none.
     */
    public final BaseRequest<T> update(T item) {
        return updateRequest(item);
    }

    /**
     * Updates the object; the request answers null when it is not stored.
     */
    public BaseRequest<T> tryUpdate(T item) {
        BaseRequest<T> update = update(item);
        return update != null ? update : new ResultRequest<>(null);
    }

    public final BaseRequest<T> delete(T item) {
        return deleteRequest(item);
    }

    /**
     * Marks the objects deleted; {@link #restoreByIds} undoes that while they are not synchronised
     * yet. The request answers how many objects it changed.
     */
    public BaseRequest<Integer> deleteByIds(Collection<String> ids) {
        return new ResultRequest<>(0);
    }

    public BaseRequest<Integer> restoreByIds(Collection<String> ids) {
        return new ResultRequest<>(0);
    }

    /**
     * A new document for the object of that id, from a local file; null where this repository's
     * objects hold no documents.
     */
    public Document newDocument(String uri, String parentId) {
        return null;
    }

    /**
     * Stores the document with the server; null where this repository's objects hold no documents.
     */
    public BaseRequest<Document> createDocument(Document document) {
        return null;
    }

    // The writes' requests, made by each kind of repository; null where there is nothing to do.

    protected BaseRequest<T> loadRequest(String id) {
        return null;
    }

    protected BaseRequest<T> createRequest(T item) {
        return null;
    }

    protected BaseRequest<T> updateRequest(T item) {
        return null;
    }

    protected BaseRequest<T> deleteRequest(T item) {
        return null;
    }

    /**
     * The local ids of the objects not yet on the server.
     */
    protected Set<String> unsyncedIds() {
        return Collections.emptySet();
    }

    /**
     * Sends the device's changes to the server and takes the server's state; null when it
     * succeeded. Runs off the main thread.
     */
    protected SyncError synchronize(Session session, SyncTrigger trigger) {
        return null;
    }

    /**
     * Forgets what is on the device. A safe reset keeps what was not sent to the server yet.
     */
    protected void reset(boolean safe) {
    }

    protected Context getContext() {
        return manager.getApplicationContext();
    }

    protected void sendCreated(String id) {
        Broadcast.sendCreated(getContext(), mType, id);
    }

    protected void sendUpdated(String id) {
        Broadcast.sendUpdated(getContext(), mType, id);
    }

    protected void sendDeleted(String id) {
        Broadcast.sendDeleted(getContext(), mType, id);
    }
}
