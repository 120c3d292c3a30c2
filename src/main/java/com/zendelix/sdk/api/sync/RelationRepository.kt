/*
 * Keeps a relation's ids and its unsent changes in memory, loads them lazily from a JSON file, and
 * writes them back after every change, all under this object's monitor. Adding or removing an id
 * edits the set, queues one change for that id, saves, and then broadcasts. Synchronising posts
 * each queued change and dequeues it. It then takes the server's list, keeps the changes that are
 * still queued on top of it, and broadcasts what was created or deleted. Subclasses give the list
 * name and the actions; a null action means such changes are never sent.
 */
package com.zendelix.sdk.api.sync

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.engine.SyncClient
import com.zendelix.sdk.api.sync.engine.SyncError
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.objects.community.authentication.Session
import java.io.File

/**
 * A set of ids the user stands in a relation to (users they follow, their followers, users they
 * block or who block them, lists they starred, buddies whose position they see), kept on the device
 * as one JSON file with the changes not yet sent. Synchronising sends those changes
 * (`community/social/<action>/<id>`) and then takes the server's list
 * (`community/social/<list>/me`); a change the server refuses is dropped.
 */
open class RelationRepository internal constructor(
    manager: RepositoryManager,
    type: Type,
    private val listName: String,
    private val addAction: String?,
    private val removeAction: String?
) : Repository<Any>(manager, type) {

    /**
     * The change() method first drops any earlier queued change for an id, so pending holds at
     * most one change per id, in the order they were made.
     */
    internal class State(val ids: LinkedHashSet<String> = linkedSetOf(), val pending: MutableList<Change> = mutableListOf())

    internal class Change(val add: Boolean = true, val id: String = "")

    private val file = File(manager.applicationContext.filesDir, "oa_sync/${type.rawValue}.json")

    private var state: State? = null

    /**
     * Reads the file only on first use; a missing or unreadable file starts an empty state, which
     * is then cached.
     */
    @Synchronized
    private fun state(): State = state ?: (runCatching { ObjectMappers.sharedMapper.readValue(file, State::class.java) }.getOrNull()
        ?: State()).also { state = it }

    @Synchronized
    private fun save() {
        // The oa_sync directory may not exist yet on first save.
        file.parentFile?.mkdirs()
        ObjectMappers.sharedMapper.writeValue(file, state())
    }

    @Synchronized
    fun contains(id: String?): Boolean = id != null && id in state().ids

    override fun hasId(id: String?): Boolean = contains(id)

    @Synchronized
    fun ids(): Set<String> = state().ids.toSet()

    /**
     * How many ids the relation holds.
     */
    fun countRequest(): BaseRequest<Int> = manager.work { ids().size }

    protected fun add(id: String): BaseRequest<Boolean> = change(id, add = true)

    protected fun remove(id: String): BaseRequest<Boolean> = change(id, add = false)

    /**
     * Example: adding "u1" and then removing it before a sync leaves "u1" out of ids and exactly
     * one Change(false, "u1") queued. Adding an id already present changes nothing but still
     * answers true.
     */
    private fun change(id: String, add: Boolean): BaseRequest<Boolean> = manager.work {
        val changed = synchronized(this) {
            val state = state()
            val changed = if (add) state.ids.add(id) else state.ids.remove(id)
            if (changed) {
                state.pending.removeAll { it.id == id }
                state.pending += Change(add, id)
                save()
            }
            changed
        }
        // Broadcasts are sent outside the lock, and only when the set really changed.
        if (changed) {
            if (add) sendCreated(id) else sendDeleted(id)
        }
        true
    }

    /**
     * Counts the ids that were present; each removal runs to completion before the next.
     */
    override fun deleteByIds(ids: Collection<String>): BaseRequest<Int> = manager.work { ids.filter { contains(it) }.onEach { remove(it).sync() }.size }

    override fun restoreByIds(ids: Collection<String>): BaseRequest<Int> = manager.work { ids.filterNot { contains(it) }.onEach { add(it).sync() }.size }

    override fun unsyncedIds(): Set<String> = synchronized(this) { state().pending.map { it.id }.toSet() }

    override fun reset(safe: Boolean) {
        val removed = synchronized(this) {
            val state = state()
            // A safe reset keeps only ids with a queued add, along with the whole queue; an unsafe
            // one empties both. Every id no longer held is broadcast as deleted.
            val kept = if (safe) state.pending.filter { it.add }.map { it.id }.toSet() else emptySet()
            val removed = state.ids - kept
            this.state = State(LinkedHashSet(kept), if (safe) state.pending else mutableListOf())
            save()
            removed
        }
        removed.forEach { sendDeleted(it) }
    }

    override fun synchronize(session: Session, trigger: SyncTrigger): SyncError? {
        val client = SyncClient(manager.oa, session)
        return try {
            // Works on a snapshot so that the lock is not held during network calls; changes
            // queued meanwhile stay for the next run.
            for (change in synchronized(this) { state().pending.toList() }) {
                val action = if (change.add) addAction else removeAction
                // With no action for this direction, the change is not sent but is still dequeued
                // below.
                if (action != null) try {
                    client.post(client.uri("community", "social", action, change.id), null)
                } catch (e: SyncClient.SyncException) {
                    // Other failures end the run and leave this change and all later ones queued.
                    if (e.kind != SyncError.Kind.REJECTED) throw e
                    manager.syncLogger.w(TAG, "$action ${change.id} refused: ${e.message}")
                }
                synchronized(this) {
                    // Change has no equals, so this removes exactly this instance. If a newer
                    // change for the same id replaced it meanwhile, nothing is removed and the
                    // newer one stays queued.
                    state().pending.remove(change)
                    save()
                }
            }
            val serverIds = client.get(client.uri("community", "social", listName, "me")).path("ids").map { it.asText() }
            val (added, removed) = synchronized(this) {
                val state = state()
                val pendingAdds = state.pending.filter { it.add }.map { it.id }
                val pendingRemoves = state.pending.filter { !it.add }.map { it.id }.toSet()
                // Example: server [a, b], queued remove of b, queued add of c gives {a, c}.
                val next = LinkedHashSet(serverIds.filter { it !in pendingRemoves } + pendingAdds)
                val added = next - state.ids
                val removed = state.ids - next
                this.state = State(next, state.pending)
                save()
                added to removed
            }
            added.forEach { sendCreated(it) }
            removed.forEach { sendDeleted(it) }
            null
        } catch (e: SyncClient.SyncException) {
            SyncError(e.kind, type, e.message)
        }
    }

    private companion object {
        const val TAG = "RelationRepository"
    }
}

class SocialFollowingRepository internal constructor(manager: RepositoryManager) :
    RelationRepository(manager, Type.SOCIAL_FOLLOWING, "following", "follow", "unfollow") {

    fun isFollowing(item: Identifiable?): Boolean = contains(item?.id)

    fun follow(item: Identifiable): BaseRequest<Boolean> = add(item.id)

    fun unfollow(item: Identifiable): BaseRequest<Boolean> = remove(item.id)
}

/**
 * With no add action, adding a follower stays local and is dropped at the next sync.
 */
class SocialFollowersRepository internal constructor(manager: RepositoryManager) :
    RelationRepository(manager, Type.SOCIAL_FOLLOWERS, "followers", null, "removeFollower") {

    fun isFollower(item: Identifiable?): Boolean = contains(item?.id)

    /**
     * Ends the user's following of the signed-in user.
     */
    fun delete(item: Identifiable): BaseRequest<Boolean> = remove(item.id)
}

class SocialBlockingRepository internal constructor(manager: RepositoryManager) :
    RelationRepository(manager, Type.SOCIAL_BLOCKING, "blocked", "block", "unblock") {

    fun isBlocking(item: Identifiable?): Boolean = contains(item?.id)

    fun block(item: Identifiable): BaseRequest<Boolean> = add(item.id)

    fun unblock(item: Identifiable): BaseRequest<Boolean> = remove(item.id)
}

/**
 * Neither direction has an action, so after each sync the set is exactly the server's list.
 */
class SocialBlockersRepository internal constructor(manager: RepositoryManager) :
    RelationRepository(manager, Type.SOCIAL_BLOCKERS, "blockers", null, null) {

    fun isBlocker(item: Identifiable?): Boolean = contains(item?.id)
}

class StarredBasketsRepository internal constructor(manager: RepositoryManager) :
    RelationRepository(manager, Type.STARRED_BASKETS, "starred", "star", "unstar") {

    fun isStarred(basket: Identifiable?): Boolean = contains(basket?.id)

    fun star(basket: Identifiable): BaseRequest<Boolean> = add(basket.id)

    fun unstar(basket: Identifiable): BaseRequest<Boolean> = remove(basket.id)
}

/**
 * The buddies whose positions the user sees.
 */
class BuddyBeaconRepository internal constructor(manager: RepositoryManager) :
    RelationRepository(manager, Type.BUDDY_BEACON, "buddies", "buddy", "unbuddy") {

    fun follow(userId: String): BaseRequest<Boolean> = add(userId)

    /**
     * Answers true only when every single removal answered true.
     */
    fun unfollow(userIds: List<String>): BaseRequest<Boolean> = manager.work { userIds.map { remove(it).sync() == true }.all { it } }
}
