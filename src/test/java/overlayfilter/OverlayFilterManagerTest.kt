/*
 * Checks OverlayFilterManager against a real Mapbox map view hosted in a bare activity. Each test
 * opens the map first and closes it after. From the server's id-list answer and a list of
 * snippets, the manager keeps the items that fit its overlay. It records map symbols per layer
 * and, when applied to a loaded style, sets each layer's filter and visibility. The style is
 * loaded from inline JSON through the map's async callbacks, so it is only usable after the wait
 * in loadStyle.
 */
package overlayfilter

import android.app.Activity
import android.app.Application
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.project.map.BaseMapOverlay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The winter overlay's filter on a map style, with the map renderer stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OverlayFilterManagerTest {

    /**
     * Created fresh before each test and destroyed after it, so no map outlives its test.
     */
    private lateinit var activity: ActivityController<Activity>
    private lateinit var mapView: MapView

    /**
     * Six layers on one vector source without tiles: halo, icon and line layers for downhill,
     * lifts and nordic runs, which is enough for filtering and visibility without any rendering.
     */
    private val styleJson = """
        {"version": 8, "sources": {"winter": {"type": "vector", "tiles": []}}, "layers": [
          {"id": "downhill_halo", "type": "line", "source": "winter"},
          {"id": "downhill_dms_icon", "type": "symbol", "source": "winter"},
          {"id": "lifts_dms_big_lines", "type": "line", "source": "winter"},
          {"id": "pists-nordic-halo", "type": "line", "source": "winter"},
          {"id": "downhill_easy", "type": "line", "source": "winter"},
          {"id": "pists-nordic", "type": "line", "source": "winter"}
        ]}
    """.trimIndent()

    /** What the server answers for the overlay's items: a ski run, a lift and a summit. */
    private val answer: IdListAnswer = ObjectMappers.sharedMapper.readValue(
        """{"ids": ["31", "32", "33"], "count": 3, "startIndex": 0, "contents": [
             {"id": "31", "type": "skiRun", "mapSymbol": "run-blue"},
             {"id": "32", "type": "mountainLift"},
             {"id": "33", "type": "poi"}]}""",
        IdListAnswer::class.java
    )

    /**
     * Four snippets all typed POI. The answer above only describes 31 to 33, so 34 has no entry
     * there.
     */
    private val snippets = listOf("31", "32", "33", "34").map { OoiSnippet.Builder().id(it).type(OoiType.POI).build() }

    @Before
    fun openMap() {
        activity = Robolectric.buildActivity(Activity::class.java).setup()
        // Mapbox must be initialised before the MapView is constructed.
        Mapbox.getInstance(activity.get())
        mapView = MapView(activity.get())
        activity.get().setContentView(mapView)
        // The view is started in the order the lifecycle requires, and closeMap stops and destroys
        // it in reverse order.
        mapView.onCreate(null)
        mapView.onStart()
    }

    @After
    fun closeMap() {
        mapView.onStop()
        mapView.onDestroy()
        // The activity goes last, after the map view it hosts.
        activity.destroy()
    }

    private fun loadStyle(): Pair<MapboxMap, Style> {
        var loaded: Pair<MapboxMap, Style>? = null
        // Both the map and the style arrive through callbacks. The pair is only set once the style
        // has loaded.
        mapView.getMapAsync { map -> map.setStyle(Style.Builder().fromJson(styleJson)) { style -> loaded = map to style } }
        // Fails with a message instead of returning a null pair.
        assertTrue("style not loaded", SdkTestSupport.waitUntil { loaded != null })
        return loaded!!
    }

    /**
     * Throws if the style has no layer with that id.
     */
    private fun Style.visibility(layerId: String) = getLayer(layerId)!!.visibility.value

    @Test
    fun theWinterOverlayShowsOnlyItsOwnRunsAndLiftsAndTheChosenKinds() {
        val (map, style) = loadStyle()
        // The winter overlay keeps 31, a ski run, and 32, a lift. It drops 33, a POI, and 34,
        // which the answer doesn't describe.
        val manager = OverlayFilterManager(BaseMapOverlay.builder().overlayName(BaseMapOverlay.Name.WINTER_ALPINE).build(), answer to snippets)
        assertEquals(listOf("31", "32"), manager.snippets.map { it.id })
        // Only the run has a map symbol, so the icon layer maps 31 to run-blue and nothing else.
        assertEquals(mapOf("downhill_dms_icon" to mapOf("31" to "run-blue")), manager.symbolsByLayer.filterKeys { it == "downhill_dms_icon" })

        // Applied with no filter option and no selection, so every kind of the overlay stays
        // visible.
        manager.applyLayerFilters(map, style, null, null)
        // Halo layers show only the overlay's items: the filter matches their DMS ids.
        val filter = (style.getLayer("downhill_halo") as LineLayer).filter.toString()
        // The halo filter is an "in" match that names 31 but not 32, so the lift doesn't appear in
        // the downhill halo.
        assertTrue(filter, filter.contains("\"in\"") && filter.contains("31") && !filter.contains("32"))
        assertEquals(Property.VISIBLE, style.visibility("downhill_halo"))
        assertEquals(Property.VISIBLE, style.visibility("downhill_easy"))
        // A halo layer for which the overlay has no items is hidden.
        assertEquals(Property.NONE, style.visibility("pists-nordic-halo"))

        // Cross-country only: the lifts stay, the downhill layers go.
        val crossCountry = manager.filterOptions!!.options[1]
        // The second option keeps lifts and nordic runs and hides every downhill layer, halo or
        // not.
        manager.applyLayerFilters(map, style, crossCountry, null)
        assertEquals(Property.NONE, style.visibility("downhill_halo"))
        assertEquals(Property.NONE, style.visibility("downhill_easy"))
        assertEquals(Property.VISIBLE, style.visibility("lifts_dms_big_lines"))
        assertEquals(Property.VISIBLE, style.visibility("pists-nordic"))
    }

    @Test
    fun otherOverlaysKeepOnlyLiftsAndOfferNoOptions() {
        // Hiking keeps only the lift 32 and builds no filter options.
        val hiking = OverlayFilterManager(BaseMapOverlay.builder().overlayName(BaseMapOverlay.Name.HIKING).build(), answer to snippets)
        assertEquals(listOf("32"), hiking.snippets.map { it.id })
        assertNull(hiking.filterOptions)

        // Without an overlay nothing is collected, and without a selection no ids are queried.
        val none = OverlayFilterManager(null, answer to snippets)
        // With a null overlay no ids are kept, and no layer gets any.
        assertTrue(none.snippets.isEmpty() && none.idsByLayer.isEmpty())
        val (map, _) = loadStyle()
        // A null selection returns an empty result without querying the map.
        assertTrue(none.queryDmsIds(map, null).isEmpty())
    }
}
