/*
 * Checks AvalancheReportViewModel against a fresh content server for each test. The tests cover
 * the reports returned for the region ids asked, a refresh that delivers them again, and how the
 * LiveData is shared by id list. setUp points the SDK at the server before building the view
 * model. tearDown clears the shared configuration and stops the server, so no test sees another's
 * state.
 */
package app.viewmodel

import android.app.Application
import com.zendelix.sdk.OA
import com.zendelix.sdk.SdkTestSupport
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The avalanche report card's data, as AvalancheReportFragment asks for it, from the content
 * server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AvalancheReportViewModelTest {

    private lateinit var server: ContentServer
    private lateinit var viewModel: AvalancheReportViewModel

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port, and baseUrl then carries the chosen address.
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        // The view model is built after useServer, so its requests reach this server.
        viewModel = AvalancheReportViewModel(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        OA.setSharedConfiguration(null)
        server.stop()
    }

    @Test
    fun reportsOfTheRegionsAsked() {
        val reports = LiveDataRecorder(viewModel.loadAvalancheReports(listOf("av-100")))
        assertTrue(LiveDataRecorder.await { reports.last != null })
        assertEquals(listOf("av-100"), reports.last!!.map { it.id })
        assertEquals("Wetterstein and Mieming Mountains", reports.last!![0].title)
        assertEquals(3, reports.last!![0].report.dangerLevels.top)

        // Refreshing asks the server again and delivers the reports anew.
        val delivered = reports.values.size
        // The count is taken before refreshing, so the wait passes only on a new delivery, even
        // when its content equals the previous one.
        viewModel.refreshReports()
        assertTrue(LiveDataRecorder.await { reports.values.size > delivered })
        assertEquals(listOf("av-100"), reports.last!!.map { it.id })
    }

    @Test
    fun sameRegionsShareOneLoadOtherRegionsLoadTheirOwn() {
        val first = viewModel.loadAvalancheReports(listOf("av-100", "av-101"))
        // Asking again with an equal id list returns the very same LiveData instance rather than
        // starting a second load.
        assertSame(first, viewModel.loadAvalancheReports(listOf("av-100", "av-101")))

        val other = viewModel.loadAvalancheReports(listOf("av-101"))
        // A different list gets its own LiveData, even though it overlaps the first on "av-101".
        assertNotSame(first, other)
        val reports = LiveDataRecorder(other)
        assertTrue(LiveDataRecorder.await { reports.last != null })
        assertEquals(listOf("av-101"), reports.last!!.map { it.id })
    }
}
