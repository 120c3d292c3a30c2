package com.zendelix.sdk.api.sync.store

import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import java.io.File
import java.io.IOException
import java.net.URLEncoder

/**
 * The objects of one repository on the device: one JSON file per object in [folder], read once
 * and then kept in memory. A file that can't be read is left out (and overwritten when an object of
 * that id is stored again).
 */
internal class LocalStore(private val folder: File) {

    private var objects: LinkedHashMap<String, SyncObject>? = null

    @Synchronized
    fun all(): List<SyncObject> = loaded().values.toList()

    @Synchronized
    fun get(localId: String): SyncObject? = loaded()[localId]

    /**
     * The object of that local id, or else the one the server knows under that id.
     */
    @Synchronized
    fun find(id: String): SyncObject? = loaded()[id] ?: loaded().values.firstOrNull { it.backendId == id }

    @Synchronized
    fun put(syncObject: SyncObject) {
        val file = fileOf(syncObject.localId)
        folder.mkdirs()
        val temporary = File(folder, file.name + ".tmp")
        ObjectMappers.sharedMapper.writeValue(temporary, syncObject)
        if (!temporary.renameTo(file)) {
            file.delete()
            if (!temporary.renameTo(file)) throw IOException("can't store ${syncObject.localId}")
        }
        loaded()[syncObject.localId] = syncObject
    }

    @Synchronized
    fun remove(localId: String) {
        fileOf(localId).delete()
        loaded().remove(localId)
    }

    /**
     * Removes every object but those [keep] holds on to.
     */
    @Synchronized
    fun clear(keep: (SyncObject) -> Boolean = { false }) {
        all().filterNot(keep).forEach { remove(it.localId) }
    }

    private fun fileOf(localId: String) = File(folder, URLEncoder.encode(localId, "UTF-8") + ".json")

    private fun loaded(): LinkedHashMap<String, SyncObject> = objects ?: LinkedHashMap<String, SyncObject>().also { map ->
        folder.listFiles { file -> file.name.endsWith(".json") }
            ?.sortedBy { it.lastModified() }
            ?.forEach { file ->
                runCatching { ObjectMappers.sharedMapper.readValue(file, SyncObject::class.java) }.getOrNull()
                    ?.takeIf { URLEncoder.encode(it.localId, "UTF-8") + ".json" == file.name }
                    ?.let { map[it.localId] = it }
            }
        objects = map
    }
}
