package com.zendelix.sdk.api.sync

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.sync.engine.SyncClient
import com.zendelix.sdk.api.sync.engine.SyncError
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.api.util.WorkRequest
import com.zendelix.sdk.logging.LogcatLogger
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Poi
import com.zendelix.sdk.objects.ooi.verbose.Track
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

/**
 * The user's content on the device, one [Repository] per kind, and its synchronisation with the
 * server for the signed-in session (`community().user().activeSession`). Synchronisations run one
 * after another on their own thread; listeners hear how they stand on the main thread.
 */
class RepositoryManager private constructor(context: Context) {

    /**
     * Hears how synchronisations stand, on the main thread.
     */
    fun interface SyncStatusListener {

        fun onStatusChanged(syncAuthority: SyncAuthority, syncStatus: SyncStatus)
    }

    val applicationContext: Context = context.applicationContext ?: context

    internal val oa = OAX(applicationContext)

    /**
     * The logger of the synchronisation: the SDK's configured one.
     */
    val syncLogger: Logger
        get() = runCatching { oa.getConfiguration().getLogger() }.getOrNull() ?: fallbackLogger

    private val fallbackLogger = LogcatLogger()

    val tours = ToursRepository(this)
    val tracks = ContentRepository(this, Repository.Type.TRACKS, OoiType.TRACK, Track::class.java)
    val pois = ContentRepository(this, Repository.Type.POIS, OoiType.POI, Poi::class.java)
    val gastronomies = ContentRepository(this, Repository.Type.GASTRONOMIES, OoiType.GASTRONOMY, Gastronomy::class.java)
    val facilities = FacilitiesRepository(this)
    val comments = CommentsRepository(this)
    val conditions = ConditionsRepository(this)
    val tasks = TasksRepository(this)
    val images = ImagesRepository(this)
    val baskets = BasketsRepository(this)
    val myMap = MyMapRepository(this)
    val starredBaskets = StarredBasketsRepository(this)
    @get:JvmName("challengesRepository")
    val challenges = ChallengesRepository(this)
    val socialGroups = SocialGroupsRepository(this)
    val teamActivities = TeamActivitiesRepository(this)
    val socialFollowing = SocialFollowingRepository(this)
    val socialFollowers = SocialFollowersRepository(this)
    val socialBlocking = SocialBlockingRepository(this)
    val socialBlockers = SocialBlockersRepository(this)
    val buddyBeacon = BuddyBeaconRepository(this)
    val userProfile = UserProfileRepository(this)
    val contentReach = ContentReachRepository(this)
    val foreignPois = ForeignContentRepository(this, Repository.Type.FOREIGN_POIS, OoiType.POI, Poi::class.java)
    val foreignGastronomies =
        ForeignContentRepository(this, Repository.Type.FOREIGN_GASTRONOMIES, OoiType.GASTRONOMY, Gastronomy::class.java)
    val foreignFacilities =
        ForeignContentRepository(this, Repository.Type.FOREIGN_FACILITIES, OoiType.FACILITY, Facility::class.java)

    /**
     * The repositories in the order they are synchronised: images before what shows them, items
     * before what is about them, lists last.
     */
    private val repositories: List<Repository<*>> = listOf(
        images, tours, tracks, pois, gastronomies, facilities, socialGroups, teamActivities, tasks, comments, conditions,
        baskets, starredBaskets, challenges, socialFollowing, socialFollowers, socialBlocking, socialBlockers, buddyBeacon,
        userProfile, contentReach, foreignPois, foreignGastronomies, foreignFacilities
    )

    private val contentRepositories get() = repositories.filterIsInstance<ContentRepository<*>>()

    private val utils = RepositoryUtils(this)

    private val executor = Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "oa-sync").apply { isDaemon = true } }
    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArraySet<SyncStatusListener>()

    @Volatile
    private var status = SyncStatus(false, emptyList(), null, null, emptyMap())

    /**
     * The items the user bought, as the device holds them. The store's purchases are not
     * synchronised with the content server, so this repository is outside the sync.
     */
    val purchases = ContentRepository(this, Repository.Type.PURCHASES, OoiType.OTHER, OoiDetailed::class.java)

    /**
     * Switches of the synchronisation, kept on the device.
     */
    enum class BoolSyncSetting(val key: String, val defaultValue: Boolean) {
        SYNC_IMAGES_WITH_MOBILE_DATA("sync_images_with_mobile_data", false)
    }

    /**
     * Texts the synchronisation keeps on the device (null until set).
     */
    enum class StringSyncSetting(val key: String) {
        CMS_ACTIVE_LOGON_ORGANIZATION("cms_active_logon_organization")
    }

    private val settings get() = applicationContext.getSharedPreferences("oa_sync_settings", Context.MODE_PRIVATE)

    operator fun get(setting: BoolSyncSetting): Boolean = settings.getBoolean(setting.key, setting.defaultValue)

    operator fun get(setting: StringSyncSetting): String? = settings.getString(setting.key, null)

    fun utils(): RepositoryUtils = utils

    /**
     * [challenges], for callers that ask for it by its getter's name.
     */
    fun getChallenges(): ChallengesRepository = challenges

    fun getRepositoryByType(type: Repository.Type): Repository<*>? =
        if (type == Repository.Type.MY_MAP) myMap else repositories.firstOrNull { it.type == type }

    // Ids

    internal fun backendIdOf(id: String): String? = contentRepositories.firstNotNullOfOrNull { it.backendIdOf(id) }

    /** The object on the device with this id, or null. */
    internal fun localItem(id: String): OoiDetailed? =
        contentRepositories.firstOrNull { it.hasId(id) }?.load(id)?.sync() as? OoiDetailed

    internal fun isLocalId(id: String): Boolean = id.startsWith("local-") ||
        BasketsRepository.BasketId.asBasketId(id) != null || id == UserProfileRepository.userProfileDefaultLocalId()

    /**
     * The server ids of these ids, in their order; null for one the server does not know yet.
     */
    fun mapLocalIdsToBackendIdsOrFail(ids: List<String?>): List<String?> =
        ids.map { id -> id?.let { if (isLocalId(it)) backendIdOf(it) else it } }

    /**
     * The server's ids of objects on the device, by their ids; an object not sent yet maps to null,
     * an id the device doesn't hold to itself.
     */
    fun mapLocalIdsToBackendIds(ids: List<String>): Map<String, String?> =
        ids.associateWith { id -> backendIdOf(id) ?: id.takeUnless { isLocalId(it) } }

    // Loads across repositories

    /**
     * The objects of the query's repository (tours, tracks, lists, ...) on the device.
     */
    fun loadOois(query: RepositoryQuery): BaseRequest<List<OoiDetailed>> {
        val repository = getRepositoryByType(query.getType()) as? ContentRepository<*> ?: return ResultRequest(emptyList())
        return work { repository.query(query) }
    }

    /**
     * The local file of a document on the device; null when there is none.
     */
    fun loadDocument(id: String?): BaseRequest<InputStream> =
        if (id == null) ResultRequest(null) else work { facilities.openDocument(id) }

    internal fun <T> work(block: () -> T?): BaseRequest<T> = WorkRequest(oa, block)

    // Synchronisation

    fun getSyncStatus(syncAuthority: SyncAuthority): SyncStatus = status.let {
        SyncStatus(it.isRunning, it.queriedRepositories, it.currentRepository, it.syncError, unsyncedObjectIds())
    }

    private fun unsyncedObjectIds(): Map<Repository.Type, Set<String>> =
        repositories.associate { it.type to it.unsyncedIds() }.filterValues { it.isNotEmpty() }

    fun registerSyncStatusListener(listener: SyncStatusListener) {
        listeners += listener
    }

    fun unregisterSyncStatusListener(listener: SyncStatusListener) {
        listeners -= listener
    }

    fun requestSync(vararg types: Repository.Type) = requestSync(types.toList())

    @JvmOverloads
    fun requestSync(types: Collection<Repository.Type>, trigger: SyncTrigger = SyncTrigger.USER) = schedule(types, trigger)

    /**
     * Synchronises every repository.
     */
    @JvmOverloads
    fun requestCommunitySync(trigger: SyncTrigger = SyncTrigger.USER) = schedule(repositories.map { it.type }, trigger)

    private fun schedule(types: Collection<Repository.Type>, trigger: SyncTrigger) {
        val wanted = types.map { if (it == Repository.Type.MY_MAP) Repository.Type.BASKETS else it }.toSet()
        val queued = repositories.filter { it.type in wanted }
        if (queued.isEmpty()) return
        executor.execute { synchronize(queued, trigger) }
    }

    private fun synchronize(queued: List<Repository<*>>, trigger: SyncTrigger) {
        val session = oa.community().user().activeSession
        val queriedTypes = queued.map { it.type }
        var error: SyncError? = null
        for (repository in queued) {
            publish(SyncStatus(true, queriedTypes, repository.type, null, emptyMap()))
            val result = when {
                session != null -> repository.synchronize(session, trigger)
                repository is ContentReachRepository -> repository.synchronizeWithoutSession()
                else -> SyncError(SyncError.Kind.NOT_LOGGED_IN, repository.type, null)
            }
            if (result != null) {
                syncLogger.w(TAG, "synchronisation of ${repository.type} ended with $result")
                error = error ?: result
            }
            // A session the server no longer takes ends the whole run.
            if (result?.kind == SyncError.Kind.UNAUTHORIZED) break
        }
        publish(SyncStatus(false, queriedTypes, null, error, emptyMap()))
    }

    private fun publish(next: SyncStatus) {
        status = next
        val snapshot = getSyncStatus(SyncAuthority.COMMUNITY)
        mainHandler.post { listeners.forEach { it.onStatusChanged(SyncAuthority.COMMUNITY, snapshot) } }
    }

    // Resets

    /**
     * Forgets what the device holds from the server, keeping what was not sent yet, and announces
     * it (ACTION_SYNC_MANAGER_SAFE_RESET).
     */
    fun safeReset() {
        repositories.forEach { it.reset(true) }
        broadcast(Repository.Broadcast.ACTION_SYNC_MANAGER_SAFE_RESET)
    }

    /**
     * Signs the user out on the server, ends the session on the device and forgets all of the
     * user's content (ACTION_SYNC_MANAGER_RESET); answers whether the server took the sign-out.
     */
    fun logoutUser(): BaseRequest<Boolean> = work {
        val session = oa.community().user().activeSession
        val signedOut = session != null && runCatching {
            val client = SyncClient(oa, session)
            client.post(client.uri("community", "logout"), null)
        }.isSuccess
        oa.community().user().activeSession = null
        repositories.forEach { it.reset(false) }
        broadcast(Repository.Broadcast.ACTION_SYNC_MANAGER_RESET)
        signedOut
    }

    private fun broadcast(action: String) {
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(action))
    }

    companion object {

        private const val TAG = "RepositoryManager"

        private val instances = WeakHashMap<Context, WeakReference<RepositoryManager>>()

        @Volatile
        private var instance: RepositoryManager? = null

        /**
         * The manager of the application the context belongs to (a new application, as each test
         * makes one, gets a new manager; an earlier one keeps its own).
         */
        @JvmStatic
        fun instance(context: Context): RepositoryManager {
            val application = context.applicationContext ?: context
            return synchronized(this) {
                instances[application]?.get() ?: RepositoryManager(application).also {
                    instances[application] = WeakReference(it)
                    instance = it
                }
            }
        }

        /**
         * The manager made last, once one was made.
         */
        internal fun current(): RepositoryManager? = instance
    }
}
