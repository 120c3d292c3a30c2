/*
 * Implements UtilModule by wrapping each piece of work in a WorkRequest. That request runs the
 * work on the SDK's work dispatcher, answers on its response dispatcher, and logs a thrown
 * exception and answers null. The two HTTP methods run their calls synchronously inside that work
 * and close each response with use. They answer null for an unsuccessful status or a missing body,
 * so callers see null rather than an exception.
 */
package com.zendelix.sdk.api.util

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.modules.UtilModule
import java.io.ByteArrayInputStream
import java.io.InputStream
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.api.ObjectMappers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class UtilApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), UtilModule {

    override fun <T> block(block: () -> T?): BaseRequest<T> = WorkRequest(oa, block)

    override fun block(runnable: Runnable): BaseRequest<Void> = WorkRequest(oa) {
        runnable.run()
        // The Runnable gives no result, so the lambda answers null to fit BaseRequest<Void>.
        null
    }

    /**
     * The body is read into memory, so the connection is closed when the request answers.
     */
    override fun inputStream(request: Request): BaseRequest<InputStream> = WorkRequest(oa) {
        httpClient.newCall(request).execute().use { response ->
            val body = response.body
            if (response.isSuccessful && body != null) ByteArrayInputStream(body.bytes()) else null
        }
    }

    override fun sendDevMail(from: String, to: String, subject: String, body: String): BaseRequest<ObjectNode> = WorkRequest(oa) {
        val mail = mapOf("from" to from, "to" to to, "subject" to subject, "body" to body)
        val request = Request.Builder()
            .url(getBaseUriBuilder().appendPath("util").appendPath("devmail").build().toString())
            .post(ObjectMappers.sharedMapper.writeValueAsBytes(mail).toRequestBody("application/json".toMediaType()))
            .build()
        httpClient.newCall(request).execute().use { response ->
            val text = response.body?.string()
            // A JSON reply that is not an object, such as an array, also answers null through the
            // safe cast.
            if (response.isSuccessful && text != null) ObjectMappers.sharedMapper.readTree(text) as? ObjectNode else null
        }
    }
}
