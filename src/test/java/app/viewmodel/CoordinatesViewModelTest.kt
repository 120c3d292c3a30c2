/*
 * Checks three outputs of CoordinatesViewModel against a fresh ContentServer: the grid names from
 * getCoordinateGrids, the (grid, text) pairs that formatCoordinates posts to formattedData, and
 * the location that searchW3W posts to pointData. Formatted texts are compared with the server's
 * own conversion of the same point. dd and dms must match exactly, and UTM easting and northing
 * within one unit. Further cases cover an empty grid list, a null formatter, grids that give no
 * text or are left out, and the fixed list offered while the server is stopped.
 */
package app.viewmodel

import android.app.Application
import app.format.CoordinateFormatter
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.objects.ApiLocation
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import kotlin.math.abs

/**
 * The coordinates panel's data: the formats the server offers, the point written in each of them,
 * and the search for a written point.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoordinatesViewModelTest {

    private val summit = ApiLocation(47.4211, 10.9853, null)
    private lateinit var server: ContentServer
    private lateinit var application: Application
    private lateinit var viewModel: CoordinatesViewModel

    @Before
    fun setUp() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        application = RuntimeEnvironment.getApplication()
        viewModel = CoordinatesViewModel(application)
    }

    @After
    fun tearDown() {
        OA.setSharedConfiguration(null)
        server.stop()
    }

    @Test
    fun thePointInEachFormatTheServerOffers() {
        val grids = LiveDataRecorder(viewModel.getCoordinateGrids())
        assertTrue(LiveDataRecorder.await { grids.last != null })
        assertEquals(listOf("dd", "dms", "utm"), grids.last)

        val formatted = LiveDataRecorder(viewModel.formattedData)
        viewModel.formatCoordinates(grids.last!!, CoordinateFormatter(summit))
        // toMap keeps each grid's text by name. The order of the list is checked on the next line.
        val texts = formatted.last!!.toMap()
        assertEquals(listOf("dd", "dms", "utm"), formatted.last!!.map { it.first })

        // The texts agree with the server's own conversion of the point.
        val server = SdkTestSupport.await(OAX(application).platformData().convertCoordinate(summit)).value!!
            .associate { it.type.mRawValue to it.value }
        assertEquals(server["dd"], texts["dd"])
        assertEquals(server["dms"], texts["dms"])
        // The UTM text splits on spaces into zone, easting and northing. Fewer than three parts
        // makes the destructuring throw.
        val (zone, easting, northing) = texts["utm"]!!.split(" ")
        val (serverZone, serverEasting, serverNorthing) = server["utm"]!!.split(" ")
        assertEquals(serverZone, zone)
        // Easting and northing may each differ by one: 650123 against 650124 passes, 650123
        // against 650125 fails.
        assertTrue(abs(easting.toLong() - serverEasting.toLong()) <= 1)
        assertTrue(abs(northing.toLong() - serverNorthing.toLong()) <= 1)
    }

    @Test
    fun aWrittenPointIsFound() {
        val point = LiveDataRecorder(viewModel.pointData)
        viewModel.searchW3W("47.4211, 10.9853")
        assertTrue(LiveDataRecorder.await { point.last != null })
        assertEquals(47.4211, point.last!!.latitude, 1e-9)
        assertEquals(10.9853, point.last!!.longitude, 1e-9)

        // Text that names no point finds nothing and clears the point.
        val delivered = point.values.size
        viewModel.searchW3W("index.home.raft")
        assertTrue(LiveDataRecorder.await { point.values.size > delivered })
        assertNull(point.last)
    }

    // Rules and error paths

    @Test
    fun noFormatsOrNoFormatterGiveNoList() {
        val formatted = LiveDataRecorder(viewModel.formattedData)
        viewModel.formatCoordinates(listOf("dd"), CoordinateFormatter(summit))
        assertNotNull(formatted.last)
        viewModel.formatCoordinates(emptyList(), CoordinateFormatter(summit))
        // An empty grid list posts null, not an empty list.
        assertNull(formatted.last)
        viewModel.formatCoordinates(listOf("dd"), null)
        assertNull(formatted.last)
    }

    @Test
    fun gridsOutsideTheirCountryAndUnknownFormatsGiveNoText() {
        val formatted = LiveDataRecorder(viewModel.formattedData)
        viewModel.formatCoordinates(listOf("british", "osigrid", "swiss", "w3w", "dd"), CoordinateFormatter(summit))
        // Grids that can't write this point give a null text, while w3w is left out of the list
        // altogether.
        assertEquals(listOf("british" to null, "osigrid" to null, "swiss" to null, "dd" to "47.42110, 10.98530"), formatted.last)

        viewModel.formatCoordinates(listOf("swiss"), CoordinateFormatter(46.9480, 7.4474))
        // A point inside the Swiss grid's area does get a text.
        assertEquals("2'600'667, 1'199'657", formatted.last!!.single().second)
    }

    @Test
    fun withoutTheServerTheFixedFormatsAreOffered() {
        // Stopped first, so the grid load from the server fails and the fixed list is returned.
        server.stop()
        val grids = LiveDataRecorder(viewModel.getCoordinateGrids())
        assertTrue(LiveDataRecorder.await { grids.last != null })
        assertEquals(listOf("dd", "dms", "utm", "british", "osigrid", "swiss", "w3w"), grids.last)
        // A new server is started so tearDown has a running server to stop.
        server = ContentServer.start(0)
    }
}
