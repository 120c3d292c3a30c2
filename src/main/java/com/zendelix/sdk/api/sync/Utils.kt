package com.zendelix.sdk.api.sync

import com.zendelix.sdk.objects.Identifiable

/**
 * Ids of the user's content as the server knows them.
 */
object Utils {

    /**
     * The server's id of an object on the device; the object's own id for one that came from the
     * server; null for one not sent yet or when no repositories are open.
     */
    @JvmStatic
    fun getBackendId(item: Identifiable?): String? {
        val id = item?.id ?: return null
        val manager = RepositoryManager.current() ?: return null
        return manager.backendIdOf(id) ?: id.takeUnless { manager.isLocalId(id) }
    }
}
