package com.zendelix.sdk.api

import android.net.Uri
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.coroutine.ObjectParser
import com.zendelix.sdk.api.coroutine.RequestDelegate
import com.zendelix.sdk.transform
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The base of the modules that ask the API server: builds their HTTP requests on the configured
 * server's address and runs them.
 */
abstract class BaseApi(protected val oa: OABase, val configuration: Configuration) : BaseModule {

    @Suppress("PropertyName")
    val OA: OABase
        get() = oa

    protected val httpClient: OkHttpClient
        get() = HttpClients.get(oa.context, configuration)

    /**
     * Adapts each request of this module before it is sent.
     */
    protected open val requestDelegate: RequestDelegate? = null

    override fun getDefaultCachingOptions(): CachingOptions = CachingOptions.builder().build()

    fun getBaseUriBuilder(): Uri.Builder = Uri.parse(
        configuration.apiServer.url ?: throw IllegalStateException("No address for the configured API server")
    ).buildUpon()

    fun createHttpGet(uriBuilder: Uri.Builder): Request = Request.Builder().url(uriBuilder.build().toString()).build()

    /**
     * A request for one JSON object of the given type.
     */
    fun <T : Any> createBaseRequest(
        request: Request,
        type: TypeReference<T>,
        cachingOptions: CachingOptions?
    ): BaseRequest<List<T>> = createBaseRequest(listOf(request), ObjectParser { body ->
        SingleAnswer(ObjectMappers.sharedMapper.readValue(body, type))
    }, cachingOptions)

    /**
     * Runs the requests in parallel and answers the objects of all their answers, in order.
     */
    fun <T : Any, V : ApiResponse<T?>> createBaseRequest(
        requests: List<Request>,
        objectParser: ObjectParser<V>,
        cachingOptions: CachingOptions?
    ): BaseRequest<List<T>> = ApiRequest(
        this, httpClient, requests, requestDelegate, cachingOptions ?: getDefaultCachingOptions(), objectParser
    )

    /**
     * A request for one object, read by [parse] from the JSON answer; null when the request failed
     * or [parse] finds nothing.
     */
    fun <T : Any> createJsonRequest(
        request: Request,
        cachingOptions: CachingOptions?,
        parse: (JsonNode) -> T?
    ): BaseRequest<T> = createBaseRequest<T, SingleAnswer<T>>(listOf(request), ObjectParser { body ->
        SingleAnswer(parse(ObjectMappers.sharedMapper.readTree(body)))
    }, cachingOptions).transform { it.firstOrNull() }

    /**
     * A request for a list of objects of the given class: the JSON answer itself or its array
     * under [key]. Entries that can't be read as that class are left out.
     */
    fun <T : Any> createJsonListRequest(
        request: Request,
        key: String?,
        type: Class<T>,
        cachingOptions: CachingOptions?
    ): BaseRequest<List<T>> = createJsonRequest(request, cachingOptions) { node ->
        val mapper = ObjectMappers.sharedMapper
        (if (key == null) node else node.path(key)).mapNotNull { entry ->
            runCatching { mapper.treeToValue(entry, type) }.getOrNull()?.takeIf { type.isInstance(it) }
        }
    }

    /**
     * A request for an ids answer ({"ids", "count", "startIndex"}).
     */
    fun createIdsRequest(request: Request, cachingOptions: CachingOptions?): BaseRequest<IdListResponse> =
        createJsonRequest(request, cachingOptions) { node ->
            ObjectMappers.sharedMapper.treeToValue(node, IdListAnswer::class.java)
        }

    private class SingleAnswer<T>(private val value: T?) : ApiResponse<T> {
        override fun get(): List<T & Any>? = value?.let { listOf(it) }
    }
}
