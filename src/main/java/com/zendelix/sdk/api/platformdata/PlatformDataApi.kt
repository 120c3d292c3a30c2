/*
 * Loads the platform's reference lists through one helper: each public method names a path segment
 * under platform/ and the element class the JSON list is read into, and some add URL parameters.
 * Caching options reach the request only where a method passes them on; the others pass null.
 */
package com.zendelix.sdk.api.platformdata

import android.net.Uri
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.PlatformDataModule
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.CoordinatesItem
import com.zendelix.sdk.objects.ooi.MediaValue
import com.zendelix.sdk.objects.ooi.TagGroup
import com.zendelix.sdk.objects.ooi.TeamActivityDuration
import com.zendelix.sdk.objects.ooi.WaypointIcon
import com.zendelix.sdk.objects.platformdata.CoordinateGrid
import com.zendelix.sdk.objects.platformdata.PlatformDataObject
import com.zendelix.sdk.objects.platformdata.ResolvableView

/**
 * The platform's lists from `platform/<list>` (tags and edit views per category as
 * `platform/tags?category=...`), and conversions from `platform/convert?lat=...&lon=...`.
 */
internal class PlatformDataApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), PlatformDataModule {

    override fun loadWaypointIcons() = loadWaypointIcons(null)

    override fun loadWaypointIcons(cachingOptions: CachingOptions?): BaseRequest<List<WaypointIcon>> =
        list("waypointicons", WaypointIcon::class.java, cachingOptions)

    /**
     * These lists always go out with null caching options, unlike waypoint icons, team activity
     * durations and flight video audios, whose callers choose them.
     */
    override fun loadImageLicenses() = list("imagelicenses", PlatformDataObject::class.java, null)

    override fun loadPoles() = list("poles", PlatformDataObject::class.java, null)

    override fun loadMountings() = list("mountings", PlatformDataObject::class.java, null)

    override fun loadFootings() = list("footings", PlatformDataObject::class.java, null)

    override fun loadReachabilities() = list("reachabilities", PlatformDataObject::class.java, null)

    override fun loadTeamActivityDurations(cachingOptions: CachingOptions?) =
        list("teamactivitydurations", TeamActivityDuration::class.java, cachingOptions)

    override fun loadFlightVideoAudios(cachingOptions: CachingOptions?) =
        list("flightvideoaudios", MediaValue::class.java, cachingOptions)

    override fun loadFavoredSports(): BaseRequest<List<CategoryTree>> = list("favoredsports", CategoryTree::class.java, null)

    /**
     * The lambda runs on the Uri.Builder after the path is set, so the category becomes a query
     * parameter of platform/tags.
     */
    override fun loadTags(category: String): BaseRequest<List<TagGroup>> =
        list("tags", TagGroup::class.java, null) { appendQueryParameter("category", category) }

    override fun loadResolvableViews(category: String): BaseRequest<List<ResolvableView>> =
        list("resolvableviews", ResolvableView::class.java, null) { appendQueryParameter("category", category) }

    override fun loadCoordinateGrids() = list("coordinategrids", CoordinateGrid::class.java, null)

    override fun convertCoordinate(point: ApiLocation): BaseRequest<List<CoordinatesItem>> =
        list("convert", CoordinatesItem::class.java, null) {
            // Double.toString does not depend on the locale, so the decimal separator is always a
            // dot; for example, latitude 47.5 is sent as lat=47.5.
            appendQueryParameter("lat", point.latitude.toString())
            appendQueryParameter("lon", point.longitude.toString())
        }

    /**
     * The shared builder for every list request: the default parameters lambda adds nothing, so a
     * list without parameters is asked for at platform/<name> alone.
     */
    private fun <T : Any> list(
        name: String,
        type: Class<T>,
        cachingOptions: CachingOptions?,
        parameters: Uri.Builder.() -> Unit = {}
    ): BaseRequest<List<T>> {
        // apply runs the parameters lambda on the same builder and returns that builder, so
        // parameters are appended after both path segments.
        val uriBuilder = getBaseUriBuilder().appendPath("platform").appendPath(name).apply(parameters)
        return createJsonListRequest(createHttpGet(uriBuilder), null, type, cachingOptions)
    }
}
