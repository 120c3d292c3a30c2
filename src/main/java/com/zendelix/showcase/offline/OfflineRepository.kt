package com.zendelix.showcase.offline

import android.content.Context
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import java.io.File

/**
 * The content saved for offline use, one JSON file per item under the app's files.
 */
class OfflineRepository(context: Context) {

    /**
     * What is saved offline: map areas or content items.
     */
    enum class OfflineType { MAP, OOI }

    private val directory = File(context.applicationContext.filesDir, "offline")

    fun save(ooi: OoiDetailed) {
        val id = ooi.id ?: return
        directory.mkdirs()
        ObjectMappers.sharedMapper.writeValue(File(directory, "$id.json"), ooi)
    }

    fun load(id: String): OoiDetailed? = File(directory, "$id.json").takeIf { it.exists() }?.let {
        runCatching { ObjectMappers.sharedMapper.readValue(it, OoiDetailed::class.java) }.getOrNull()
    }

    fun ids(): List<String> = directory.listFiles { file -> file.name.endsWith(".json") }
        ?.sortedByDescending { it.lastModified() }
        ?.map { it.name.removeSuffix(".json") }
        ?: emptyList()

    fun isSaved(id: String): Boolean = File(directory, "$id.json").exists()

    fun count(): Int = ids().size

    fun remove(id: String): Boolean = File(directory, "$id.json").delete()
}
