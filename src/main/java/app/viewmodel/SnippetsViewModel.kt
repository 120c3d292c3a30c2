/*
 * Derives the map's current region from bounding-box region queries and combines it with a filter
 * data source into an ads-campaign query whose snippets are exposed as LiveData. loadRegions sends
 * a RegionsQuery through the requester, stores the first returned region in geoRegion, and mirrors
 * it into the SavedStateHandle so it survives process recreation. AdsCampaignSnippetsLiveData
 * observes both geoRegion and ooiDataSource. Whenever either one changes, it rebuilds the query,
 * skips the request if the query string is unchanged, and otherwise cancels the pending request
 * and fetches ads. onCleared stops both the region requester and the ads client.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.category.MergedLiveData
import datasource.DataSource
import datasource.DataSource.DataSourceType
import datasource.FilterQueryDataSource
import app.geometry.BoundingBoxConverter
import app.measure.AreaCalculator
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.adscampaign.AdsCampaignQuery
import com.zendelix.sdk.api.search.RegionsQuery
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.search.GeoRegion
import com.zendelix.sdk.objects.search.SearchType
import com.zendelix.sdk.utils.ContinuousRequester
import com.zendelix.sdk.utils.RegionsRequester
import com.zendelix.sdk.utils.parcelable.ooi.GeoRegionWrapper

class SnippetsViewModel(
    application: Application,
    private val savedStateHandle: SavedStateHandle
) : AndroidViewModel(application) {

    private val geoRegion = MutableLiveData<GeoRegion?>()
    private val ooiDataSource = MutableLiveData<DataSource?>()
    private val adsSnippets: AdsCampaignSnippetsLiveData
    private val regionsRequester: RegionsRequester = RegionsRequester(OAX(application).search())

    /**
     * The saved region is restored before adsSnippets is built, so the merged LiveData sees the
     * restored region as soon as it starts observing.
     */
    init {
        if (savedStateHandle.contains(STATE_VIEW_MODEL_GEO_REGION)) {
            val unwrapped =
                savedStateHandle.get<GeoRegionWrapper>(STATE_VIEW_MODEL_GEO_REGION)

            geoRegion.value = unwrapped?.value()
        }

        adsSnippets = AdsCampaignSnippetsLiveData(
            application,
            getGeoRegion(),
            ooiDataSource
        )
    }

    /**
     * Both the region requester and the ads LiveData's client are cancelled so that no callback
     * writes to LiveData after the view model is gone.
     */
    override fun onCleared() {
        super.onCleared()

        regionsRequester.cancel()
        adsSnippets.client.cancel()
    }

    fun loadRegions(boundingBox: BoundingBox?) {
        // A null or invalid box leaves the current region and the saved state untouched.
        if (boundingBox == null || !boundingBox.isValid) {
            return
        }

        val regionsQuery = RegionsQuery.builder().boundingBox(boundingBox).build()
        // The relevance predicate gets the previously used query so the new box can be compared
        // against it, as isRegionQueryRelevant does.
        regionsRequester.query(
            regionsQuery,
            { oldQuery -> isRegionQueryRelevant(regionsQuery, oldQuery) },
            object : ContinuousRequester.Listener<List<GeoRegion>> {
                override fun onUpdate(geoRegions: List<GeoRegion>?) {
                    // Only the first region is used. An empty or null list clears the region just
                    // as an error does.
                    val result = geoRegions?.firstOrNull()
                    geoRegion.value = result
                    persistGeoRegion(result)
                }

                override fun onError() {
                    geoRegion.value = null
                    persistGeoRegion(null)
                }
            }
        )
    }

    fun setOoiDataSource(dataSource: DataSource?) {
        // Only FILTER data sources are stored. Null or other types are ignored and the previous
        // value stays in place.
        if (dataSource != null && dataSource.type == DataSourceType.FILTER) {
            ooiDataSource.value = dataSource
        }
    }

    /**
     * Removing the key on null means a later restore in init leaves geoRegion unset instead of
     * restoring a stale region.
     */
    private fun persistGeoRegion(geoRegion: GeoRegion?) {
        if (geoRegion != null) {
            savedStateHandle[STATE_VIEW_MODEL_GEO_REGION] = (GeoRegionWrapper(geoRegion))
        } else {
            savedStateHandle.remove<GeoRegionWrapper>(STATE_VIEW_MODEL_GEO_REGION)
        }
    }

    fun getAdsSnippets(): LiveData<List<OoiSnippet>> {
        return adsSnippets
    }

    /**
     * Returns the same MutableLiveData instance, typed read-only so callers cannot set it.
     */
    fun getGeoRegion() = geoRegion as LiveData<GeoRegion?>

    private class AdsCampaignSnippetsLiveData(
        application: Application,
        private val visibleRegion: LiveData<GeoRegion?>,
        private val snippetsOoiDataSource: LiveData<DataSource?>
    ) : MergedLiveData<List<OoiSnippet>>(application) {
        // Starts as a request for one ad. Every new query is built from this one's builder, and
        // the query string is compared against it to drop repeated requests.
        private var currentQuery: AdsCampaignQuery =
            AdsCampaignQuery.builder().count(1).build()

        init {
            // Both sources call the same rebuild, so a change to either the region or the data
            // source recomputes the whole query from both current values.
            addSource(visibleRegion) {
                OA.getSharedConfiguration()?.getLogger()?.d(
                    AdsCampaignSnippetsLiveData::class.java.getName(),
                    "queryAdCampaignSnippets: geoRegion changed"
                )
                applyQuery(appliedRegionQueryQueries())
            }

            addSource(snippetsOoiDataSource) {
                OA.getSharedConfiguration()?.getLogger()?.d(
                    AdsCampaignSnippetsLiveData::class.java.getName(),
                    "queryAdCampaignSnippets: dataSource changed"
                )
                applyQuery(appliedRegionQueryQueries())
            }
        }

        private fun onAdsReceived(usedQuery: AdsCampaignQuery, result: List<OoiSnippet>?) {
            value = result
            OA.getSharedConfiguration()?.getLogger()?.d(
                AdsCampaignSnippetsLiveData::class.java.getName(),
                "queryAdCampaignSnippets: received " + result?.size + " new ads for " + usedQuery.asQueryString()
            )
        }

        // Builds the ads query from the current region id and the filter's categories or types.
        // Search types without an OOI raw value are skipped, and a types list that ends up empty
        // counts as null. For example, categories a and b give a single type argument "a,b". With
        // no categories and types t1 and t2 it is "t1,t2". With neither, types is called with no
        // arguments. The region id is null while no region is known.
        private fun appliedRegionQueryQueries(): AdsCampaignQuery? {
            val geoRegionId = visibleRegion.value?.id

            val optionalDataSource = snippetsOoiDataSource.value

            var types: MutableList<String?>? = null

            // Without a FilterQueryDataSource there is no query, and applyQuery clears the ads.
            if (optionalDataSource !is FilterQueryDataSource) {
                return null
            }
            val filterQueryX = optionalDataSource.filterQuery
            val queryTypes = filterQueryX?.types
            if (queryTypes != null) {
                val typesList: MutableList<String?> = ArrayList()
                for (queryType: SearchType in queryTypes) {
                    queryType.asOoiType()?.mRawValue?.let { typesList.add(it) }
                }
                types = typesList.takeIf { it.isNotEmpty() }
            }

            val filterQuery = optionalDataSource.filterQuery
            val categories = filterQuery?.categories?.takeIf { it.isNotEmpty() }

            // Categories take precedence over types; if both are null no type is asked for.
            return currentQuery.newBuilder()
                .regionId(geoRegionId)
                .types(*listOfNotNull(categories?.joinToString(",") ?: types?.joinToString(",")).toTypedArray())
                .build()
        }

        private fun applyQuery(query: AdsCampaignQuery?) {
            // A missing query or zone cancels any pending request and clears the ads, but only
            // when observers are active. currentQuery is left as it was.
            if (query == null || query.getZone() == null) {
                val logString = AdsCampaignSnippetsLiveData::class.java.getName()
                val logMessage =
                    "queryAdCampaignSnippets: early exit, newQuery or zone is null. " + (query == null)
                OA.getSharedConfiguration()?.getLogger()?.d(logString, logMessage)
                client.cancel()
                if (isActive) {
                    value = null
                }
                return
            }

            // An identical query string keeps the ads already delivered and sends no request.
            if (query.asQueryString() == currentQuery.asQueryString()) {
                OA.getSharedConfiguration()?.getLogger()?.d(
                    AdsCampaignSnippetsLiveData::class.java.getName(),
                    "queryAdCampaignSnippets: early exit, since queryString did not change: " + query.asQueryString()
                )
                return
            }

            // The pending request is cancelled before the new one is sent, so a late reply to the
            // old query cannot replace the new query's ads.
            client.cancel()
            if (isActive) {
                value = null
            }

            currentQuery = query

            OA.getSharedConfiguration()?.getLogger()?.d(
                AdsCampaignSnippetsLiveData::class.java.getName(),
                "queryAdCampaignSnippets: querying new ads with " + currentQuery.asQueryString()
            )
            // The query used for this request is captured so the log line in onAdsReceived names
            // the query that produced the result.
            client.adsCampaign().findAdSnippets(currentQuery)
                .async { result -> onAdsReceived(query, result) }
        }
    }

    companion object {
        private const val STATE_VIEW_MODEL_GEO_REGION = "state_view_model_geo_region"

        /**
         * Returns true, meaning the new query should be sent, when there was no previous box, when
         * the boxes do not overlap, when the overlap area is at least the old box's area, or when
         * the overlap covers under 70% of the old box. For an old area of 100, an overlap of 50
         * gives 0.5 and is relevant, while an overlap of 80 gives 0.8 and is not.
         */
        private fun isRegionQueryRelevant(
            newQuery: RegionsQuery,
            oldQuery: RegionsQuery?
        ): Boolean {
            val oldBoundingBox = oldQuery?.boundingBox
            if (oldBoundingBox == null) {
                return true
            }
            val overlap = oldBoundingBox.intersect(newQuery.boundingBox)
            if (overlap == null) {
                return true
            } else {
                val newAreaSize = AreaCalculator.area(BoundingBoxConverter.toGeometry(overlap))
                val oldAreaSize = AreaCalculator.area(BoundingBoxConverter.toGeometry(oldBoundingBox))
                return newAreaSize >= oldAreaSize || newAreaSize / oldAreaSize < 0.7
            }
        }
    }
}
