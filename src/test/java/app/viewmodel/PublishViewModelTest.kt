/*
 * Checks that PublishViewModel publishes a tour the signed-in user owns and then orders its flight
 * video. setUp starts a local ContentServer, points the SDK at it and signs in through the
 * server's login. It then waits until tour synchronisation has put id 1007 into the tours
 * repository. Each test loads an item with getOoiDetails before calling publish(), because publish
 * acts on the loaded item. Results are checked three ways: the publish state LiveData, the device
 * copy's workflow in the repository, and the server's own record read by serverWorkflow.
 */
package app.viewmodel

import android.app.Application
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Tour
import contentserver.ContentServer
import okhttp3.OkHttpClient
import okhttp3.Request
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
 * Publishing one's own tour or track from the device, and ordering its flight video.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PublishViewModelTest {

    /**
     * Started fresh for each test; its baseUrl serves both the SDK and the direct HTTP calls in
     * serverWorkflow.
     */
    private lateinit var server: ContentServer
    private lateinit var context: Application
    /**
     * Kept so serverWorkflow can send the same bearer token the SDK was given at sign-in.
     */
    private lateinit var session: Session

    @Before
    fun setUp() {
        // Port 0 lets the system pick any free port, so each test gets its own server without
        // clashes.
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        context = RuntimeEnvironment.getApplication()
        // Max's private plan 1007 comes down to the device with his tours.
        session = signIn(context, server.baseUrl, "max@example.com", "summit456")
        val manager = RepositoryManager.instance(context)
        // requestSync only starts the download; the next line drives the main looper for up to 10
        // s until the tour is held, and setup fails if it never arrives.
        manager.requestSync(Repository.Type.TOURS)
        assertTrue(runMainLooperUntil { manager.tours.hasId("1007") })
    }

    @After
    fun tearDown() {
        // Clearing the session and shared configuration before stopping the server leaves no
        // signed-in state for the next test's setUp.
        OAX(context).community().user().activeSession = null
        OA.setSharedConfiguration(null)
        server.stop()
    }

    /**
     * Reads the item straight from the server with display=full, bypassing the device repository,
     * and returns the first content's meta.workflow as text.
     */
    private fun serverWorkflow(id: String): String =
        OkHttpClient().newCall(
            Request.Builder().url(server.baseUrl + "contents/$id?display=full").header("Authorization", "Bearer " + session.token).build()
        ).execute().use { ObjectMappers.sharedMapper.readTree(it.body!!.string()) }
            .path("contents")[0].path("meta").path("workflow").asText()

    @Test
    fun ownTourIsPublishedOnTheServerAndItsFlightVideoOrdered() {
        val viewModel = PublishViewModel(context)
        // awaitValue waits for the first non-null detail, so `!!` only guards the type; the next
        // line checks it arrived as a Tour.
        val tour = viewModel.getOoiDetails("1007", OoiType.TOUR).awaitValue()!!
        assertTrue(tour is Tour)

        // publish works on the item loaded just above; its outcome arrives later on the publish
        // state LiveData.
        viewModel.publish()
        assertEquals(PublishViewModel.PublishState.SUCCESS, viewModel.getPublishState().awaitValue())
        // The device copy must now carry PUBLISHED, not only the server's record checked on the
        // next line.
        assertEquals(Meta.WorkflowState.PUBLISHED, RepositoryManager.instance(context).tours.load("1007")!!.sync()!!.meta.workflow)
        assertEquals("published", serverWorkflow("1007"))

        // The order is then read back through getVideoCreations, whose first entry must be in the
        // queued state.
        viewModel.requestFlightVideo("1007", "tour", "Alpine morning", false, false, true)
        val orders = viewModel.getVideoCreations().awaitValue()!!
        assertEquals("queued", orders.first().state)
    }

    @Test
    fun whatCantBePublishedEndsInErrorOrNothing() {
        // A tour the device doesn't hold as the user's own can't be updated: ERROR, nothing sent.
        val viewModel = PublishViewModel(context)
        // The awaited detail is ignored; loading it is only what makes publish act on this tour.
        viewModel.getOoiDetails("1001", OoiType.TOUR).awaitValue()
        viewModel.publish()
        assertEquals(PublishViewModel.PublishState.ERROR, viewModel.getPublishState().awaitValue())

        // Other kinds are not published at all.
        viewModel.clearPublishState()
        // Clearing the detail (and the publish state before it) keeps the earlier ERROR from being
        // read as this step's answer.
        viewModel.clearDetail()
        viewModel.getOoiDetails("1201", OoiType.POI).awaitValue()
        viewModel.publish()
        // A condition that never holds simply runs the main looper for 300 ms, giving any late
        // state time to arrive; the false result is ignored.
        runMainLooperUntil(300) { false }
        // null, not ERROR, shows a POI publish posts no state at all.
        assertNull(viewModel.getPublishState().value)

        // Signed out, the change stays on the device: the synchronisation fails and says ERROR.
        viewModel.clearDetail()
        viewModel.getOoiDetails("1007", OoiType.TOUR).awaitValue()
        // Signing out after the detail is loaded but before publish makes the synchronisation, not
        // the load, fail.
        OAX(context).community().user().activeSession = null
        viewModel.publish()
        assertEquals(PublishViewModel.PublishState.ERROR, viewModel.getPublishState().awaitValue())
        // The server is still read with the setUp session's token, which the SDK no longer holds,
        // to show the workflow stayed unpublished there.
        assertTrue(serverWorkflow("1007") != "published")
    }
}
