package com.zendelix.sdk.api.sync

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.PatternMatcher
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.sync.engine.SyncError
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.ooi.verbose.Document

/**
 * The signed-in user's content of one kind, kept on the device and synchronised with the server
 * by the [RepositoryManager]. Every change is announced as a local broadcast ([Broadcast]), so that
 * the app's loaders reload.
 *
 * Writes are requests that do nothing until they run; a write that has nothing to do is null.
 */
abstract class Repository<T : Any> internal constructor(
    internal val manager: RepositoryManager,
    val type: Type
) {

    /**
     * The kinds of repositories; foreign ones hold other users' content that the signed-in user
     * may edit.
     */
    enum class Type(val rawValue: String) {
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
        FOREIGN_IMAGES("foreignImages")
    }

    /**
     * The local broadcasts of changes: one action each for created, updated and deleted objects,
     * with the data `oa-sync://<repository type>/<object id>`. A filter for an id matches that
     * object's changes; one for "*" every change of the repository type.
     */
    object Broadcast {

        const val ACTION_CREATED = "com.zendelix.sdk.api.sync.ACTION_OBJECT_CREATED"
        const val ACTION_UPDATED = "com.zendelix.sdk.api.sync.ACTION_OBJECT_UPDATED"
        const val ACTION_DELETED = "com.zendelix.sdk.api.sync.ACTION_OBJECT_DELETED"
        const val ACTION_SYNC_MANAGER_RESET = "com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"
        const val ACTION_SYNC_MANAGER_SAFE_RESET = "com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"
        const val EXTRA_TYPE = "repository_type"
        const val EXTRA_ID = "object_id"

        private const val SCHEME = "oa-sync"
        const val ANY_ID = "*"

        @JvmStatic
        fun createCreateIntentFilterFor(type: Type, id: String): IntentFilter = filter(ACTION_CREATED, type, id)

        @JvmStatic
        fun createUpdateIntentFilterFor(type: Type, id: String): IntentFilter = filter(ACTION_UPDATED, type, id)

        @JvmStatic
        fun createDeleteIntentFilterFor(type: Type, id: String): IntentFilter = filter(ACTION_DELETED, type, id)

        @JvmStatic
        fun sendCreated(context: Context, type: Type, id: String) = send(context, ACTION_CREATED, type, id)

        @JvmStatic
        fun sendUpdated(context: Context, type: Type, id: String) = send(context, ACTION_UPDATED, type, id)

        @JvmStatic
        fun sendDeleted(context: Context, type: Type, id: String) = send(context, ACTION_DELETED, type, id)

        private fun filter(action: String, type: Type, id: String): IntentFilter = IntentFilter(action).apply {
            addDataScheme(SCHEME)
            addDataAuthority(type.rawValue, null)
            if (id != ANY_ID) {
                addDataPath("/" + Uri.encode(id), PatternMatcher.PATTERN_LITERAL)
            }
        }

        private fun send(context: Context, action: String, type: Type, id: String) {
            val data = Uri.Builder().scheme(SCHEME).authority(type.rawValue).appendPath(id).build()
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                Intent(action, data).putExtra(EXTRA_TYPE, type.name).putExtra(EXTRA_ID, id)
            )
        }
    }

    /**
     * The object of that id (local or server id), or null when this repository doesn't hold it.
     */
    open fun load(id: String): BaseRequest<T>? = null

    open fun hasId(id: String?): Boolean = false

    /**
     * A new object, not stored yet, filled from the arguments.
     */
    open fun newItem(args: Bundle?): T = throw UnsupportedOperationException("$type makes no new objects")

    open fun create(item: T): BaseRequest<T>? = null

    /**
     * Null when the stored object is the same as the one given, or when there is none.
     */
    open fun update(item: T): BaseRequest<T>? = null

    /**
     * Updates the object; the request answers null when it is not stored.
     */
    open fun tryUpdate(item: T): BaseRequest<T> = update(item) ?: ResultRequest(null)

    open fun delete(item: T?): BaseRequest<T>? = null

    /**
     * Marks the objects deleted; [restoreByIds] undoes that while they are not synchronised yet.
     * The request answers how many objects it changed.
     */
    open fun deleteByIds(ids: Collection<String>): BaseRequest<Int> = ResultRequest(0)

    open fun restoreByIds(ids: Collection<String>): BaseRequest<Int> = ResultRequest(0)

    /**
     * A new document for the object of that id, from a local file; null where this repository's
     * objects hold no documents.
     */
    open fun newDocument(uri: String, parentId: String): Document? = null

    /**
     * Stores the document with the server; null where this repository's objects hold no
     * documents.
     */
    open fun createDocument(document: Document): BaseRequest<Document>? = null

    /**
     * The local ids of the objects not yet on the server.
     */
    internal open fun unsyncedIds(): Set<String> = emptySet()

    /**
     * Sends the device's changes to the server and takes the server's state; null when it
     * succeeded. Runs off the main thread.
     */
    internal open fun synchronize(session: Session, trigger: SyncTrigger): SyncError? = null

    /**
     * Forgets what is on the device. A safe reset keeps what was not sent to the server yet.
     */
    internal open fun reset(safe: Boolean) {
    }

    protected val context: Context
        get() = manager.applicationContext

    protected fun sendCreated(id: String) = Broadcast.sendCreated(context, type, id)

    protected fun sendUpdated(id: String) = Broadcast.sendUpdated(context, type, id)

    protected fun sendDeleted(id: String) = Broadcast.sendDeleted(context, type, id)
}
