package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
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
 * The lists the platform offers for choices (icons, licences, signpost parts, durations, music,
 * tags), and conversion of points into other coordinate systems.
 */
interface PlatformDataModule : BaseModule {

    fun loadWaypointIcons(): BaseRequest<List<WaypointIcon>>

    fun loadWaypointIcons(cachingOptions: CachingOptions?): BaseRequest<List<WaypointIcon>>

    fun loadImageLicenses(): BaseRequest<List<PlatformDataObject>>

    fun loadPoles(): BaseRequest<List<PlatformDataObject>>

    fun loadMountings(): BaseRequest<List<PlatformDataObject>>

    fun loadFootings(): BaseRequest<List<PlatformDataObject>>

    fun loadReachabilities(): BaseRequest<List<PlatformDataObject>>

    fun loadTeamActivityDurations(cachingOptions: CachingOptions?): BaseRequest<List<TeamActivityDuration>>

    fun loadFlightVideoAudios(cachingOptions: CachingOptions?): BaseRequest<List<MediaValue>>

    /**
     * The activities users can name as their favourites.
     */
    fun loadFavoredSports(): BaseRequest<List<CategoryTree>>

    fun loadTags(category: String): BaseRequest<List<TagGroup>>

    fun loadResolvableViews(category: String): BaseRequest<List<ResolvableView>>

    fun loadCoordinateGrids(): BaseRequest<List<CoordinateGrid>>

    /**
     * The point written in each coordinate system the platform knows.
     */
    fun convertCoordinate(point: ApiLocation): BaseRequest<List<CoordinatesItem>>
}
