package com.zendelix.sdk.api.sync

import android.net.Uri
import android.os.Bundle
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.sync.engine.SyncClient
import com.zendelix.sdk.api.sync.engine.SyncError
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Image

/**
 * The user's images on the device. A new image is made from a local file (the argument
 * "image_uri"); when it is synchronised, the file's bytes are uploaded and the image is stored on
 * the server under the upload's id.
 */
class ImagesRepository internal constructor(manager: RepositoryManager) :
    ContentRepository<Image>(manager, Type.IMAGES, OoiType.IMAGE, Image::class.java) {

    override fun newItem(args: Bundle?): Image {
        val uri = args?.getString("image_uri")
        return Image.builder()
            .type(OoiType.IMAGE)
            .title(args?.getString("title") ?: uri?.let { Uri.parse(it).lastPathSegment })
            .uri(uri)
            .build()
    }

    /**
     * Stores new images and changes of stored ones; answers whether anything was written.
     */
    fun createOrUpdateImages(images: Collection<Image>): BaseRequest<Boolean> = manager.work {
        images.map { image ->
            val request = if (image.id != null && store.find(image.id) != null) update(image) else create(image)
            request?.sync() != null
        }.any { it }
    }

    override fun createOnServer(client: SyncClient, stored: SyncObject, data: ObjectNode): JsonNode? {
        val uri = data.path("uri").textValue()
            ?: return client.post(client.uri("community", "contents"), data)
        val bytes = manager.applicationContext.contentResolver.openInputStream(Uri.parse(uri))?.use { it.readBytes() }
            ?: throw SyncClient.SyncException(SyncError.Kind.REJECTED, 0, "the image file $uri can't be read")
        val mediaType = if (bytes.size > 3 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte()) "image/png" else "image/jpeg"
        val upload = client.postBytes(client.uri("community", "images"), bytes, mediaType)
        val uploadId = upload?.path("id")?.takeUnless { it.isMissingNode || it.isNull }?.asText()
            ?: throw SyncClient.SyncException(SyncError.Kind.REJECTED, 0, "the image file $uri was not uploaded")
        data.remove("uri")
        data.put("uploadId", uploadId)
        return client.post(client.uri("community", "contents"), data)
    }
}
