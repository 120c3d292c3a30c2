package com.zendelix.showcase.offline

import java.io.Serializable

/**
 * Where one offline save stands: the item, what kind of save, and how far it got (0 to 100).
 */
data class DownloadState(val id: String, private val type: OfflineRepository.OfflineType, val progress: Int) : Serializable {

    fun type(): OfflineRepository.OfflineType = type
}
