/*
 * Builds one API object per module for this instance and hands it out. Each object is created on
 * first use with the configuration found at that moment. The class is also a coroutine scope:
 * coroutines started in it are children of a supervisor job and run on the IO dispatcher, so one
 * failing request doesn't cancel the others. cancel() stops them all, and the scope stays usable
 * afterwards. The configuration is the shared one set in OA, or, when none is set, the one read
 * from the manifest.
 */
package com.zendelix.sdk

import android.content.Context
import com.zendelix.sdk.api.adscampaign.AdsCampaignApi
import com.zendelix.sdk.api.buddybeacon.BuddyBeaconApi
import com.zendelix.sdk.api.carousel.CarouselApi
import com.zendelix.sdk.api.category.CategoryApi
import com.zendelix.sdk.api.community.CommunityApi
import com.zendelix.sdk.api.contentreach.ContentReachApi
import com.zendelix.sdk.api.contents.ContentsApi
import com.zendelix.sdk.api.filter.FilterApi
import com.zendelix.sdk.api.map.MapApi
import com.zendelix.sdk.api.navigation.NavigationApi
import com.zendelix.sdk.api.platformdata.PlatformDataApi
import com.zendelix.sdk.api.project.ProjectApi
import com.zendelix.sdk.api.routing.RoutingApi
import com.zendelix.sdk.api.search.SearchApi
import com.zendelix.sdk.api.util.UtilApi
import com.zendelix.sdk.api.weather.WeatherApi
import com.zendelix.sdk.modules.AdsCampaignModule
import com.zendelix.sdk.modules.BuddyBeaconModule
import com.zendelix.sdk.modules.CarouselModule
import com.zendelix.sdk.modules.CategoryModule
import com.zendelix.sdk.modules.ContentReachModule
import com.zendelix.sdk.modules.ContentsModule
import com.zendelix.sdk.modules.MapModule
import com.zendelix.sdk.modules.NavigationModule
import com.zendelix.sdk.modules.PlatformDataModule
import com.zendelix.sdk.modules.ProjectModule
import com.zendelix.sdk.modules.RoutingModule
import com.zendelix.sdk.modules.SearchModule
import com.zendelix.sdk.modules.UtilModule
import com.zendelix.sdk.modules.WeatherModule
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

    /**
     * The application context is used when there is one, so that an activity passed in is not kept
     * alive by this instance.
     */
    val context: Context = context.applicationContext ?: context

    /**
     * A supervisor job: a child that fails cancels neither the job nor its other children.
     */
    val job = SupervisorJob()

    val workDispatcher: CoroutineDispatcher = Dispatchers.IO

    val responseDispatcher: CoroutineDispatcher = Dispatchers.Main

    /**
     * Every coroutine launched in this scope runs on IO and is a child of job, which is what lets
     * cancel() reach it.
     */
    override val coroutineContext: CoroutineContext
        get() = job + workDispatcher

    /**
     * Each module is built on first access and then kept, so it keeps the configuration read at
     * that moment; a later setSharedConfiguration doesn't reach it. If getConfiguration throws,
     * nothing is stored and the next access tries again.
     */
    private val contentsApi by lazy { ContentsApi(this, getConfiguration()) }
    private val adsCampaignApi by lazy { AdsCampaignApi(this, getConfiguration()) }
    /**
     * Internal rather than private so that OAX can hand these three out as its extended module
     * types.
     */
    internal val communityApi by lazy { CommunityApi(this, getConfiguration()) }
    internal val projectApi by lazy { ProjectApi(this, getConfiguration()) }
    internal val filterApi by lazy { FilterApi(this, getConfiguration()) }
    private val routingApi by lazy { RoutingApi(this, getConfiguration()) }
    private val categoryApi by lazy { CategoryApi(this, getConfiguration()) }
    private val platformDataApi by lazy { PlatformDataApi(this, getConfiguration()) }
    private val weatherApi by lazy { WeatherApi(this, getConfiguration()) }
    private val mapApi by lazy { MapApi(this, getConfiguration()) }
    private val carouselApi by lazy { CarouselApi(this, getConfiguration()) }
    private val contentReachApi by lazy { ContentReachApi(this, getConfiguration()) }
    private val searchApi by lazy { SearchApi(this, getConfiguration()) }
    private val buddyBeaconApi by lazy { BuddyBeaconApi(this, getConfiguration()) }
    private val navigationApi by lazy { NavigationApi(this, getConfiguration()) }

    /**
     * Work run off the main thread as a request; also reachable as [util].
     */
    val util: UtilModule by lazy { UtilApi(this, getConfiguration()) }

    /**
     * The shared configuration, read from the manifest when none is set yet.
     */
    fun getConfiguration(): Configuration =
        OA.getSharedConfiguration() ?: ManifestReader.getConfiguration(context)
        ?: throw IllegalStateException("No SDK configuration in the manifest")

    fun contents(): ContentsModule = contentsApi

    fun adsCampaign(): AdsCampaignModule = adsCampaignApi

    fun community(): CommunityModule = communityApi

    fun routing(): RoutingModule = routingApi

    fun category(): CategoryModule = categoryApi

    fun project(): ProjectModule = projectApi

    fun platformData(): PlatformDataModule = platformDataApi

    fun weather(): WeatherModule = weatherApi

    fun map(): MapModule = mapApi

    fun carousel(): CarouselModule = carouselApi

    fun contentReach(): ContentReachModule = contentReachApi

    fun search(): SearchModule = searchApi

    fun buddyBeacon(): BuddyBeaconModule = buddyBeaconApi

    fun navigation(): NavigationModule = navigationApi

    /**
     * Returns the same lazily built instance as the util property.
     */
    fun util(): UtilModule = util

    fun cancel() {
        // cancelChildren rather than cancel: the job itself stays active, so requests made after
        // this call still run.
        job.cancelChildren()
    }

    companion object {
        /**
         * Prints what CachingInterceptor does with each request.
         */
        const val LOG_HTTP_CACHING = false
    }
}
