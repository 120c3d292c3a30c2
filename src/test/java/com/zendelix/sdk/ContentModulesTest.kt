/*
 * Checks that the SDK's content, routing, category, weather, search and platform-data modules load
 * and read answers from a ContentServer. startServer starts a fresh server for each test, points
 * the shared configuration at it through SdkTestSupport.useServer and only then builds OAX.
 * stopServer clears that configuration before stopping the server, so no test's URL carries into
 * the next. Every request goes through the answer extension, which runs the main looper until the
 * callback fires and fails the test if it never does. A null result therefore means the module
 * itself answered null.
 */
package com.zendelix.sdk

import android.app.Application
import com.zendelix.sdk.SdkTestSupport.await
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.search.RegionsQuery
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.CoordinatesItem
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.sdk.objects.search.Suggestion
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The SDK's loads of content and reference data against the content server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContentModulesTest {

    private lateinit var server: ContentServer
    private lateinit var oax: OAX

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, and baseUrl carries the port it chose, which is
        // why useServer can only run after start.
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        // OAX is built only after the shared configuration names this server, so any configuration
        // it reads points here.
        oax = OAX(RuntimeEnvironment.getApplication())
    }

    @After
    fun stopServer() {
        // Clearing the shared configuration first means a later test cannot reach a server that
        // has already been stopped; that test's useServer sets it again.
        OA.setSharedConfiguration(null)
        server.stop()
    }

    /**
     * The assertion tells "no callback within await's timeout", which fails here, apart from
     * "callback with null", which is returned as null for the assertNull checks below.
     */
    private fun <T> BaseRequest<T>.answer(): T? = await(this).also { assertTrue("no answer", it.delivered) }.value

    @Test
    fun itemsLoadByIdIntoTheirKindButNotSomeoneElsesPrivateItem() {
        // A place asked for as a tour, and a private item of someone else, answer nothing.
        assertNull(oax.contents().loadTour("1201").answer())
        assertNull(oax.contents().loadOoi("1007", null, null).answer())

        // The !! makes a null challenge fail the test at once, before its fields are read.
        val challenge = oax.contents().loadChallenge("1501").answer()!!
        assertTrue(challenge.acceptTermsRequired())
        assertTrue(challenge.texts.terms.startsWith("Only tracks"))

        // Three ids come back as two users in the asserted order, so at least one of the ids
        // yields no user and the rest keep that order.
        val users = oax.contents().loadUsers(listOf("201", "1001", "200")).answer()!!
        assertEquals(listOf("Max Huber", "Anna Berger"), users.map { it.title })
        assertEquals(1, users[0].stats.publishedToursCount)
    }

    @Test
    fun relatedContentIsFoundByItsRelation() {
        // The helper fails on a null answer, so a relation with no matches has to arrive as an
        // empty list, as the QUESTIONS check for 1001 expects.
        fun related(id: String, type: RelatedQuery.Type) =
            oax.contents().related().findOois(RelatedQuery.builder().id(id).type(type).build(), null).answer()!!

        assertEquals(listOf("1501"), related("1003", RelatedQuery.Type.CHALLENGES).map { it.id })
        // Related items are built as their own kind, here a Challenge and below an Image, not as a
        // generic item.
        assertTrue(related("1003", RelatedQuery.Type.CHALLENGES).single() is Challenge)
        val images = related("1001", RelatedQuery.Type.COMMUNITY_IMAGES)
        assertEquals(listOf("2009"), images.map { it.id })
        assertTrue(images.single() is Image)
        assertEquals(listOf("1701"), related("1001", RelatedQuery.Type.REVIEWS).map { it.id })
        assertEquals(listOf("1702"), related("1003", RelatedQuery.Type.QUESTIONS).map { it.id })
        assertEquals(emptyList<String>(), related("1001", RelatedQuery.Type.QUESTIONS).map { it.id })
    }

    @Test
    fun treesForecastsAndAvalancheReports() {
        val routing = oax.routing().loadTree(OoiType.TOUR).answer()!!
        assertEquals(OoiType.TOUR, routing.ooiType)
        assertEquals(listOf("hiking", "cycling", "climbing", "winter"), routing.categories.map { it.id })

        // Pruned, the tree keeps only categories that hold content: summit, viewpoint, gorge (POIs),
        // hut, guesthouse, hotel (huts and lodgings).
        val pruned = oax.category().loadTree(OoiType.FACILITY, true).answer()!!
        assertEquals(listOf("accommodation", "sights"), pruned.categories.map { it.id })
        // Without pruning, the facility tree keeps all 3 top categories, one more than the 2 that
        // hold content.
        assertEquals(3, oax.category().loadTree(OoiType.FACILITY, false).answer()!!.categories.size)
        // A pruned tree that keeps nothing answers null rather than an empty tree.
        assertNull(oax.category().loadTree(OoiType.EVENT, true).answer())

        // The forecast of a tour is its region's.
        val forecast = oax.weather().loadForecast("1003").answer()!!
        assertEquals("Zugspitz Region", forecast.title)
        assertEquals(10, forecast.days.size)
        assertEquals(24.0, forecast.days[0].forecast.temperature.high, 0.0)
        assertEquals("SUNNY", forecast.days[0].forecast.icon.code.name)
        // The icon base URL is built on the server URL the SDK was given, not on a fixed host.
        assertTrue(forecast.iconBaseUrl.startsWith(server.baseUrl))
        assertNull(oax.weather().loadForecast("no-such-region").answer())

        val reports = oax.contents().loadAvalancheReports(listOf("av-101", "av-100")).answer()!!
        // The reports come back as av-100, av-101 although av-101 was asked for first, so the
        // answer does not follow the order of the requested ids.
        assertEquals(listOf("av-100", "av-101"), reports.map { it.id })
        assertEquals(3, reports[0].report.dangerLevels.top)
        assertEquals(2, reports[0].history.size)
    }

    @Test
    fun suggestionsAreReadIntoTheirKindsAndPointsConverted() {
        val suggestions = oax.search().suggest(SuggestQuery.builder().query("eibsee").build()).answer()!!
        val ooi = suggestions.filterIsInstance<OoiSuggestion>()
        assertTrue(ooi.any { it.id == "1001" && it.ooiType == OoiType.TOUR && it.point.latitude == 47.457 })
        // A query with no type set brings item suggestions for this text but no location
        // suggestions.
        assertTrue(suggestions.none { it is LocationSuggestion })

        val places = oax.search().suggest(SuggestQuery.builder().query("grainau").type(Suggestion.Type.LOCATION).build()).answer()!!
        val grainau = places.single() as LocationSuggestion
        assertEquals(11.05, grainau.bbox.east, 0.0)

        // The text is read as latitude then longitude: 47.5 and 11.1, limited to one coordinate
        // suggestion.
        val point = oax.search().suggest(SuggestQuery.builder().query("47.5, 11.1").type(Suggestion.Type.COORDINATE).count(1).build())
            .answer()!!.single() as CoordinateSuggestion
        assertTrue(point.isValid)
        assertEquals(11.1, point.point.longitude, 0.0)

        val converted = oax.platformData().convertCoordinate(ApiLocation(47.4211, 10.9853, null)).answer()!!
        // The conversion gives three notations in the order DD, DMS, UTM. For DMS, 47.4211 gives
        // 0.4211×60 = 25.266, so 25′ and 0.266×60 ≈ 16.0″. Likewise 10.9853 gives 59′ and 0.118×60
        // ≈ 07.1″.
        assertEquals(listOf(CoordinatesItem.Type.DD, CoordinatesItem.Type.DMS, CoordinatesItem.Type.UTM), converted.map { it.type })
        assertEquals("47°25'16.0\"N 10°59'07.1\"E", converted[1].value)
        // 10.9853°E lies in UTM zone 32, which spans 6° to 12°, and 47°N lies in band T. The point
        // is east of the zone's 9° central meridian, so its easting is above 500000 and begins
        // with 6.
        assertTrue(converted[2].value.startsWith("32T 6"))

        // The regions that meet this box come back as 101 before 100, an order not sorted by id.
        val regions = oax.search().findRegions(
            RegionsQuery.builder().boundingBox(BoundingBox.builder().west(11.0).south(47.55).east(11.1).north(47.65).build()!!).build()
        ).answer()!!
        assertEquals(listOf("101", "100"), regions.map { it.id })
    }
}
