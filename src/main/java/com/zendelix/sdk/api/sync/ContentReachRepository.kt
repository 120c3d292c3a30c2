/*
 * Keeps events in an in-memory list that is loaded lazily from a JSON file in the app's files
 * directory and rewritten after each change. track appends to the list under the instance lock.
 * send copies the list, posts the copy and then removes exactly those events. sendLock lets only
 * one send run at a time, and the instance lock is held only around list access, so tracking goes
 * on during the POST.
 */
package com.zendelix.sdk.api.sync

import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.engine.SyncClient
import com.zendelix.sdk.api.sync.engine.SyncError
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.utils.TimestampUtils
import java.io.File

/**
 * Counts how content reaches users: events (an item's page opened, an ad clicked, the app
 * started) are queued on the device and sent to `contentreach/events` when this repository is
 * synchronised or [flush]ed; the server's reports ([com.zendelix.sdk.modules.ContentReachModule])
 * are made from them. Events are sent without a session too.
 */
class ContentReachRepository internal constructor(manager: RepositoryManager) :
    Repository<Any>(manager, Type.CONTENT_REACH) {

    /**
     * rawValue is what an event records as its aspect.
     */
    enum class InternalAspect(val rawValue: String) {
        PAGE("detail"),
        TEASER("teaser"),
        ACTION("action"),
        DOWNLOAD("download"),
        ADS_CAMPAIGN_CLICK("adsCampaignClick"),
        APP_INSTALLED("appInstalled"),
        APP_UPDATED("appUpdated"),
        APP_STARTED("appStarted")
    }

    /**
     * Every parameter has a default, so Kotlin also generates a no-argument constructor; time
     * holds an ISO 8601 timestamp when set by track.
     */
    internal class Event(val aspect: String = "", val type: String? = null, val id: String? = null, val time: String = "")

    private val file = File(manager.applicationContext.filesDir, "oa_sync/${type.rawValue}.json")

    /**
     * Null until the first queue() call, which loads the file and keeps the result.
     */
    private var queue: MutableList<Event>? = null

    private val sendLock = Any()

    @Synchronized
    private fun queue(): MutableList<Event> = queue ?: (runCatching {
        ObjectMappers.sharedMapper.readValue(file, Array<Event>::class.java).toMutableList()
    }.getOrNull() ?: mutableListOf()).also { queue = it }

    @Synchronized
    private fun save() {
        // Creates the oa_sync folder on first use.
        file.parentFile?.mkdirs()
        ObjectMappers.sharedMapper.writeValue(file, queue())
    }

    @JvmOverloads
    @Synchronized
    fun track(aspect: InternalAspect, type: OoiType? = null, id: String? = null) {
        queue() += Event(aspect.rawValue, type?.mRawValue, id, TimestampUtils.iso8601Timestamp())
        // The whole queue is rewritten on every tracked event.
        save()
    }

    /**
     * Sends the queued events now, off the main thread.
     */
    fun flush() {
        // Runs send with the active session, which may be null.
        manager.work { send(manager.oa.community().user().activeSession) }.async(null)
    }

    /**
     * Events are never counted as waiting items.
     */
    override fun unsyncedIds(): Set<String> = emptySet()

    override fun synchronize(session: Session, trigger: SyncTrigger): SyncError? = send(session)

    internal fun synchronizeWithoutSession(): SyncError? = send(null)

    /**
     * sendLock is always taken before the instance lock, never inside it.
     */
    private fun send(session: Session?): SyncError? = synchronized(sendLock) {
        // Copies the list so the POST works on a fixed set while track keeps appending.
        val events = synchronized(this) { queue().toList() }
        // An empty queue sends nothing and reports no error.
        if (events.isEmpty()) null
        else try {
            val client = SyncClient(manager.oa, session ?: Session.builder().token("").build())
            client.post(client.uri("contentreach", "events"), mapOf("events" to events))
            synchronized(this) {
                // Event has no equals of its own, so removal is by identity and drops only the
                // objects that were sent. Example: three events sent while a fourth is tracked
                // leaves one event queued.
                queue().removeAll(events)
                save()
            }
            null
        } catch (e: SyncClient.SyncException) {
            // On failure the queue is left untouched, so the same events go out with the next
            // send.
            SyncError(e.kind, type, e.message)
        }
    }
}
