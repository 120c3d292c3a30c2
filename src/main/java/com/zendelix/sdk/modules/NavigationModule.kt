package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.navigation.NavigationQuery
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection

/**
 * Lookups come in pairs, without and with CachingOptions, for both a GeoJson input and an id
 * input. availableOfflineNavigation is the only call with no caching form.
 */
public interface NavigationModule : BaseModule {

    /**
     * Returns the [GeoJsonFeatureCollection] for the specified [query] and [geoJson] object.
     *
     * @param geoJson the [GeoJson] object.
     * @param query the [NavigationQuery] to specify further parameters.
     *
     * @see loadNavigationGeoJson(GeoJson, NavigationQuery, CachingOptions)
     */
    public fun loadNavigationGeoJson(
            geoJson: GeoJson,
            query: NavigationQuery)
            : BaseRequest<GeoJsonFeatureCollection>

    /**
     * Loads the [GeoJsonFeatureCollection] for the specified [geoJson] object and the provided [query].
     *
     * @param geoJson the [GeoJson] object.
     * @param query the [NavigationQuery] to specify further parameters.
     * @param cachingOptions the options to control the cache.
     *
     * @see loadNavigationGeoJson(GeoJson, NavigationQuery)
     */
    public fun loadNavigationGeoJson(
            geoJson: GeoJson,
            query: NavigationQuery,
            cachingOptions: CachingOptions)
            : BaseRequest<GeoJsonFeatureCollection>

    /**
     * Returns the [GeoJsonFeatureCollection] for the specified [query] and [id].
     *
     * @param query the [NavigationQuery] to specify further parameters.
     *
     * @see loadNavigationGeoJson(String, NavigationQuery, CachingOptions)
     */
    public fun loadNavigationGeoJson(
            id: String,
            query: NavigationQuery)
            : BaseRequest<GeoJsonFeatureCollection>

    /**
     * Loads the [GeoJsonFeatureCollection] for the ID specified by [id] and the provided [query].
     *
     * @param id the ID of the GeoJSON feature.
     * @param query the [NavigationQuery] to specify further parameters.
     * @param cachingOptions the options to control the cache.
     *
     * @see loadNavigationGeoJson(String, NavigationQuery)
     */
    public fun loadNavigationGeoJson(
            id: String,
            query: NavigationQuery,
            cachingOptions: CachingOptions)
            : BaseRequest<GeoJsonFeatureCollection>

    /**
     * Returns the offline capable navigation for the given [id].
     *
     * @param id id of the tour
     *
     * @see AvailableOfflineNavigation
     */
    public fun availableOfflineNavigation(
            id: String)
            : BaseRequest<AvailableOfflineNavigation>

    /**
     * Only the id form that takes explicit CachingOptions can be supplied through this hook. The
     * GeoJson forms and availableOfflineNavigation have no counterpart here.
     */
    public interface DataSource {

        // defaultDataSource is passed in so an implementation can hand a query it does not handle
        // back to the default behaviour.
        public fun loadNavigationGeoJson(
                defaultDataSource: DataSource,
                id: String,
                query: NavigationQuery,
                cachingOptions: CachingOptions)
                : BaseRequest<GeoJsonFeatureCollection>

    }

    /**
     * Only id is required, and profile, speed and sources may each be null. Under data class
     * equality a null sources set is a different value from an empty one.
     */
    public data class AvailableOfflineNavigation(

            val id: String,

            val profile: String?,

            val speed: Double?,

            val sources: Set<RoutingModule.RoutingSource>?,

            )

}
