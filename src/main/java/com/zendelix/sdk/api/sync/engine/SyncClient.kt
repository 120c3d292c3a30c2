/*
 * Wraps the sync engine's HTTP traffic: uri() turns the configured API server address plus path
 * segments into a builder, each verb method turns that builder into an OkHttp request, and call()
 * adds the headers, runs the request and maps the outcome. A success yields the parsed JSON tree,
 * or null for an empty body, and a failure leaves as SyncException. ownIds() and contents() build
 * on get() to list the user's content and then fetch it.
 */
package com.zendelix.sdk.api.sync.engine

import android.net.Uri
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.HttpClients
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.community.authentication.Session
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The synchronisation's blocking calls to the server, all with the session's token and past the
 * HTTP cache. A refused call throws [SyncException] with the kind of error; an unreachable server
 * [SyncException] of kind NETWORK.
 */
internal class SyncClient(private val oa: OABase, private val session: Session) {

    /**
     * status is the HTTP code, or 0 when no response came back, as for an IOException or a missing
     * server address.
     */
    class SyncException(val kind: SyncError.Kind, val status: Int, message: String?) : Exception(message)

    private val http get() = HttpClients.get(oa.context, oa.getConfiguration())

    /**
     * Throws NETWORK with status 0 when no server address is configured; each segment is appended
     * as one encoded path segment.
     */
    fun uri(vararg segments: String): Uri.Builder =
        Uri.parse(oa.getConfiguration().apiServer.url ?: throw SyncException(SyncError.Kind.NETWORK, 0, "no server address"))
            .buildUpon()
            .apply { segments.forEach { appendPath(it) } }

    /**
     * An empty successful body makes call() return null, so the !! ends in a NullPointerException
     * rather than a SyncException.
     */
    fun get(uri: Uri.Builder): JsonNode = call(Request.Builder().url(uri.build().toString()).get())!!

    fun post(uri: Uri.Builder, body: Any?): JsonNode? = call(Request.Builder().url(uri.build().toString()).post(json(body)))

    fun postBytes(uri: Uri.Builder, bytes: ByteArray, mediaType: String): JsonNode? =
        call(Request.Builder().url(uri.build().toString()).post(bytes.toRequestBody(mediaType.toMediaType())))

    fun put(uri: Uri.Builder, body: Any?): JsonNode? = call(Request.Builder().url(uri.build().toString()).put(json(body)))

    fun delete(uri: Uri.Builder): JsonNode? = call(Request.Builder().url(uri.build().toString()).delete())

    /**
     * The ids of all the signed-in user's content of a kind.
     */
    fun ownIds(contentType: String): List<String> =
        get(uri("community", "contents", "ids").appendQueryParameter("type", contentType).appendQueryParameter("count", "10000"))
            .path("ids").map { it.asText() }

    /**
     * The whole items of these ids that the user may see, in blocks.
     */
    fun contents(ids: List<String>): List<ObjectNode> = ids.chunked(10).flatMap { block ->
        get(uri("contents", block.joinToString(",")).appendQueryParameter("display", "full"))
            .path("contents").filterIsInstance<ObjectNode>()
    }

    /**
     * Serialises with the shared Jackson mapper; a null body becomes zero bytes that are still
     * labelled as JSON.
     */
    private fun json(body: Any?): RequestBody =
        (body?.let { ObjectMappers.sharedMapper.writeValueAsBytes(it) } ?: ByteArray(0)).toRequestBody(JSON)

    private fun call(builder: Request.Builder): JsonNode? {
        val request = builder
            .header("Authorization", "Bearer ${session.token}")
            .header("Cache-Control", "no-cache")
            .build()
        // Jackson parse errors are IOExceptions too, so a 2xx body that is not JSON also surfaces
        // as NETWORK.
        try {
            http.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    // Only 401 means the session ended; any other failure code, such as 403 or
                    // 500, is REJECTED.
                    val kind = if (response.code == 401) SyncError.Kind.UNAUTHORIZED else SyncError.Kind.REJECTED
                    // Takes the body's error field; a non-JSON body or a missing field yields
                    // null, and the message falls back to, say, "HTTP 500".
                    val message = runCatching { ObjectMappers.sharedMapper.readTree(text).path("error").asText(null) }.getOrNull()
                    throw SyncException(kind, response.code, message ?: "HTTP ${response.code}")
                }
                return if (text.isEmpty()) null else ObjectMappers.sharedMapper.readTree(text)
            }
        } catch (e: IOException) {
            throw SyncException(SyncError.Kind.NETWORK, 0, e.message)
        }
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
