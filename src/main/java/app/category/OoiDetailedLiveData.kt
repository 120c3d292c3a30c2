/*
 * Loads one detailed OOI by id and holds it as this LiveData's value. The constructor builds the
 * intent filters and spreads them into the base class's vararg. Sync-manager resets, social
 * changes, comments and challenges are matched with "*" rather than this id. Update and delete
 * changes for contents, baskets, conditions, media, facilities, groups and team activities are
 * matched per id, and an app action covers offline maps. refreshIfEmpty, load and retry each end
 * in refresh(). refresh() picks between the share call and the plain content call and decides
 * whether to force a remote update. It then posts the result as value.
 */
package app.category

import android.app.Application
import android.content.IntentFilter
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * Queries an [OoiDetailed] object either for external or internal OOI object and adds broadcast
 * filters that will react on changes from sync.
 */
public class OoiDetailedLiveData(
    application: Application,
    public val id: String,
    public val type: OoiType? = null,
    public val shareToken: String? = null,

    /**
     * If `true` then the first load will be a forced remote update.
     */
    public val forceRefreshOnInitialLoad: Boolean = false,
) : ApplicationLiveData<OoiDetailed>(
    application,
    *arrayOf(
        // Filters for sync
        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
        // Social
        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.USER_PROFILE, "*"),
        Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.SOCIAL_FOLLOWING, "*"),
        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.SOCIAL_FOLLOWING, "*"),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.SOCIAL_FOLLOWING, "*"),
        Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.SOCIAL_FOLLOWERS, "*"),
        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.SOCIAL_FOLLOWERS, "*"),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.SOCIAL_FOLLOWERS, "*"),
        Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.SOCIAL_BLOCKING, "*"),
        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.SOCIAL_BLOCKING, "*"),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.SOCIAL_BLOCKING, "*"),
        Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.SOCIAL_BLOCKERS, "*"),
        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.SOCIAL_BLOCKERS, "*"),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.SOCIAL_BLOCKERS, "*"),
        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.COMMENTS, "*"),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.COMMENTS, "*"),
        // api: Purchases, Baskets, Conditions, Tours, Tracks, POIs, Gastronomies, Images, Facilities, Social Groups
        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.PURCHASES, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.BASKETS, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.BASKETS, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_BASKETS, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_BASKETS, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.CONDITIONS, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.CONDITIONS, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.CHALLENGES, "*"),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.CHALLENGES, "*"),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_CONDITIONS, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_CONDITIONS, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TOURS, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TOURS, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_TOURS, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_TOURS, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TRACKS, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TRACKS, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_TRACKS, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_TRACKS, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.POIS, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.POIS, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_POIS, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_POIS, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.GASTRONOMIES, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.GASTRONOMIES, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_GASTRONOMIES, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_GASTRONOMIES, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.IMAGES, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.IMAGES, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_IMAGES, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_IMAGES, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FACILITIES, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FACILITIES, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.SOCIAL_GROUPS, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_FACILITIES, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_FACILITIES, id),

        Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.STARRED_BASKETS, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.STARRED_BASKETS, id),

        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, id),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, id),

        // App: Offline stuff
        IntentFilter().apply { addAction("com.zendelix.showcase.api.livedata.OFFLINE_MAPS_CHANGED") },
    )
) {
    // Always calls refresh, even when a value is already present; only the forcing depends on
    // state.
    override fun refreshIfEmpty() {
        // Forces only while both conditions hold. For example, with forceRefreshOnInitialLoad true
        // and value still null, this call forces an UPDATE. Once a result has been posted, value
        // is non-null and later calls go through unforced. With the flag false, this call is never
        // forced.
        refresh(forceRefresh = forceRefreshOnInitialLoad && value == null)
    }

    // Joined to the base class, whose change broadcasts call load(): the item is loaded again.
    override fun load() = refresh(forceRefresh = false)

    // Unlike load() and the usual refreshIfEmpty path, a retry always forces the UPDATE policy, so
    // it asks for a remote update every time.
    override fun retry() {
        refresh(forceRefresh = true)
    }

    // Common path for all loading. The result reaches observers only through value, which is
    // assigned inside the async listener, so the function returns nothing. Callers cannot wait on
    // it.
    fun refresh(forceRefresh: Boolean) {
        // The forced case builds options with CachingOptions.Policy.UPDATE. In the unforced case
        // the options stay null, and whichever call runs below receives that null.
        val options = if (forceRefresh) {
            CachingOptions.builder()
                .policy(CachingOptions.Policy.UPDATE)
                .build()
        } else {
            null
        }

        (if (shareToken != null) {
            // A non-null shareToken routes the load through the share call. The token is passed
            // together with id, type and the same options choice.
            oa.community().share().load(id,
                                           type,
                                           shareToken,
                                           options)
        } else {
            // With no share token, the item is loaded by id and type alone; type is null when the
            // caller gave none. The whole if-expression yields whichever call ran, so the single
            // async listener below serves both branches.
            oa.contents().loadOoi(id, type, options)
        })
            .async(ResultListener { ooiDetailed ->
                value = ooiDetailed
            })
    }
}
