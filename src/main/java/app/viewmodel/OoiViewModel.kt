/*
 * Creates each kind of LiveData the screen needs the first time its getter is called, starts it
 * and keeps it in a field, so later calls return the same running instance. Most sources subclass
 * ApplicationLiveData: their load() starts an asynchronous SDK request, and a companion callback
 * hands the result to setValue. Some sources also receive intent filters for repository change
 * broadcasts and sync manager resets. The refresh methods call load() again on a source that
 * already exists. onCleared stops whatever was created and deactivates the profile repository.
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.AppRepositories
import app.category.ApplicationLiveData
import app.category.OoiDetailedLiveData
import app.category.ProfileRepository
import app.storage.ExcludedIdsStore
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncAuthority
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.api.sync.query.ToursRepositoryQuery
import com.zendelix.sdk.api.sync.query.TracksRepositoryQuery
import com.zendelix.sdk.chainCombineOptional
import com.zendelix.sdk.objects.community.CommunityResult
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.community.incentives.ProfileBanner
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.transformOptional
import com.zendelix.sdk.utils.TimestampUtils

class OoiViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Null until getUser first runs. After that, every getUser call returns this same started
     * instance.
     */
    private var userSource: AppRepositories? = null
    private var profileRepository: ProfileRepository? = null
    private var profileBannersSource: ApplicationLiveData<List<ProfileBanner>>? = null
    /**
     * Holds at most one detail source, tied to a single id. getOoiDetail replaces it when a
     * different id is asked for.
     */
    private var ooiDetailSource: OoiDetailedLiveData? = null
    /**
     * Source for the most recently modified tour or track. It is created once by getLatestOoi.
     */
    private var ooiDetailedSource: ApplicationLiveData<OoiDetailed>? = null
    private var forYouSource: ApplicationLiveData<ForYouAnswer>? = null

    /**
     * The safe calls skip sources that were never requested. propagateInactive balances the
     * propagateActive made in getProfileRepository.
     */
    override fun onCleared() {
        super.onCleared()
        userSource?.stop()
        ooiDetailSource?.stop()
        ooiDetailedSource?.stop()
        profileRepository?.propagateInactive()
        profileBannersSource?.stop()
        forYouSource?.stop()
    }

    /**
     * Stopping and clearing the field makes the next getOoiDetail build a fresh source, even for
     * the same id.
     */
    fun releaseOoiDetail() {
        ooiDetailSource?.stop()
        ooiDetailSource = null
    }

    fun getUser(): LiveData<User> {
        var source = userSource
        if (source != null) {
            return source
        }

        source = AppRepositories.getInstance(getApplication<Application>())
        source.start()
        userSource = source

        return source
    }

    fun getProfileRepository(): ProfileRepository {
        var repository = profileRepository
        if (repository != null) {
            return repository
        }

        repository = ProfileRepository.getInstance(getApplication<Application>())
        // Activated only when the repository is first fetched here. Later calls return it without
        // activating it again.
        repository.propagateActive()
        profileRepository = repository

        return repository
    }

    fun getProfileBanners(): LiveData<List<ProfileBanner>> {
        var source = profileBannersSource
        if (source != null) {
            return source
        }

        source = ProfileBannersSource(getApplication<Application>())
        source.start()
        profileBannersSource = source

        return source
    }

    /**
     * Does nothing if getProfileBanners has not been called yet.
     */
    fun refreshProfileBanners() {
        profileBannersSource?.load()
    }

    fun getForYou(): LiveData<ForYouAnswer> {
        var source = forYouSource
        if (source != null) {
            return source
        }

        // Reloads on user profile updates for any id ("*") and on either sync manager reset
        // action.
        source = ForYouSource(getApplication<Application>(), arrayOf(
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.USER_PROFILE, "*"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET")))
        forYouSource = source
        source.start()

        return source
    }

    fun getOoiDetail(id: String): LiveData<OoiDetailed> {
        // Example: calling getOoiDetail("a") twice returns the same source. A following
        // getOoiDetail("b") stops the "a" source and creates a new one, so only one detail source
        // runs at a time.
        when (val source = ooiDetailSource) {
            null -> {
                // nothing
            }

            else -> if (source.id == id) {
                return source
            } else {
                source.stop()
            }
        }

        // No source for this id, create one and start it, then return.
        val live = OoiDetailedLiveData(getApplication<Application>(), id)
        live.start()
        ooiDetailSource = live

        return live
    }

    fun getLatestOoi(): LiveData<OoiDetailed> {
        val source = ooiDetailedSource
        if (source != null) {
            return source
        }

        // Reacts to both sync manager resets and to creates, updates and deletes of any track or
        // tour.
        return LatestOoiSource(this, getApplication<Application>(), arrayOf(
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
            Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.TRACKS, "*"),
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TRACKS, "*"),
            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TRACKS, "*"),
            Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.TOURS, "*"),
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TOURS, "*"),
            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TOURS, "*")
        ))
            .also {
                it.start()
                ooiDetailedSource = it
            }
    }

    /**
     * Does nothing until getLatestOoi has created the source.
     */
    fun refreshOoi() {
        ooiDetailedSource?.load()
    }

    /**
     * The community synchronisation's status while observed: how many of the user's items wait
     * for upload.
     */
    fun getSyncStatus(): LiveData<SyncStatus> = object : LiveData<SyncStatus>(), RepositoryManager.SyncStatusListener {
        // The expression body builds a new, uncached LiveData on every getSyncStatus call. Each
        // instance looks up the manager once.
        private val manager = RepositoryManager.instance(getApplication())

        // The listener is registered first, and then the current community status is set, so a new
        // observer gets a value without waiting for a change.
        override fun onActive() {
            manager.registerSyncStatusListener(this)
            value = manager.getSyncStatus(SyncAuthority.COMMUNITY)
        }

        // Unregistering while no observer is active stops updates from reaching an unobserved
        // LiveData.
        override fun onInactive() = manager.unregisterSyncStatusListener(this)

        override fun onStatusChanged(syncAuthority: SyncAuthority, syncStatus: SyncStatus) {
            // postValue lets the update be delivered from a thread other than the main one.
            // Statuses for other authorities are ignored.
            if (syncAuthority == SyncAuthority.COMMUNITY) postValue(syncStatus)
        }
    }

    class LatestOoiSource(
        private val viewModel: OoiViewModel,
        application: Application,
        intentFilters: Array<IntentFilter>
    ) : ApplicationLiveData<OoiDetailed>(application, intentFilters) {
        /**
         * Each query asks for a single item. The tour result becomes the pair's first value and
         * the track result its second.
         */
        override fun load() {
            // Load the latest tour and the latest track, the more recently modified one is kept
            val tourQueryBuilder = ToursRepositoryQuery.builder()
                .count(1)

            val trackQueryBuilder = TracksRepositoryQuery.builder()
                .count(1)

            // Excluded ids apply only to the track query. When the store returns null, the tracks
            // are not filtered.
            ExcludedIdsStore(viewModel.getApplication<Application>()).get()?.let {
                trackQueryBuilder.excludeIds(it)
            }

            RepositoryManager.instance(viewModel.getApplication<Application>())
                .loadOois(tourQueryBuilder.build())
                .transformOptional {
                    // A null or empty list becomes null here, so a missing tour still lets the
                    // track query run.
                    it?.firstOrNull()
                }
                .chainCombineOptional {
                    RepositoryManager.instance(viewModel.getApplication<Application>())
                        .loadOois(trackQueryBuilder.build())
                        .transformOptional {
                            it?.firstOrNull()
                        }
                }
                .async {
                    onOoiPairLoaded(this, it)
                }
        }

        private companion object {
            fun onOoiPairLoaded(
                source: LatestOoiSource,
                result: Pair<OoiDetailed?, OoiDetailed?>?
            ) {
                val first = result?.first
                val second = result?.second

                // Compare last modified at, modified ooi has priority, disregarding the fact whether it is a Track or a Tour...
                val firstModificationDate = TimestampUtils.millisFromIso8601Timestamp(first?.meta?.timestamp?.lastModifiedAt ?: "")
                val secondModificationDate = TimestampUtils.millisFromIso8601Timestamp(second?.meta?.timestamp?.lastModifiedAt ?: "")

                when {
                    // Only a strictly newer tour wins. Example: tour 2000 ms and track 1000 ms
                    // gives the tour. Equal times such as 1000 and 1000 give the track, which may
                    // itself be null.
                    firstModificationDate > secondModificationDate -> first
                    else -> second
                }.let {
                    source.setValue(it)
                }
            }
        }
    }

    class ForYouSource(
        application: Application,
        intentFilters: Array<IntentFilter>
    ) : ApplicationLiveData<ForYouAnswer>(application, intentFilters) {

        override fun load() {
            // The answer's data is published, or null when the result is null.
            oax().community().recommendations().loadRecommendedForYou().async {
                onForYouResult(this, it)
            }
        }

        private companion object {
            fun onForYouResult(
                source: ForYouSource,
                result: CommunityResult<ForYouAnswer>?
            ) {
                source.setValue(result?.data)
            }
        }
    }

    class ProfileBannersSource(
        application: Application
    ) : ApplicationLiveData<List<ProfileBanner>>(application) {

        override fun load() {
            oax().communityX().incentives().profileBanners().async {
                onBannersResult(this, it)
            }
        }

        private companion object {
            fun onBannersResult(
                source: ProfileBannersSource,
                result: CommunityResult<List<ProfileBanner>>?
            ) {
                // A null result or null data becomes an empty list, so observers never receive
                // null from this source.
                val banners = result?.data ?: emptyList()

                source.setValue(banners.applyAuthorizationTokenIfNecessary(source.oax()))
            }

            /**
             * Applies the current authorized user's authorization token to the [ProfileBanner]'s
             * button url.
             */
            fun List<ProfileBanner>.applyAuthorizationTokenIfNecessary(
                oax: OAX
            ): List<ProfileBanner> {
                // Without an active session, the list is returned unchanged.
                val authorizationToken = oax.communityX().user().activeSession?.token ?: return this

                return map {
                    val buttonUrl = it.buttonUrl?.let { buttonUrl -> Uri.parse(buttonUrl) }

                    when {
                        // The token is added only to a button url that has no "token" parameter
                        // yet. Example: a url with query a=1 becomes a=1&token=<session token>.
                        // Banners with no url, or that already carry a token, are returned as they
                        // are.
                        buttonUrl != null && buttonUrl.getQueryParameter("token") == null -> {
                            // A new banner is built through newBuilder, so the input banner object
                            // is left unchanged.
                            it.newBuilder()
                                    .buttonUrl(
                                            buttonUrl.buildUpon()
                                                    .appendQueryParameter(
                                                            "token",
                                                            authorizationToken
                                                    )
                                                    .build()
                                                    .toString()
                                    )
                                    .build()
                        }
                        else -> it
                    }
                }
            }
        }
    }
}
