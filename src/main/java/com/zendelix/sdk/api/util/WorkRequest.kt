package com.zendelix.sdk.api.util

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OABase
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CoroutineAccess
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A request that runs [work] on the SDK's work dispatcher and answers on the main thread. An
 * exception thrown by the work answers null; a cancelled request (or a cancelled SDK instance)
 * answers nothing.
 */
internal class WorkRequest<T>(private val oa: OABase, private val work: () -> T?) : BaseRequest<T> {

    private val job = Job(oa.job)

    override fun async(listener: ResultListener<T>?) {
        oa.launch(job + oa.responseDispatcher) {
            val result = try {
                withContext(oa.workDispatcher) { runWork() }
            } catch (e: CancellationException) {
                return@launch
            }
            if (job.isActive) {
                listener?.onResult(result)
            }
        }
    }

    override fun sync(): T? = if (job.isCancelled) null else runWork()

    override fun cancel() {
        job.cancel()
    }

    override val coroutine: CoroutineAccess<T?> = object : CoroutineAccess<T?> {
        override suspend fun load(): T? = withContext(job + oa.workDispatcher) { runWork() }

        override fun cancel() = this@WorkRequest.cancel()
    }

    private fun runWork(): T? = try {
        work()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        oa.getConfiguration().getLogger().e(TAG, "work failed", e)
        null
    }

    private companion object {
        const val TAG = "WorkRequest"
    }
}
