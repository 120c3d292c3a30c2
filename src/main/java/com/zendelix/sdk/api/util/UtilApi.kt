package com.zendelix.sdk.api.util

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.modules.UtilModule
import java.io.ByteArrayInputStream
import java.io.InputStream
import okhttp3.Request

internal class UtilApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), UtilModule {

    override fun <T> block(block: () -> T?): BaseRequest<T> = WorkRequest(oa, block)

    override fun block(runnable: Runnable): BaseRequest<Void> = WorkRequest(oa) {
        runnable.run()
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
}
