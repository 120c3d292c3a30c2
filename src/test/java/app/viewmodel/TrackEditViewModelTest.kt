/*
 * Checks TrackEditViewModel on tracks stored on the device from JSON. stored() parses the JSON
 * into a Track with the shared mapper, creates it in the tracks repository and returns the new id.
 * editor() initializes a view model and waits until detailed has a value, because recomputeMetrics
 * and saveAndNavigate act on the loaded track. Recompute replaces the path with path.original and
 * recomputes length, elevation, moving duration, start point and box, while keeping the stored
 * speed. On save, a track whose workflow is not published gets a point and box from its geometry.
 */
package app.viewmodel

import android.app.Application
import android.location.Location
import com.zendelix.sdk.OA
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Track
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
import org.robolectric.annotation.Config

/**
 * Editing one of the user's recorded tracks on the device: the recorded way restored with its
 * metrics worked out again (the speed kept), and a saved track that is new on the device given its
 * start point and box, one stored on the server left as it is.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackEditViewModelTest {

    private lateinit var server: ContentServer
    private lateinit var context: Application

    @Before
    fun setUp() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        context = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() {
        OA.setSharedConfiguration(null)
        server.stop()
    }

    /** A LineString feature over [positions] ([lon, lat, alt]) with the times they were passed at. */
    private fun segment(positions: List<List<Double>>, times: List<Long>) =
        """{"main":{"features":[{"properties":{"times":$times},"geometry":{"type":"LineString","coordinates":$positions}}]}}"""

    /**
     * Positions as lon, lat, alt: altitudes rise 2 m then fall 5 m, giving the expected ascent 2
     * and descent 5. Latitudes only increase, so the first, 47.4570, is the start and the last,
     * 47.4595, the north edge; 10.9680 is the westmost longitude.
     */
    private val recorded = listOf(listOf(10.9730, 47.4570, 973.0), listOf(10.9710, 47.4580, 975.0), listOf(10.9680, 47.4595, 970.0))

    /** A track stored on the device from its JSON; its id. */
    private fun stored(json: String): String {
        // The repository is fetched after setUp has pointed the SDK at the test server.
        val tracks = RepositoryManager.instance(context).tracks
        // SdkTestSupport.await runs the create request; `!!` on the value fails the test if
        // nothing was stored.
        return SdkTestSupport.await(tracks.create(ObjectMappers.sharedMapper.readValue(json, Track::class.java))!!).value!!.id
    }

    /**
     * Reads the device copy back, so the save test sees what was written rather than the view
     * model's copy.
     */
    private fun load(id: String): Track = SdkTestSupport.await(RepositoryManager.instance(context).tracks.load(id)!!).value!!

    /**
     * awaitValue blocks until detailed is non-null, so callers only get an editor with its track
     * loaded.
     */
    private fun editor(id: String) = TrackEditViewModel(context).apply {
        initialize(id, null)
        detailed.awaitValue()
    }

    @Test
    fun recomputingRestoresTheRecordedWayKeepingTheSpeed() {
        // The way was cut to its first two positions; the recording's three are its original.
        val id = stored("""{"type":"track","title":"Eibsee","metrics":{"speed":{"average":1.5,"max":3.0}},"path":{
            "segments":[${segment(recorded.take(2), listOf(0, 60_000))}],
            "original":{"segments":[${segment(recorded, listOf(0, 60_000, 150_000))}]}}}""")
        // path.segments holds the cut two-position way, while path.original holds all three
        // recorded positions.
        val viewModel = editor(id)

        // True because an original way exists to restore.
        assertTrue(viewModel.recomputeMetrics())

        // Waits until detailed shows the restored three points, not the earlier two-point track.
        val track = viewModel.detailed.awaitValue { it?.path?.points?.size == 3 }!!
        // Expected length is the sum of distanceBetween over consecutive pairs, passing lat (index
        // 1) before lon (index 0); the assertion allows 1 m of difference.
        val length = recorded.zipWithNext { a, b ->
            FloatArray(1).also { Location.distanceBetween(a[1], a[0], b[1], b[0], it) }[0].toDouble()
        }.sum()
        assertEquals(length, track.metrics.length!!, 1.0)
        assertEquals(2.0, track.metrics.elevation.ascent!!, 0.001)
        assertEquals(5.0, track.metrics.elevation.descent!!, 0.001)
        // Moving duration is 150 s, from times 0 to 150000 ms over the three positions.
        assertEquals(150.0, track.metrics.duration.moving!!, 0.001)
        // Zero tolerance: the stored average speed of 1.5 must come through exactly, not be
        // recomputed.
        assertEquals(1.5, track.metrics.speed.average!!, 0.0)
        assertEquals(47.4570, track.point.latitude, 0.0)
        assertEquals(47.4595, track.bbox.north, 1e-9)
        // The original way itself is kept after restoring.
        assertEquals(recorded, track.path.original!!.points.map { listOf(it.longitude, it.latitude, it.altitude) })
    }

    @Test
    fun aWayNeverEditedHasNothingToRestore() {
        // No original under path, so there is nothing to restore.
        val id = stored("""{"type":"track","title":"Eibsee","path":{"segments":[${segment(recorded, listOf(0, 60_000, 150_000))}]}}""")
        val viewModel = editor(id)

        // Returning false leaves the metrics untouched; the stored JSON had none, so they stay
        // null.
        assertFalse(viewModel.recomputeMetrics())
        assertNull(viewModel.detailed.value!!.metrics)
    }

    @Test
    fun savingGivesATrackNewOnTheDeviceItsStartAndBoxOnly() {
        // The positions go in as a plain geometry array, the form from which a save works out
        // point and box.
        val geometry = ObjectMappers.sharedMapper.writeValueAsString(recorded)
        val recording = stored("""{"type":"track","title":"Recorded","geometry":$geometry}""")
        // Same geometry, but the published workflow marks it as stored on the server.
        val published = stored("""{"type":"track","title":"Synced","geometry":$geometry,"meta":{"workflow":"published"}}""")

        for (id in listOf(recording, published)) {
            // saveAndNavigate is awaited only by the next line's fixed one-second wait; a
            // condition that never holds just lets the save land.
            editor(id).saveAndNavigate(OoiEditViewModel.NavigationEvent.CLOSE_SAVED)
            SdkTestSupport.waitUntil(1000) { false }
        }

        // The start latitude and west edge are taken from the first position and the smallest
        // longitude of the geometry.
        assertEquals(47.4570, load(recording).point.latitude, 0.0)
        assertEquals(10.9680, load(recording).bbox.west, 1e-9)
        // The published track keeps no point and no box, though its geometry is the same.
        assertNull(load(published).point)
        assertNull(load(published).bbox)
    }
}
