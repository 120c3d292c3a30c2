package com.zendelix.sdk.api.sync;

import androidx.annotation.Nullable;

import com.zendelix.sdk.api.sync.engine.SyncError;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Where a synchronisation stands: whether it runs and on which repository, which repositories it
 * was asked for, how it ended, and which objects are still not on the server.
 */
public class SyncStatus {

    private final boolean mRunning;
    private final List<Repository.Type> mQueriedRepositories;
    @Nullable
    private final Repository.Type mCurrentRepository;
    @Nullable
    private final SyncError mSyncError;
    private final Map<Repository.Type, Set<String>> mUnsyncedObjectIds;

    public SyncStatus(boolean running, List<Repository.Type> queriedRepositories, @Nullable Repository.Type currentRepository,
                      @Nullable SyncError syncError, Map<Repository.Type, Set<String>> unsyncedObjectIds) {
        this.mRunning = running;
        this.mQueriedRepositories = Collections.unmodifiableList(queriedRepositories);
        this.mCurrentRepository = currentRepository;
        this.mSyncError = syncError;
        this.mUnsyncedObjectIds = Collections.unmodifiableMap(unsyncedObjectIds);
    }

    public boolean isRunning() {
        return mRunning;
    }

    public List<Repository.Type> getQueriedRepositories() {
        return mQueriedRepositories;
    }

    @Nullable
    public Repository.Type getCurrentRepository() {
        return mCurrentRepository;
    }

    /**
     * The error the last synchronisation ended with; null when it succeeded or none ran.
     */
    @Nullable
    public SyncError getSyncError() {
        return mSyncError;
    }

    /**
     * The local ids of the objects not yet on the server (new, changed or deleted), by repository.
     */
    public Map<Repository.Type, Set<String>> getUnsyncedObjectIds() {
        return mUnsyncedObjectIds;
    }

    public int getUnsyncedObjectIdsCount() {
        int count = 0;
        for (Set<String> ids : mUnsyncedObjectIds.values()) {
            count += ids.size();
        }
        return count;
    }
}
