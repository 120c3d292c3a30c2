package com.zendelix.sdk.api.sync

import android.os.Bundle
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.TextNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.engine.SyncClient
import com.zendelix.sdk.api.sync.engine.SyncError
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.api.sync.store.LocalStore
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.TimestampUtils
import java.io.File
import java.util.UUID

/**
 * The user's own content of one kind ([contentType]) on the device, kept as [SyncObject]s in a
 * [LocalStore] and synchronised with the server's `community/contents` endpoints:
 * new objects are created there, changed ones replaced, deleted ones deleted; then the server's
 * list of the user's content of this kind is taken over (the device's unsent changes win).
 *
 * Objects made on the device have local ids ("local-..."); once on the server they keep that id on
 * the device and the server's id is recorded beside it ([backendIdOf]). Ids of other objects that
 * an object refers to are sent as the server's ids.
 */
open class ContentRepository<T : OoiDetailed> internal constructor(
    manager: RepositoryManager,
    type: Type,
    val contentType: OoiType,
    private val itemClass: Class<T>
) : Repository<T>(manager, type) {

    internal val store = LocalStore(File(manager.applicationContext.filesDir, "oa_sync/${type.rawValue}"))

    protected val mapper get() = ObjectMappers.sharedMapper

    // Reading and writing

    protected fun read(syncObject: SyncObject): T? = runCatching {
        mapper.treeToValue(syncObject.data.deepCopy().put("id", syncObject.localId), itemClass)
    }.getOrNull()

    protected fun write(item: T): ObjectNode = (mapper.valueToTree<JsonNode>(item) as ObjectNode)
        .put("type", contentType.mRawValue)

    /**
     * The item's JSON together with what the stored JSON holds that the app's objects don't know
     * (fields of the server they don't read).
     */
    private fun merged(stored: SyncObject?, item: T): ObjectNode {
        val data = write(item)
        if (stored != null) {
            val known = read(stored)?.let { write(it) }
            stored.data.fields().forEach { (name, value) ->
                if (known?.has(name) != true && !data.has(name)) data.set<JsonNode>(name, value)
            }
        }
        return data
    }

    /**
     * Counts the stored, not deleted objects.
     */
    val countRequest: BaseRequest<Int>
        get() = manager.work { store.all().count { it.state != SyncObject.State.DELETED } }

    /**
     * The stored, not deleted objects, newest change first.
     */
    internal fun items(): List<T> = store.all()
        .filter { it.state != SyncObject.State.DELETED }
        .sortedByDescending { lastModified(it) }
        .mapNotNull { read(it) }

    internal fun backendIdOf(localId: String): String? = store.get(localId)?.backendId

    override fun hasId(id: String?): Boolean =
        id != null && store.find(id)?.let { it.state != SyncObject.State.DELETED } == true

    override fun loadRequest(id: String): BaseRequest<T>? {
        val stored = store.find(id)?.takeIf { it.state != SyncObject.State.DELETED } ?: return null
        return manager.work { read(store.get(stored.localId) ?: stored) }
    }

    /**
     * A new object of this kind with the arguments' texts (title, description, ...) and no id yet.
     */
    override fun newItem(args: Bundle?): T {
        val data = mapper.createObjectNode().put("type", contentType.mRawValue)
        args?.keySet()?.forEach { key -> args.getString(key)?.let { data.put(key, it) } }
        return prepareNew(data).let { mapper.treeToValue(it, itemClass) }
    }

    /**
     * Lets a repository give a new object's JSON more than its arguments.
     */
    protected open fun prepareNew(data: ObjectNode): ObjectNode = data

    override fun createRequest(item: T): BaseRequest<T>? {
        if (item.id != null && store.get(item.id) != null) return null
        return manager.work {
            val localId = item.id ?: "local-" + UUID.randomUUID()
            val data = stamped(write(item))
            store.put(SyncObject(localId, null, SyncObject.State.NEW, data))
            sendCreated(localId)
            read(store.get(localId)!!)
        }
    }

    override fun updateRequest(item: T): BaseRequest<T>? {
        val stored = item.id?.let { store.find(it) }?.takeIf { it.state != SyncObject.State.DELETED } ?: return null
        if (read(stored)?.let { write(it) } == write(item)) return null
        return manager.work { store(stored.localId, item) }
    }

    private fun store(localId: String, item: T): T? {
        val stored = store.get(localId) ?: return null
        val state = if (stored.state == SyncObject.State.NEW) SyncObject.State.NEW else SyncObject.State.UPDATED
        store.put(stored.with(state = state, data = stamped(merged(stored, item))))
        notifyUpdated(store.get(localId)!!)
        return read(store.get(localId)!!)
    }

    override fun deleteRequest(item: T?): BaseRequest<T>? {
        val stored = item?.id?.let { store.find(it) }?.takeIf { it.state != SyncObject.State.DELETED } ?: return null
        return manager.work {
            markDeleted(stored.localId)
            read(stored)
        }
    }

    override fun deleteByIds(ids: Collection<String>): BaseRequest<Int> = manager.work {
        ids.mapNotNull { store.find(it) }.filter { it.state != SyncObject.State.DELETED }.onEach { markDeleted(it.localId) }.size
    }

    override fun restoreByIds(ids: Collection<String>): BaseRequest<Int> = manager.work {
        ids.mapNotNull { store.find(it) }.filter { it.state == SyncObject.State.DELETED }.onEach { stored ->
            store.put(stored.with(state = SyncObject.State.UPDATED))
            sendCreated(stored.localId)
        }.size
    }

    private fun markDeleted(localId: String) {
        val stored = store.get(localId) ?: return
        if (stored.backendId == null) store.remove(localId) else store.put(stored.with(state = SyncObject.State.DELETED))
        notifyDeleted(stored)
    }

    /**
     * The objects the query asks for, newest change first.
     */
    internal fun query(query: RepositoryQuery): List<T> {
        val states = query.syncStates
        val text = query.mFilterQuery.query?.lowercase()
        val categories = query.mFilterQuery.categories
        return store.all()
            .filter { if (states == null) it.state != SyncObject.State.DELETED else it.state in states }
            .filter { it.localId !in query.excludeIds && it.backendId !in query.excludeIds }
            .sortedByDescending { lastModified(it) }
            .mapNotNull { read(it) }
            .filter { item -> query.parentId == null || parentIdOf(item) == query.parentId || (parentIdOf(item) != null && parentIdOf(item) == backendIdOf(query.parentId)) }
            .filter { item -> query.havingLabels.all { item.hasLabel(it) } && query.notHavingLabels.none { item.hasLabel(it) } }
            .filter { item -> text == null || item.title.orEmpty().lowercase().contains(text) || item.description.orEmpty().lowercase().contains(text) }
            .filter { item -> categories == null || item.category?.id in categories }
            .let { if (query.count > 0) it.take(query.count) else it }
    }

    internal fun loadAll(query: RepositoryQuery): BaseRequest<List<T>> = manager.work { query(query) }

    /**
     * The id of the item an object is about (a comment's or condition's item); null for kinds that
     * are about none.
     */
    protected open fun parentIdOf(item: T): String? = null

    override fun unsyncedIds(): Set<String> =
        store.all().filter { it.state != SyncObject.State.SYNCED }.map { it.localId }.toSet()

    override fun reset(safe: Boolean) {
        val removed = store.all().filter { !safe || it.state == SyncObject.State.SYNCED }
        store.clear { safe && it.state != SyncObject.State.SYNCED }
        removed.forEach { sendDeleted(it.localId) }
    }

    // Synchronisation

    override fun synchronize(session: Session, trigger: SyncTrigger): SyncError? {
        val client = SyncClient(manager.oa, session)
        return try {
            push(client)
            pull(client)
            null
        } catch (e: SyncClient.SyncException) {
            manager.syncLogger.w(TAG, "synchronising $type failed: ${e.kind} ${e.message}")
            SyncError(e.kind, type, e.message)
        }
    }

    internal open fun push(client: SyncClient) {
        var rejection: SyncClient.SyncException? = null
        for (stored in store.all().filter { it.state != SyncObject.State.SYNCED }) {
            try {
                pushOne(client, stored)
            } catch (e: SyncClient.SyncException) {
                // One refused object doesn't hold up the others; an unreachable server or an ended
                // session ends the run.
                if (e.kind != SyncError.Kind.REJECTED) throw e
                rejection = rejection ?: e
            }
        }
        rejection?.let { throw it }
    }

    private fun pushOne(client: SyncClient, stored: SyncObject) {
        when (stored.state) {
            SyncObject.State.NEW -> {
                val answer = createOnServer(client, stored, outgoing(stored)) as? ObjectNode ?: return
                val backendId = answer.path("id").asText()
                store.put(stored.with(backendId = backendId, state = SyncObject.State.SYNCED, data = answer))
                notifyUpdated(store.get(stored.localId)!!)
            }
            SyncObject.State.UPDATED -> {
                val answer = client.put(client.uri("community", "contents", stored.backendId!!), outgoing(stored)) as? ObjectNode
                store.put(stored.with(state = SyncObject.State.SYNCED, data = answer ?: stored.data))
                notifyUpdated(store.get(stored.localId)!!)
            }
            SyncObject.State.DELETED -> {
                try {
                    client.delete(client.uri("community", "contents", stored.backendId!!))
                } catch (e: SyncClient.SyncException) {
                    // Already gone on the server.
                    if (e.status != 404) throw e
                }
                store.remove(stored.localId)
            }
            SyncObject.State.SYNCED -> Unit
        }
    }

    /**
     * Creates the object on the server; answers the server's object.
     */
    internal open fun createOnServer(client: SyncClient, stored: SyncObject, data: ObjectNode): JsonNode? =
        client.post(client.uri("community", "contents"), data)

    /**
     * The object's JSON as the server gets it: without its local id, and with the server's ids for
     * the objects it refers to.
     */
    protected fun outgoing(stored: SyncObject): ObjectNode {
        val data = stored.data.deepCopy()
        data.remove("id")
        mapIds(data)
        return data
    }

    private fun mapIds(node: JsonNode) {
        when (node) {
            is ObjectNode -> node.fields().forEach { (name, value) ->
                if (name == "id" && value.isTextual) {
                    manager.backendIdOf(value.asText())?.let { node.set<JsonNode>("id", TextNode(it)) }
                } else {
                    mapIds(value)
                }
            }
            else -> node.forEach { mapIds(it) }
        }
    }

    /**
     * The server ids of the user's objects of this type, which [pull] brings onto the device.
     */
    internal open fun ownIds(client: SyncClient): List<String> = client.ownIds(contentType.mRawValue)

    internal open fun pull(client: SyncClient) {
        val serverItems = client.contents(ownIds(client)).associateBy { it.path("id").asText() }
        for ((backendId, data) in serverItems) {
            val stored = store.all().firstOrNull { it.backendId == backendId }
            when {
                stored == null -> {
                    store.put(SyncObject(backendId, backendId, SyncObject.State.SYNCED, data))
                    sendCreated(backendId)
                }
                stored.state == SyncObject.State.SYNCED && stored.data != data -> {
                    store.put(stored.with(data = data))
                    notifyUpdated(store.get(stored.localId)!!)
                }
            }
        }
        store.all()
            .filter { it.state == SyncObject.State.SYNCED && it.backendId !in serverItems.keys }
            .forEach { gone ->
                store.remove(gone.localId)
                notifyDeleted(gone)
            }
    }

    // Broadcasts name the object by its local id and, where it differs, its server id.

    protected fun notifyUpdated(stored: SyncObject) {
        sendUpdated(stored.localId)
        stored.backendId?.takeIf { it != stored.localId }?.let { sendUpdated(it) }
    }

    protected fun notifyDeleted(stored: SyncObject) {
        sendDeleted(stored.localId)
        stored.backendId?.takeIf { it != stored.localId }?.let { sendDeleted(it) }
    }

    private fun stamped(data: ObjectNode): ObjectNode {
        val meta = data.get("meta") as? ObjectNode ?: data.putObject("meta")
        val timestamp = meta.get("timestamp") as? ObjectNode ?: meta.putObject("timestamp")
        timestamp.put("changedByClientAt", TimestampUtils.iso8601Timestamp())
        return data
    }

    private fun lastModified(stored: SyncObject): String {
        val timestamp = stored.data.path("meta").path("timestamp")
        return listOf("changedByClientAt", "lastModifiedAt", "createdAt")
            .mapNotNull { timestamp.path(it).textValue() }
            .maxOrNull()
            .orEmpty()
    }

    private companion object {
        const val TAG = "ContentRepository"
    }
}
