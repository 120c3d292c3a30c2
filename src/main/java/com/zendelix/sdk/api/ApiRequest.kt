/*
 * Runs a list of HTTP requests concurrently as one cancellable unit and returns their parsed items
 * concatenated in request order, with null standing for failure or cancellation. ApiRequest
 * creates a child job and shares it with CoroutineAccessImpl, whose load starts one async per
 * request and then awaits them in order. The async method reports through a listener on the
 * response dispatcher, while sync blocks the caller on the work dispatcher.
 */
package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.coroutine.CoroutineAccess
import com.zendelix.sdk.api.coroutine.ObjectParser
import com.zendelix.sdk.api.coroutine.RequestDelegate
import com.zendelix.sdk.api.coroutine.RequestOperation
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request

// This class takes multiple requests, runs them in parallel,
// and puts the deserialized objects into an (ordered) list.
class ApiRequest<T : Any, V : ApiResponse<T?>> internal constructor(
    private val baseApi: BaseApi,
    httpClient: OkHttpClient,
    private val requests: List<Request>,
    requestDelegate: RequestDelegate?,
    cachingOptions: CachingOptions,
    objectParser: ObjectParser<V>
) : BaseRequest<List<T>> {

    /**
     * As a child of the module job, cancelling the module job also cancels this request, while
     * cancelling this job leaves the module job running.
     */
    private val job = Job(baseApi.OA.job)
    private val _coroutine = CoroutineAccessImpl<T, V>(
        baseApi,
        job,
        httpClient,
        requestDelegate,
        requests,
        cachingOptions,
        objectParser
    )

    override fun async(listener: ResultListener<List<T>>?) {
        // With no requests, nothing is launched and the listener gets an empty list at once.
        if (requests.isEmpty()) {
            listener?.onResult(mutableListOf())
            return
        }

        baseApi.OA.launch(job + baseApi.OA.responseDispatcher) {
            val result = try {
                _coroutine.load()
            }
            catch (e: CancellationException) {
                null
            }
            catch (e: InterruptedException) {
                null
            }

            // A plain cancel suppresses the callback, but a failure also cancels the job and still
            // reports null. For example, failed=true and cancelled=true notifies the listener,
            // while failed=false and cancelled=true does not.
            if (!_coroutine.cancelled || _coroutine.failed) {
                listener?.onResult(result)
            }
        }
    }

    override fun sync(): List<T>? {
        if (requests.isEmpty()) {
            return emptyList()
        }

        return try {
            // If cancel runs on another thread, load throws CancellationException here and sync
            // returns null.
            runBlocking(job + baseApi.OA.workDispatcher) {
                _coroutine.load()
            }
        }
        catch (e: CancellationException) {
            null
        }
        catch (e: InterruptedException) {
            null
        }
    }

    override fun cancel() {
        job.cancel()
    }

    override val coroutine: CoroutineAccess<List<T>?>
        get() = _coroutine

    class CoroutineAccessImpl<T : Any, V : ApiResponse<T?>>(
        private val module: BaseApi,
        private val job: Job,
        private val httpClient: OkHttpClient,
        private val requestDelegate: RequestDelegate?,
        private val requests: List<Request>,
        private val cachingOptions: CachingOptions,
        private val objectParser: ObjectParser<V>
    ) : CoroutineAccess<List<T>?> {

        /**
         * Any request's async block can set this, and it is read while awaiting.
         */
        var failed = false
            private set

        override suspend fun load(): List<T>? {
            val deferred = requests.map { request ->
                module.OA.async(job + module.OA.workDispatcher) {
                    val operation = RequestOperation(
                        httpClient,
                        requestDelegate,
                        request,
                        cachingOptions,
                        objectParser
                    )
                    // A null from execute or from get marks the whole batch failed and cancels the
                    // shared job, which stops the remaining requests.
                    operation.execute()
                        ?.let { apiResponse -> apiResponse.get() }
                        ?: run {
                            failed = true
                            cancel()
                            null
                        }
                }
            }

            val result = ArrayList<List<T>>(requests.size)

            // Awaiting in list order keeps the output in request order, whatever order the
            // requests finish in.
            for (d in deferred) {
                if (failed || cancelled) {
                    return null
                }

                // Both checks should be covered by the deferred block in theory, but since we're in an
                // async context, and share the job, this may take place after the block is computed.

                val apiResponse = d.await() ?: return null
                result += apiResponse
            }

            // Results [a,b] and [c] flatten to [a,b,c].
            return if (!failed && !cancelled) result.flatten() else null
        }

        override fun cancel() {
            job.cancel()
        }

        val cancelled: Boolean
            get() = job.isCancelled
    }
}
