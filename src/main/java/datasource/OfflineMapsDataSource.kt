package datasource

import android.content.IntentFilter
import android.os.Parcel
import android.os.Parcelable
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OfflineMapSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.paging.Pager
import com.zendelix.showcase.offline.ACTION_OFFLINE_MAPS_CHANGED
import geo.LatLngBoundsConverter

/**
 * The maps saved on the device for offline use, read from the map engine's offline regions: one
 * snippet each, with the title its metadata gives, its area and the region's id. A change of the
 * offline maps loads the list again.
 */
class OfflineMapsDataSource : DataSource {

    constructor() : super()

    private constructor(source: Parcel) : super(source)

    override fun getType(): DataSourceType = DataSourceType.OFFLINE_MAPS

    override fun loadPage(oa: OAX, pageSize: Int, cachingOptions: CachingOptions?, listener: ResultListener<Pager<OoiSnippet>>) {
        OfflineManager.getInstance(oa.context).listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
            override fun onList(offlineRegions: Array<OfflineRegion>?) {
                val snippets = offlineRegions.orEmpty().map { region ->
                    val metadata = runCatching { ObjectMappers.sharedMapper.readTree(region.metadata) }.getOrNull()
                    val builder = OtherSnippet.builder(OfflineMapSnippetData(region.id.toString()))
                    builder.id("offline-map-" + region.id)
                        .title(metadata?.path("title")?.asText(null))
                        .bbox(LatLngBoundsConverter.convert(region.definition.bounds))
                    builder.build() as OoiSnippet
                }
                listener.onResult(ListPager(ResultRequest(snippets), pageSize, maxItems))
            }

            override fun onError(error: String) = listener.onResult(null)
        })
    }

    override fun intentFilters(): Array<IntentFilter> = arrayOf(IntentFilter(ACTION_OFFLINE_MAPS_CHANGED))

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OfflineMapsDataSource> {
            override fun createFromParcel(source: Parcel) = OfflineMapsDataSource(source)
            override fun newArray(size: Int) = arrayOfNulls<OfflineMapsDataSource>(size)
        }
    }
}
