package com.zendelix.sdk

import android.content.Context
import com.zendelix.sdk.api.adscampaign.AdsCampaignApi
import com.zendelix.sdk.api.community.CommunityApi
import com.zendelix.sdk.api.contents.ContentsApi
import com.zendelix.sdk.modules.AdsCampaignModule
import com.zendelix.sdk.modules.ContentsModule
import com.zendelix.sdk.modules.community.CommunityModule
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

/**
 * The SDK's entry: hands out its modules, which make their requests with the shared configuration.
 * Requests run on [workDispatcher] and answer on [responseDispatcher] (the main thread); [cancel]
 * stops every request made through this instance.
 */
abstract class OABase(context: Context) : kotlinx.coroutines.CoroutineScope {

    val context: Context = context.applicationContext ?: context

    val job = SupervisorJob()

    val workDispatcher: CoroutineDispatcher = Dispatchers.IO

    val responseDispatcher: CoroutineDispatcher = Dispatchers.Main

    override val coroutineContext: CoroutineContext
        get() = job + workDispatcher

    private val contentsApi by lazy { ContentsApi(this, getConfiguration()) }
    private val adsCampaignApi by lazy { AdsCampaignApi(this, getConfiguration()) }
    private val communityApi by lazy { CommunityApi(this, getConfiguration()) }

    /**
     * The shared configuration, read from the manifest when none is set yet.
     */
    fun getConfiguration(): Configuration =
        OA.getSharedConfiguration() ?: ManifestReader.getConfiguration(context)
        ?: throw IllegalStateException("No SDK configuration in the manifest")

    fun contents(): ContentsModule = contentsApi

    fun adsCampaign(): AdsCampaignModule = adsCampaignApi

    fun community(): CommunityModule = communityApi

    fun cancel() {
        job.cancelChildren()
    }

    companion object {
        /**
         * Prints what CachingInterceptor does with each request.
         */
        const val LOG_HTTP_CACHING = false
    }
}
