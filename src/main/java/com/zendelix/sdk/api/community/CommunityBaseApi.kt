package com.zendelix.sdk.api.community

import android.net.Uri
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.ApiResponse
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ContentsIdDataListAnswer
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.coroutine.ObjectParser
import com.zendelix.sdk.chainOptional
import com.zendelix.sdk.objects.community.CommunityResult
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.transform
import java.io.InputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The base of the community modules: requests under `community/`, sent with the signed-in user's
 * token where there is one, and answers wrapped in [CommunityResult] where the module says so.
 */
internal abstract class CommunityBaseApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration) {

    /**
     * The signed-in user's session; null when no one is signed in.
     */
    protected val session: Session?
        get() = oa.community().user().activeSession

    protected fun communityUriBuilder(vararg segments: String): Uri.Builder =
        getBaseUriBuilder().appendPath("community").apply { segments.forEach { appendPath(it) } }

    /**
     * A GET request that carries the token, if one is given.
     */
    protected fun createGet(uriBuilder: Uri.Builder, token: String?): Request = createHttpGet(uriBuilder).withToken(token)

    /**
     * A POST request with the token and a JSON body (an empty one when [json] is null).
     */
    protected fun createPost(uriBuilder: Uri.Builder, token: String, json: Any?): Request =
        Request.Builder()
            .url(uriBuilder.build().toString())
            .post(
                (json?.let { ObjectMappers.sharedMapper.writeValueAsBytes(it) } ?: ByteArray(0))
                    .toRequestBody(JSON)
            )
            .build()
            .withToken(token)

    private fun Request.withToken(token: String?): Request = newBuilder()
        .apply { RequestFactory.createHeaders(token).forEach { (name, value) -> header(name, value) } }
        .build()

    /**
     * A request for one answer, read from the body by [parse]. It answers the data, or
     * [CommunityResult.Error.REQUEST_FAILED] when the server refused, could not be reached or
     * gave an answer that can't be read.
     */
    protected fun <T : Any> createResultRequest(
        request: Request,
        cachingOptions: CachingOptions?,
        parse: (InputStream) -> T?
    ): BaseRequest<CommunityResult<T>> =
        createBaseRequest<T, CommunityAnswer<T>>(listOf(request), ObjectParser { body ->
            CommunityAnswer(listOfNotNull(parse(body)))
        }, cachingOptions).chainOptional { values ->
            ResultRequest(
                values?.firstOrNull()?.let { CommunityResult.success(it) }
                    ?: CommunityResult.failure(CommunityResult.Error.REQUEST_FAILED)
            )
        }

    /**
     * The request that [create] makes for the signed-in user; with no one signed in it answers
     * [CommunityResult.Error.NOT_LOGGED_IN] at once, without asking the server.
     */
    protected fun <T> withSession(create: (Session) -> BaseRequest<CommunityResult<T>>): BaseRequest<CommunityResult<T>> =
        session?.let(create) ?: ResultRequest(CommunityResult.failure(CommunityResult.Error.NOT_LOGGED_IN))

    /**
     * A request for one block of objects, which the answer holds as a list under [key] next to
     * `count` (all there are) and `startIndex`.
     */
    protected fun <T : Any> createBlockRequest(
        request: Request,
        key: String,
        type: Class<T>,
        cachingOptions: CachingOptions?
    ): BaseRequest<ContentsIdDataListAnswer<T>?> =
        createBaseRequest<ContentsIdDataListAnswer<T>, CommunityAnswer<ContentsIdDataListAnswer<T>>>(
            listOf(request),
            ObjectParser { body ->
                val mapper = ObjectMappers.sharedMapper
                val answer = mapper.readTree(body)
                CommunityAnswer(
                    listOf(
                        ContentsIdDataListAnswer(
                            answer.path(key).map { mapper.treeToValue(it, type) },
                            answer.path("count").asInt(),
                            answer.path("startIndex").asInt()
                        )
                    )
                )
            },
            cachingOptions
        ).transform<List<ContentsIdDataListAnswer<T>>, ContentsIdDataListAnswer<T>?> { it.firstOrNull() }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}

/**
 * The objects read from one answer of the server.
 */
internal class CommunityAnswer<T : Any>(private val values: List<T>) : ApiResponse<T> {

    override fun get(): List<T> = values
}
