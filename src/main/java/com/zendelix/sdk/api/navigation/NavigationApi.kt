/*
 * Builds navigation requests whose answers are read as JSON: by route id through a replaceable
 * data source, by posted geometry straight to the server, and offline availability straight to the
 * server. The server-backed source and the geometry call both put the query's parameters in the
 * URL and read the answer with readCollection.
 */
package com.zendelix.sdk.api.navigation

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.NavigationModule
import com.zendelix.sdk.modules.RoutingModule
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Navigation along a stored route (`navigation/<id>?...`) or along a geometry the app sends
 * (`POST navigation?...`), answered as a GeoJSON feature collection; what a route offers for
 * offline navigation from `navigation/<id>/offline`. Loads by id go through [dataSource], which
 * answers from the server unless the app sets another one.
 */
internal class NavigationApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), NavigationModule {

    /**
     * The server-backed source, which is also the fallback handed to any replacement; it asks GET
     * navigation/<id> with the query's parameters.
     */
    private val remoteDataSource = object : NavigationModule.DataSource {
        override fun loadNavigationGeoJson(
            defaultDataSource: NavigationModule.DataSource,
            id: String,
            query: NavigationQuery,
            cachingOptions: CachingOptions
        ): BaseRequest<GeoJsonFeatureCollection> {
            val uriBuilder = getBaseUriBuilder().appendPath("navigation").appendPath(id).let { query.appendAsParams(it) }
            return createJsonRequest(createHttpGet(uriBuilder), cachingOptions, ::readCollection)
        }
    }

    /**
     * Volatile, so a source set on one thread is seen by calls on another; a replacement receives
     * remoteDataSource as its default and may hand calls on to it.
     */
    @Volatile
    var dataSource: NavigationModule.DataSource = remoteDataSource

    /**
     * The overloads without caching options use getDefaultCachingOptions().
     */
    override fun loadNavigationGeoJson(geoJson: GeoJson, query: NavigationQuery) =
        loadNavigationGeoJson(geoJson, query, getDefaultCachingOptions())

    override fun loadNavigationGeoJson(
        geoJson: GeoJson,
        query: NavigationQuery,
        cachingOptions: CachingOptions
    ): BaseRequest<GeoJsonFeatureCollection> {
        val uriBuilder = getBaseUriBuilder().appendPath("navigation").let { query.appendAsParams(it) }
        // The geometry goes as a JSON body written by the shared mapper, while the query's
        // parameters stay in the URL; this path never consults dataSource.
        val request = Request.Builder()
            .url(uriBuilder.build().toString())
            .post(ObjectMappers.sharedMapper.writeValueAsBytes(geoJson).toRequestBody(JSON))
            .build()
        return createJsonRequest(request, cachingOptions, ::readCollection)
    }

    override fun loadNavigationGeoJson(id: String, query: NavigationQuery) =
        loadNavigationGeoJson(id, query, getDefaultCachingOptions())

    override fun loadNavigationGeoJson(
        id: String,
        query: NavigationQuery,
        cachingOptions: CachingOptions
    ): BaseRequest<GeoJsonFeatureCollection> = dataSource.loadNavigationGeoJson(remoteDataSource, id, query, cachingOptions)

    override fun availableOfflineNavigation(id: String): BaseRequest<NavigationModule.AvailableOfflineNavigation> {
        val uriBuilder = getBaseUriBuilder().appendPath("navigation").appendPath(id).appendPath("offline")
        // Reads leniently: a missing or null id falls back to the requested one, profile and speed
        // count only when textual or numeric, and sources keep only values matching a
        // RoutingSource, so an array with one known and one unknown value gives a one-element set
        // and a non-array gives null.
        return createJsonRequest(createHttpGet(uriBuilder), null) { node ->
            NavigationModule.AvailableOfflineNavigation(
                id = node.path("id").asText(id),
                profile = node.path("profile").takeIf { it.isTextual }?.asText(),
                speed = node.path("speed").takeIf { it.isNumber }?.asDouble(),
                sources = node.path("sources").takeIf { it.isArray }?.mapNotNull { source ->
                    RoutingModule.RoutingSource.values().firstOrNull { it.rawValue == source.asText() }
                }?.toSet()
            )
        }
    }

    private fun readCollection(node: com.fasterxml.jackson.databind.JsonNode): GeoJsonFeatureCollection =
        ObjectMappers.sharedMapper.treeToValue(node, GeoJsonFeatureCollection::class.java)

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
