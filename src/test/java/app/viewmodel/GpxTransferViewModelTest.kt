/*
 * Checks GpxTransferViewModel against a fresh ContentServer. importGpx turns a GPX file's track
 * into a tour held by the tours repository, reports NO_POINTS for a single point and INVALID_FILE
 * for a missing file. exportGpx writes an item's track to a .gpx file in the GPX folder under the
 * external files directory. importGpx returns the same live data for a repeated uri and a
 * different one for another uri.
 */
package app.viewmodel

import android.app.Application
import android.net.Uri
import com.zendelix.sdk.OA
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.ToursRepository
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/**
 * GPX files in and out: a file's track becomes a tour kept on the device, an item's way is written
 * to the app's GPX folder under its title made fit for a file name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GpxTransferViewModelTest {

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

    /**
     * Writes a one-track GPX document into the cache directory and returns its file uri. Every
     * file carries the same track name, so only the points differ between imports.
     */
    private fun gpxFile(name: String, points: String) = Uri.fromFile(File(context.cacheDir, name).apply {
        writeText("""<?xml version="1.0"?><gpx version="1.1"><trk><name>Hammersbach loop</name><trkseg>$points</trkseg></trk></gpx>""")
    })

    @Test
    fun importedTrackBecomesATourOnTheDevice() {
        val viewModel = GpxTransferViewModel(context)
        val uri = gpxFile("loop.gpx", """<trkpt lat="47.47" lon="11.02"><ele>760</ele></trkpt><trkpt lat="47.48" lon="11.03"><ele>800</ele></trkpt>""")

        val import = viewModel.importGpx(uri).awaitValue()!!
        assertNull(import.error)
        assertEquals("Hammersbach loop", import.tour!!.title)
        // Two trkpt elements give two geometry points.
        assertEquals(2, import.tour!!.geometry.size)
        assertTrue(RepositoryManager.instance(context).tours.hasId(import.tour!!.id))

        // The same file shares the running import; another file gets its own.
        assertSame(viewModel.importGpx(uri), viewModel.importGpx(uri))
        val single = gpxFile("point.gpx", """<trkpt lat="47.47" lon="11.02"/>""")
        assertNotSame(viewModel.importGpx(uri), viewModel.importGpx(single))
        // A single trkpt yields NO_POINTS instead of a tour.
        assertEquals(ToursRepository.GPXImport.Error.NO_POINTS, viewModel.importGpx(single).awaitValue()!!.error)
    }

    @Test
    fun unreadableFileIsAnInvalidImport() {
        // The uri names a file that is never written, so reading it fails.
        val import = GpxTransferViewModel(context).importGpx(Uri.fromFile(File(context.cacheDir, "missing.gpx"))).awaitValue()!!
        assertEquals(ToursRepository.GPXImport.Error.INVALID_FILE, import.error)
        assertNull(import.tour)
    }

    @Test
    fun exportWritesTheWayUnderTheSanitisedTitle() {
        val export = GpxTransferViewModel(context).exportGpx("1001", OoiType.TOUR, " Around/Lake: Eibsee? ").awaitValue()!!

        assertNull(export.error)
        // Slash, colon and question mark each become an underscore, the outer spaces are trimmed
        // and the inner space stays: " Around/Lake: Eibsee? " becomes "Around_Lake_ Eibsee_".
        assertEquals(File(File(context.getExternalFilesDir(null), "GPX"), "Around_Lake_ Eibsee_.gpx"), export.file)
        assertTrue(export.file!!.readText().contains("<trkpt"))
    }
}
