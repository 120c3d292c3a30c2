/*
 * Checks that clearing the cache through CacheClearViewModel does four things: it drops the cached
 * HTTP responses, sends exactly one safe-reset broadcast, keeps an unsent comment and ends in a
 * synchronisation without error. It also checks that, when signed out, the busy flag still comes
 * back to false. Each test runs against a fresh ContentServer. signIn posts the credentials to the
 * server's login route and makes the returned session the active one. tearDown clears that session
 * and the shared configuration before stopping the server.
 */
package app.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.HttpClients
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.community.authentication.Session
import contentserver.ContentServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Clearing the cache from the settings: the SDK's HTTP cache is emptied, what the device holds
 * from the server is forgotten while the user's unsent content stays, and everything is taken from
 * the server again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CacheClearViewModelTest {

    private lateinit var server: ContentServer
    private lateinit var application: Application
    private lateinit var manager: RepositoryManager
    /**
     * Holds the action of each broadcast the receiver gets, in arrival order. JUnit builds a new
     * test instance per test, so the list starts empty each time, and the tests expect exactly one
     * safe-reset entry.
     */
    private val resets = mutableListOf<String>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            resets += intent.action!!
        }
    }

    @Before
    fun setUp() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        application = RuntimeEnvironment.getApplication()
        manager = RepositoryManager.instance(application)
        // Registered before any test acts, so a reset broadcast sent during clearing is recorded.
        // tearDown unregisters this same receiver.
        LocalBroadcastManager.getInstance(application)
            .registerReceiver(receiver, IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_SAFE_RESET))
    }

    @After
    fun tearDown() {
        LocalBroadcastManager.getInstance(application).unregisterReceiver(receiver)
        // Clearing the active session and the shared configuration here means the next test starts
        // with neither.
        OAX(application).community().user().activeSession = null
        OA.setSharedConfiguration(null)
        server.stop()
    }

    private fun signIn(email: String, password: String) {
        val body = """{"email":"$email","password":"$password"}""".toRequestBody("application/json".toMediaType())
        val session = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "community/login").post(body).build())
            .execute().use { ObjectMappers.sharedMapper.readValue(it.body!!.byteStream(), Session::class.java) }
        OAX(application).community().user().activeSession = session
    }

    /** Waits for the next synchronisation to end; answers how it ended. */
    private fun awaitSyncEnd(start: () -> Unit): SyncStatus {
        var ended: SyncStatus? = null
        var started = false
        // A not-running status counts as the end only after a running one was seen. Idle, running,
        // idle yields the second idle, not the first.
        val listener = RepositoryManager.SyncStatusListener { _, status ->
            if (status.isRunning) started = true else if (started) ended = status
        }
        // The listener is registered before start() runs, so a synchronisation that the action
        // starts at once is still seen.
        manager.registerSyncStatusListener(listener)
        start()
        // Polls for up to 10 seconds. On timeout this assertion fails before ended!! could throw.
        assertTrue("no synchronisation ended", LiveDataRecorder.await(10_000) { ended != null })
        manager.unregisterSyncStatusListener(listener)
        return ended!!
    }

    /**
     * OkHttp's disk cache keeps each entry's body in a file ending in .1, so each name stands for
     * one cached response. A missing directory makes listFiles return null, which gives an empty
     * set.
     */
    private fun cachedResponses(): Set<String> =
        HttpClients.get(application, OA.getSharedConfiguration()!!).cache!!.directory.listFiles { file -> file.name.endsWith(".1") }?.map { it.name }?.toSet()
            ?: emptySet()

    @Test
    fun clearingForgetsWhatCameFromTheServerKeepsUnsentContentAndSyncsAgain() {
        signIn("max@example.com", "summit456")
        awaitSyncEnd { manager.requestSync(Repository.Type.TOURS) }
        assertNotNull(SdkTestSupport.await(manager.tours.load("1007")!!).value)
        val unsent = SdkTestSupport.await(
            manager.comments.create(manager.comments.newItem(Bundle().apply { putString("title", "Icy at the top") }))!!
        ).value!!
        val before = cachedResponses()
        SdkTestSupport.await(OAX(application).contents().loadAvalancheReports(listOf("av-100")))
        // The set difference leaves only the files written by the avalanche report load. Exactly
        // one is expected.
        val avalancheReports = cachedResponses() - before
        assertEquals(1, avalancheReports.size)

        val viewModel = CacheClearViewModel(application)
        // Attached before clearCache, so every busy value from the start of clearing is recorded.
        val busy = LiveDataRecorder(viewModel.isBusy())
        val status = awaitSyncEnd { viewModel.clearCache() }

        assertTrue(LiveDataRecorder.await { busy.last == false })
        // Exactly three deliveries are allowed: null, true while clearing, then false. Any extra
        // toggle fails.
        assertEquals(listOf(null, true, false), busy.values)
        // No avalanche response file may survive, even though the new synchronisation may write
        // other entries again.
        assertTrue(cachedResponses().intersect(avalancheReports).isEmpty())
        assertEquals(listOf(Repository.Broadcast.ACTION_SYNC_MANAGER_SAFE_RESET), resets)
        assertEquals(null, status.syncError)
        // The unsent comment stayed and was sent by the new synchronisation; the tour came back.
        assertEquals("Icy at the top", SdkTestSupport.await(manager.comments.load(unsent.id)!!).value!!.title)
        // A backend id for the comment's local id shows it was uploaded, not only kept on the
        // device.
        assertNotNull(manager.mapLocalIdsToBackendIds(listOf(unsent.id))[unsent.id])
        assertEquals("Alpspitze Ridge Plan", SdkTestSupport.await(manager.tours.load("1007")!!).value!!.title)
    }

    // Rules and error paths

    @Test
    fun signedOutTheClearingStillEnds() {
        val viewModel = CacheClearViewModel(application)
        val busy = LiveDataRecorder(viewModel.isBusy())
        viewModel.clearCache()
        // Checked right after the call, without running the looper: busy is already true.
        assertEquals(true, busy.last)
        assertTrue(LiveDataRecorder.await { busy.last == false })
        // The reset broadcast is sent even with no session.
        assertEquals(listOf(Repository.Broadcast.ACTION_SYNC_MANAGER_SAFE_RESET), resets)
    }
}
