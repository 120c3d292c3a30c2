package com.zendelix.sdk.api.sync

import android.net.Uri
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.sync.engine.SyncClient
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.sdk.objects.ooi.verbose.Facility
import java.io.InputStream
import java.util.UUID

/**
 * The facilities the user keeps on the device, with their documents: a new document is made from a
 * local file and uploaded by [createDocument].
 */
class FacilitiesRepository internal constructor(manager: RepositoryManager, type: Type = Type.FACILITIES) :
    ContentRepository<Facility>(manager, type, OoiType.FACILITY, Facility::class.java) {

    override fun newDocument(uri: String, parentId: String): Document = Document.builder()
        .id("local-" + UUID.randomUUID())
        .type(OoiType.DOCUMENT)
        .title(Uri.parse(uri).lastPathSegment)
        .uri(uri)
        .parentId(parentId)
        .build()

    /**
     * Uploads the document's file; answers the document as the server stores it (with its
     * address), or null when no one is signed in or the upload failed.
     */
    override fun createDocument(document: Document): BaseRequest<Document> = manager.work {
        val session = manager.oa.community().user().activeSession ?: return@work null
        val uri = document.uri ?: return@work document
        val bytes = manager.applicationContext.contentResolver.openInputStream(Uri.parse(uri))?.use { it.readBytes() }
            ?: return@work null
        try {
            val client = SyncClient(manager.oa, session)
            val answer = client.postBytes(client.uri("community", "documents"), bytes, "application/pdf") ?: return@work null
            val id = answer.path("id").takeUnless { it.isMissingNode || it.isNull }?.asText() ?: return@work null
            document.newBuilder()
                .id(id)
                .url(answer.path("url").asText())
                .uri(null)
                .build()
        } catch (e: SyncClient.SyncException) {
            manager.syncLogger.w("FacilitiesRepository", "document upload failed: ${e.message}")
            null
        }
    }

    /**
     * The local file of a document that is on the device; null when none of the facilities holds
     * a document of that id with a local file.
     */
    internal fun openDocument(id: String): InputStream? = items().asSequence()
        .flatMap { it.documents.asSequence() }
        .firstOrNull { it.id == id && it.uri != null }
        ?.let { manager.applicationContext.contentResolver.openInputStream(Uri.parse(it.uri)) }
}
