package app.viewmodel

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Picking on the map: a point's card refined with its written forms and its height, and search
 * suggestions picked as the map's selection.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MapViewModelTest {

    private lateinit var server: ContentServer
    private lateinit var context: Application

    @Before
    fun setUp() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        context = RuntimeEnvironment.getApplication()
        online(true)
    }

    @After
    fun tearDown() {
        OA.setSharedConfiguration(null)
        server.stop()
    }

    private fun online(internet: Boolean) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (internet) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /** The selection as the map shows it: the last snippet of the content. */
    private fun MapViewModel.selectionWhen(accept: (OoiSnippet) -> Boolean): OoiSnippet =
        content.awaitValue { c -> c?.snippets?.keys?.lastOrNull()?.let(accept) == true }!!.snippets!!.keys.last()

    @Test
    fun tappedPointGetsItsWrittenFormsAndHeight() {
        val viewModel = MapViewModel(context)
        viewModel.addContextualSnippet(ApiLocation(47.4917, 11.0955, null))

        // At once: the point in decimal degrees, and the camera goes there.
        val instant = viewModel.getSelectedSnippet()!!
        assertEquals("47.49170, 11.09550", instant.title)
        assertEquals(47.4917, viewModel.cameraUpdates.value!!.center!!.latitude, 1e-9)

        // Then its other written forms from the server, then its height, on the same card.
        val refined = viewModel.selectionWhen { it.point.hasAltitude() }
        assertEquals(instant.id, refined.id)
        assertTrue(refined.teaserText.startsWith("47°29'"))
        assertEquals(745.1, refined.point.altitude, 0.5)
    }

    @Test
    fun pickedSuggestionsBecomeTheSelection() {
        val viewModel = MapViewModel(context)
        val oax = OAX(context)
        val suggestions = SdkTestSupport.await(oax.search().suggest(SuggestQuery.builder().query("Eibsee").build())).value!!

        // A found item is shown as the suggestion tells it, then as the server has it.
        val item = suggestions.filterIsInstance<OoiSuggestion>().first()
        viewModel.selectOoiSuggestion(item)
        assertEquals(MapViewModel.LoadState.BUSY, viewModel.loadState.value)
        val loaded = viewModel.selectionWhen { it.meta != null }
        assertEquals(item.id, loaded.id)
        assertEquals(MapViewModel.LoadState.IDLE, viewModel.loadState.value)

        // A place: its card and its own box for the camera.
        val place = SdkTestSupport.await(oax.search().suggest(SuggestQuery.builder().query("Grainau").build())).value!!
            .filterIsInstance<LocationSuggestion>().first()
        viewModel.selectLocationSuggestion(place)
        assertEquals("Grainau", viewModel.getSelectedSnippet()!!.title)
        assertEquals(place.bbox.north, viewModel.cameraUpdates.value!!.bbox!!.north, 1e-9)
    }

    @Test
    fun offlineNoRefinementLateResultsDroppedPointlessSnippetsIgnored() {
        val viewModel = MapViewModel(context)

        // Offline the instant card stays as it is.
        online(false)
        viewModel.addContextualSnippet(ApiLocation(47.45, 11.0, null))
        runMainLooperUntil(500) { false }
        val offline = viewModel.getSelectedSnippet()!!
        assertNull(offline.teaserText)
        assertFalse(offline.point.hasAltitude())

        // A second tap before the first is refined: only the second is refined and kept.
        online(true)
        viewModel.addContextualSnippet(ApiLocation(47.40, 10.90, null))
        viewModel.addContextualSnippet(ApiLocation(47.55, 11.20, null))
        val second = viewModel.getSelectedSnippet()!!
        val refined = viewModel.selectionWhen { it.point.hasAltitude() }
        assertEquals(second.id, refined.id)
        assertEquals(47.55, refined.point.latitude, 1e-9)

        // A snippet without a point changes nothing.
        viewModel.addContextualSnippet(OoiSnippet.Builder().id("1001").type(OoiType.TOUR).title("No point").build())
        assertEquals(second.id, viewModel.getSelectedSnippet()!!.id)
    }
}
