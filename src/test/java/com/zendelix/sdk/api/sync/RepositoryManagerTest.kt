/*
 * Tests RepositoryManager, the device-side store of a user's tours, tracks, comments, lists,
 * follows and challenge sign-ups, against a ContentServer. Writes go through a repository's
 * create, update and delete, which return null when nothing would change, and they send local
 * broadcasts that receiver records as action and id. sync starts a synchronisation with
 * requestSync and follows it through a SyncStatusListener until a status that is no longer running
 * arrives. A session set by signIn decides whether anything can be sent. tearDown unregisters the
 * receiver, clears the session and shared configuration, and stops the server.
 */
package com.zendelix.sdk.api.sync

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fasterxml.jackson.databind.JsonNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.engine.SyncError
import com.zendelix.sdk.api.sync.query.ToursRepositoryQuery
import com.zendelix.sdk.objects.category.Category
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import contentserver.ContentServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The user's content on the device: writes with their broadcasts, and synchronisation with the
 * content server stand-in for the signed-in session.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RepositoryManagerTest {

    private lateinit var server: ContentServer
    private lateinit var context: Application
    private lateinit var manager: RepositoryManager
    /**
     * A plain OkHttpClient talks to the server outside the SDK, for signing in and for checking
     * what the server holds after a sync.
     */
    private val http = OkHttpClient()
    private val received = mutableListOf<String>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the part of the action after its last underscore is kept, so the broadcast test
            // can expect entries such as "CREATED" plus the object's id.
            received += intent.action!!.substringAfterLast('_') + " " + intent.getStringExtra(Repository.Broadcast.EXTRA_ID)
        }
    }

    @Before
    fun setUp() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        context = RuntimeEnvironment.getApplication()
        manager = RepositoryManager.instance(context)
    }

    @After
    fun tearDown() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        // Clearing the active session keeps the next test from starting signed in.
        OAX(context).community().user().activeSession = null
        OA.setSharedConfiguration(null)
        server.stop()
    }

    private fun <T> BaseRequest<T>.answer(): T? = SdkTestSupport.await(this).also { assertTrue("no answer", it.delivered) }.value

    private fun listen(vararg filters: IntentFilter) {
        // Every filter is registered for the same receiver, so the single unregister in tearDown
        // removes them all.
        filters.forEach { LocalBroadcastManager.getInstance(context).registerReceiver(receiver, it) }
    }

    /**
     * Broadcasts and status changes are delivered on the main looper, so they only reach the test
     * when it is idled.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun signIn(email: String, password: String): Session {
        val body = """{"email":"$email","password":"$password"}""".toRequestBody("application/json".toMediaType())
        val session = http.newCall(Request.Builder().url(server.baseUrl + "community/login").post(body).build()).execute()
            .use { ObjectMappers.sharedMapper.readValue(it.body!!.byteStream(), Session::class.java) }
        // The session comes from the server's login answer and is set directly as the SDK's active
        // session.
        OAX(context).community().user().activeSession = session
        return session
    }

    /** Runs a synchronisation of the types and waits until it ended; answers its status. */
    private fun sync(vararg types: Repository.Type): SyncStatus {
        var ended: SyncStatus? = null
        // Only a status that is no longer running is kept, so progress updates during the sync are
        // ignored.
        val listener = RepositoryManager.SyncStatusListener { _, status -> if (!status.isRunning) ended = status }
        // The listener is registered before requestSync so that the final status cannot be missed.
        manager.registerSyncStatusListener(listener)
        manager.requestSync(*types)
        val deadline = System.currentTimeMillis() + 10_000
        while (ended == null && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(5)
        }
        manager.unregisterSyncStatusListener(listener)
        // A synchronisation that does not end within 10 seconds fails the test.
        return ended ?: throw AssertionError("the synchronisation did not end")
    }

    /**
     * serverGet answers the HTTP code and the parsed body, or null for an empty body, and
     * authorises with the session's token.
     */
    private fun serverGet(path: String, session: Session): Pair<Int, JsonNode?> =
        http.newCall(Request.Builder().url(server.baseUrl + path).header("Authorization", "Bearer " + session.token).build())
            .execute().use { response ->
                response.code to response.body?.string()?.takeIf { it.isNotEmpty() }?.let { ObjectMappers.sharedMapper.readTree(it) }
            }

    @Test
    fun writesAreStoredAndBroadcastAndOnlyRealChangesWrite() {
        listen(
            Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.TOURS, "*"),
            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TOURS, "*")
        )
        val tours = manager.tours
        val created = tours.create(tours.newItem(Bundle().apply { putString("title", "Evening loop") }))!!.answer()!!
        val id = created.id
        // An object created on the device gets an id beginning with "local-" until it is
        // synchronised.
        assertTrue(id.startsWith("local-"))
        // An update broadcast names the object: a filter for another id doesn't hear it.
        listen(
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TOURS, id),
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TOURS, "local-other")
        )

        // create of an object already stored and update of an unchanged object return no request,
        // so nothing is written or broadcast.
        assertNull("creating a stored object again writes nothing", tours.create(created))
        assertNull("an unchanged object writes nothing", tours.update(created))
        val renamed = tours.update(created.newBuilder().title("Evening walk").build())!!.answer()!!
        assertEquals("Evening walk", renamed.title)
        assertEquals("Evening walk", tours.load(id)!!.answer()!!.title)
        assertEquals(listOf(id), tours.loadAll(ToursRepositoryQuery.builder().build()).answer()!!.map { it.id })

        tours.delete(renamed)!!.answer()
        // After the delete, load answers no request at all, and a second delete is refused in the
        // same way.
        assertNull(tours.load(id))
        assertNull("a deleted object can't be deleted again", tours.delete(renamed))
        // Idling delivers the queued broadcasts. The "local-other" filter heard nothing, so
        // exactly three entries remain.
        idle()
        assertEquals(listOf("CREATED $id", "UPDATED $id", "DELETED $id"), received)
        // A tour created and deleted on the device leaves nothing waiting for synchronisation,
        // even without a session.
        assertFalse(manager.getSyncStatus(SyncAuthority.COMMUNITY).unsyncedObjectIds.containsKey(Repository.Type.TOURS))
    }

    @Test
    fun toursSynchroniseWithTheSignedInUsersContent() {
        val session = signIn("max@example.com", "summit456")
        val tours = manager.tours
        val local = tours.create(
            Tour.builder().title("Plateau evening walk").geometry(listOf(listOf(11.08, 47.50), listOf(11.09, 47.51))).build()
        )!!.answer()!!
        // A new tour is listed as unsynced under the COMMUNITY authority until a sync sends it.
        assertEquals(setOf(local.id), manager.getSyncStatus(SyncAuthority.COMMUNITY).unsyncedObjectIds[Repository.Type.TOURS])
        // An item's page loads it by the id its list gives: the device answers for it until it is sent.
        assertEquals("Plateau evening walk", OAX(context).contents().loadOoi(local.id, null, null).answer()!!.title)

        val status = sync(Repository.Type.TOURS)
        assertNull(status.syncError)
        assertTrue(manager.getSyncStatus(SyncAuthority.COMMUNITY).unsyncedObjectIds.isEmpty())
        // After the sync the local id maps to the id the server gave the tour, which is how the
        // server's copy is looked up.
        val backendId = manager.mapLocalIdsToBackendIds(listOf(local.id))[local.id]!!
        assertEquals("Plateau evening walk", serverGet("contents/$backendId?display=full", session).second!!
            .path("contents")[0].path("title").asText())
        // Once sent, the same id is asked for by the server's id.
        assertEquals(backendId, OAX(context).contents().loadOoi(local.id, null, null).answer()!!.id)
        // The user's tours on the server came down too (Max's private tour 1007), under their own ids.
        assertEquals("Alpspitze Ridge Plan", tours.load("1007")!!.answer()!!.title)

        // A change made after the sync is only seen by the server once the next sync sends it.
        tours.update(tours.load(local.id)!!.answer()!!.newBuilder().title("Plateau night walk").build())!!.answer()
        sync(Repository.Type.TOURS)
        assertEquals("Plateau night walk", serverGet("contents/$backendId?display=full", session).second!!
            .path("contents")[0].path("title").asText())

        tours.delete(tours.load(local.id)!!.answer())!!.answer()
        sync(Repository.Type.TOURS)
        // After the delete and sync, the server lists no contents for the tour's id.
        assertEquals(0, serverGet("contents/$backendId", session).second!!.path("contents").size())
    }

    @Test
    fun aTrackImportedAsATourKeepsItsCategory() {
        val track = manager.tracks.create(Track.builder().title("Lake walk").category(Category.builder().id("track-hike").title("Hiking").build())
            .geometry(listOf(listOf(10.97, 47.45), listOf(10.96, 47.46))).build())!!.answer()!!
        // Importing the stored track as a tour keeps its category id.
        assertEquals("track-hike", manager.tours.importTrack(track.id).answer()!!.category?.id)
    }

    @Test
    fun withoutSessionNothingIsSentAndChangesWait() {
        val created = manager.comments.create(manager.comments.newItem(Bundle().apply { putString("title", "Nice") }))!!.answer()!!

        // Without a session the sync ends with NOT_LOGGED_IN, and the new comment stays listed as
        // unsynced.
        val status = sync(Repository.Type.COMMENTS)
        assertEquals(SyncError.Kind.NOT_LOGGED_IN, status.syncError!!.kind)
        assertEquals(setOf(created.id), status.unsyncedObjectIds[Repository.Type.COMMENTS])
        assertTrue(manager.utils().isUnsyncedContent(created))
    }

    @Test
    fun listsAndFollowingAreKeptAndSent() {
        val session = signIn("tom@example.com", "ridge000")
        val baskets = manager.baskets
        val myMap = BasketsRepository.BasketId.MY_MAP.localId
        assertFalse(baskets.isContainedIn(myMap, "1001"))
        // ADD puts 1001 and 1002 in the list. TOGGLE then removes 1002, which is present, and adds
        // 1003, which is not, leaving 1001 and 1003.
        baskets.updateItems(myMap, BasketsRepository.Utils.BasketOp.ADD, "1001", "1002").answer()
        baskets.updateItems(myMap, BasketsRepository.Utils.BasketOp.TOGGLE, "1002", "1003").answer()
        assertTrue(baskets.isContainedIn(myMap, "1001"))
        assertFalse(baskets.isContainedIn(myMap, "1002"))
        assertTrue(manager.myMap.hasId("1003"))

        val user = OAX(context).contents().loadUsers(listOf("200")).answer()!!.single()
        // follow answers true once the follow is stored on the device, before any sync.
        assertTrue(manager.socialFollowing.follow(user).answer()!!)
        assertTrue(manager.socialFollowing.isFollowing(user))

        // One synchronisation can carry several types; here it sends both the list and the follow.
        assertNull(sync(Repository.Type.BASKETS, Repository.Type.SOCIAL_FOLLOWING).syncError)
        val listId = manager.mapLocalIdsToBackendIds(listOf(myMap))[myMap]!!
        val contents = serverGet("contents/$listId?display=full", session).second!!.path("contents")[0].path("contents")
        assertEquals(listOf("1001", "1003"), contents.map { it.path("id").asText() })
        assertTrue(serverGet("community/social/following/me", session).second!!.path("ids").any { it.asText() == "200" })
        // After the sync the device also holds follows that only the server had before.
        assertTrue("the server's own follows came down", manager.socialFollowing.isFollowing(com.zendelix.sdk.objects.IdObject("201")))
    }

    @Test
    fun challengeSignUpIsSentAndListed() {
        signIn("tom@example.com", "ridge000")
        val challenge = OAX(context).contents().loadChallenge("1502").answer()!!
        // signup answers true, and the challenge is then listed among the user's challenges.
        assertTrue(manager.challenges.signup(challenge).answer()!!)
        val mine = manager.challenges.loadChallenges(com.zendelix.sdk.api.sync.query.ChallengesRepositoryQuery.builder().build()).answer()!!
        // With 1501, which he takes part in as one of its stored participants.
        assertEquals(listOf("1501", "1502"), mine.map { it.id })
        assertNotNull(OAX(context).contents().loadChallenge("1502").answer()!!.challengeParticipant)

        // Leaving answers true and removes the challenge from the device's list.
        assertTrue(manager.challenges.leave(challenge).answer()!!)
        assertFalse(manager.challenges.hasId("1502"))
    }
}
