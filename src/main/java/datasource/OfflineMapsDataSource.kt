/*
 * Lists the offline maps that the map library holds on the device. loadPage asks OfflineManager
 * for its regions asynchronously. In the callback it turns each region into a snippet, then hands
 * ListPager an already-finished request holding all of them, so paging only slices that list. The
 * source has no fields of its own; the parcel constructor only passes the parcel to the base
 * class.
 */
package datasource

import android.app.Application
import android.content.IntentFilter
import android.os.Parcel
import android.os.Parcelable
import app.category.MapLayers
import app.deeplink.OfflineMapBitmapLoader
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OfflineMapSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.offlinemap.OfflineMap
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.paging.Pager
import com.zendelix.showcase.offline.ACTION_OFFLINE_MAPS_CHANGED
import geo.LatLngBoundsConverter
import maps.SelectedMap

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
                // May be null. Then no map style is found, and the thumbnail's map config stays
                // null.
                val layers = MapLayers.forApplication(oa.context.applicationContext as Application).value
                val snippets = offlineRegions.orEmpty().map { region ->
                    val metadata = runCatching { ObjectMappers.sharedMapper.readTree(region.metadata) }.getOrNull()
                    val builder = OtherSnippet.builder(OfflineMapSnippetData(region.id.toString()))
                    val bbox = LatLngBoundsConverter.convert(region.definition.bounds)
                    // The row's thumbnail: the region's map drawn by OfflineMapBitmapLoader.
                    val map = layers?.let { SelectedMap.find(oa.context, it, region.definition.styleURL) }
                    val offlineMap = OfflineMap.Builder().mapConfig(map?.let { OfflineMap.MapConfig(it.baseMapName, it.styleName) })
                        .boundingBoxes(listOf(bbox)).build()
                    // A region with id 7 gets the snippet id "offline-map-7", while its snippet
                    // data carries "7".
                    builder.id("offline-map-" + region.id)
                        .title(metadata?.path("title")?.asText(null))
                        .bbox(bbox)
                        .primaryImage(Image.builder().uri(OfflineMapBitmapLoader.buildOfflineMapUri(oa.context, offlineMap)?.toString()).build())
                    builder.build() as OoiSnippet
                }
                // getMaxItems caps the count. A pageSize of 0 or less puts all the snippets on one
                // page.
                listener.onResult(ListPager(ResultRequest(snippets), pageSize, maxItems))
            }

            // A failed listing reaches the listener as a null pager.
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
