package com.zendelix.sdk.api.sync

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.sync.engine.SyncClient
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.community.share.ShareableObject
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import java.io.File

/**
 * Questions about the user's content that need more than one repository.
 */
class RepositoryUtils internal constructor(private val manager: RepositoryManager) {

    /**
     * Whether the object is in the list, compared by id, the device's and the server's ids alike.
     */
    fun isContainedIn(item: Identifiable?, items: List<Identifiable>?): Boolean {
        val id = item?.id ?: return false
        val ids = setOfNotNull(id, manager.backendIdOf(id))
        return items.orEmpty().any { it.id in ids || manager.backendIdOf(it.id ?: return@any false) in ids }
    }

    /**
     * Whether the item is the user's and not on the server yet (made on the device and not sent).
     */
    fun isUnsyncedContent(ooi: OoiDetailed?): Boolean {
        val id = ooi?.id ?: return false
        return manager.isLocalId(id) && manager.backendIdOf(id) == null
    }

    /**
     * Whether the item is the user's own: made on the device or held in one of the user's
     * repositories (not in a relation, such as a list the user starred).
     */
    fun isOwnedContent(ooi: OoiDetailed?): Boolean {
        val id = ooi?.id ?: return false
        return manager.isLocalId(id) || Repository.Type.values().mapNotNull { manager.getRepositoryByType(it) }
            .any { it !is RelationRepository && it.hasId(id) }
    }

    /**
     * Whether the item can be shared by a link: it is on the server and not deleted.
     */
    fun isShareable(ooi: OoiDetailed?): Boolean =
        ooi?.id != null && !isUnsyncedContent(ooi) && ooi.meta?.workflow != Meta.WorkflowState.DELETED

    /**
     * A link under which the item can be shared (`contents/<id>/share`); null for an item not on
     * the server yet, or when the request fails.
     */
    fun loadSharingLink(id: String): BaseRequest<ShareableObject> {
        val backendId = manager.backendIdOf(id) ?: id.takeUnless { manager.isLocalId(it) } ?: return ResultRequest(null)
        return manager.work {
            val session = manager.oa.community().user().activeSession
            val client = SyncClient(manager.oa, session ?: Session.builder().token("").build())
            runCatching { client.post(client.uri("contents", backendId, "share"), null) }.getOrNull()
                ?.let { ObjectMappers.sharedMapper.treeToValue(it, ShareableObject::class.java) }
        }
    }

    /**
     * Removes the temporary files that writes to the device's store left behind when they were cut
     * off, those older than [before] (ms since the epoch); answers how many were removed.
     */
    fun cleanupPendingSyncData(before: Long): BaseRequest<Int> = manager.work {
        File(manager.applicationContext.filesDir, "oa_sync").walkTopDown()
            .filter { it.isFile && it.name.endsWith(".tmp") && it.lastModified() < before }
            .count { it.delete() }
    }
}
