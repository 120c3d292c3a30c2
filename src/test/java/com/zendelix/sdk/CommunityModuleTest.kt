/*
 * Checks the SDK's community module (challenges, social, recommendations and query builders)
 * against a local ContentServer. Each test gets a fresh server and a fresh OA built from the
 * application context. Sign-in posts directly to the server's login and sets the session on the
 * user module, so later SDK calls act as that user. answer() runs a request and waits for it,
 * failing if no answer was delivered. following() reads the server's follow list with the session
 * token, checking effects apart from the SDK.
 */
package com.zendelix.sdk

import android.app.Application
import android.os.Looper
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.community.query.ChallengeLeaderboardQuery
import com.zendelix.sdk.api.community.query.FeedQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.community.CommunityResult
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippetMixin
import contentserver.ContentServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// The SDK needs only a context, not the app's start.
@Config(application = Application::class)
class CommunityModuleTest {

    private lateinit var server: ContentServer
    private lateinit var oa: OA
    /**
     * One HTTP client shared by signIn and following.
     */
    private val http = OkHttpClient()

    @Before
    fun startServer() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        // As the app does at its start: snippets are read into the class of their kind.
        ObjectMappers.sharedMapper.addMixIn(OoiSnippet::class.java, OoiSnippetMixin::class.java)
        // Built after useServer so it uses the test server's configuration.
        oa = OA(RuntimeEnvironment.getApplication())
    }

    @After
    fun stopServer() {
        // Clears the session that most tests set, so the next test starts signed out.
        oa.community().user().activeSession = null
        OA.setSharedConfiguration(null)
        server.stop()
    }

    /** Runs the request and waits for its answer on the main looper. */
    private fun <T> BaseRequest<T>.answer(): T? =
        SdkTestSupport.await(this, 10_000).also { assertTrue("no answer", it.delivered) }.value

    /** Signs in as the app's sign-in does: the server's session goes into the user module. */
    private fun signIn(email: String, password: String): Session {
        // Sends the credentials as JSON; the parsed Session carries the token and userId used
        // below.
        val body = """{"email":"$email","password":"$password"}""".toRequestBody("application/json".toMediaType())
        val session = http.newCall(Request.Builder().url(server.baseUrl + "community/login").post(body).build()).execute()
            .use { ObjectMappers.sharedMapper.readValue(it.body!!.byteStream(), Session::class.java) }
        oa.community().user().activeSession = session
        return session
    }

    /**
     * Reads the ids the signed-in user follows from the server, with the session's bearer token.
     */
    private fun following(session: Session): List<String> =
        http.newCall(
            Request.Builder().url(server.baseUrl + "community/social/following/me")
                .header("Authorization", "Bearer " + session.token).build()
        ).execute().use { response ->
            ObjectMappers.sharedMapper.readTree(response.body!!.byteStream()).path("ids").map { it.asText() }
        }

    @Test
    fun signUpNeedsASessionAndAddsTheUserToTheLeaderboard() {
        val cachingOptions = CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()
        val query = ChallengeLeaderboardQuery.builder().challengeId("1501").showUsersPosition(true).build()

        // Before sign-in the refusal comes back inside the result as NOT_LOGGED_IN, not as a null
        // answer.
        assertEquals(CommunityResult.Error.NOT_LOGGED_IN, oa.community().challenges().signup("1501").answer()!!.error)
        signIn("anna@example.com", "alpine123")
        assertEquals(true, oa.community().challenges().signup("1501").answer()!!.data)

        // newBuilder keeps the challenge id and showUsersPosition, adding only a count of 10.
        val all = oa.community().challenges().leaderboard(query.newBuilder().count(10).build(), cachingOptions).answer()!!
        // The signed-in user, 200, joins last behind 201, 202 and 203.
        assertEquals(listOf("201", "202", "203", "200"), all.map { it.user.id })
        // The fourth and last entry carries position 4.
        assertEquals(4, all.last().leaderboardPosition)
    }

    @Test
    fun followAndUnfollowAreCarriedOutForTheSignedInUser() {
        val social = oa.community().social()
        assertEquals(CommunityResult.Error.NOT_LOGGED_IN, social.follow("203").answer()!!.error)

        val session = signIn("anna@example.com", "alpine123")
        // The id 200 matches the entry added to the leaderboard in the other test.
        assertEquals("200", session.userId)

        val followed = social.follow("203").answer()!!
        assertTrue(followed.isSuccess)
        assertEquals(true, followed.data)
        // 203 is added after the two users already followed.
        assertEquals(listOf("201", "202", "203"), following(session))

        assertEquals(true, social.unfollow("203").answer()!!.data)
        assertEquals(listOf("201", "202"), following(session))

        // An unknown user is refused by the server.
        val refused = social.follow("999").answer()!!
        // The server's refusal shows as REQUEST_FAILED, which is different from the NOT_LOGGED_IN
        // seen before sign-in.
        assertEquals(CommunityResult.Error.REQUEST_FAILED, refused.error)
        assertNull(refused.data)
    }

    @Test
    fun forYouRecommendsTheBestToursTheUserHasNotListed() {
        // Signed out, all six tours come back in the server's order.
        val anonymous = oa.community().recommendations().loadRecommendedForYou().answer()!!.data!!
        assertEquals(listOf("1001", "1003", "1002", "1005", "1004", "1006"), anonymous.recommendedContents!!.map { it.id })

        // Anna keeps tour 1003 in her list.
        signIn("anna@example.com", "alpine123")
        val answer = oa.community().recommendations().loadRecommendedForYou().answer()!!.data!!
        assertEquals("Recommended for you", answer.title)
        // Tour 1003 drops out and the others keep their order.
        assertEquals(listOf("1001", "1002", "1005", "1004", "1006"), answer.recommendedContents!!.map { it.id })
        assertEquals("2002", answer.image!!.id)
        assertTrue(answer.meta!!.createdAt != null)
    }

    @Test
    fun queriesWithoutTheirIdsCannotBeBuilt() {
        // A count alone, a null userId and a bare id are each rejected with
        // IllegalArgumentException at build time.
        assertThrowsIllegalArgument { FeedQuery.builder().count(5).build() }
        assertThrowsIllegalArgument { FeedQuery.builder().userId(null).build() }
        assertThrowsIllegalArgument { FeedQuery.builder().id("201").build() }
        assertThrowsIllegalArgument { ChallengeLeaderboardQuery.builder().count(5).build() }

        // A block query keeps what is not a parameter.
        val block = FeedQuery.builder().organizationId("300").build().newBlockQuery(5, 10)
        // The block query keeps the organization id and owner type and takes count 5 and start
        // index 10.
        assertEquals(listOf("300", "organization", "5", "10"),
            listOf(block.id, block.getOwnerType().rawValue, block.count.toString(), block.startIndex.toString()))
        assertEquals("1501", ChallengeLeaderboardQuery.builder().challengeId("1501").build().newBlockQuery(5, 10).challengeId)
        // showUsersPosition is false when it is not set.
        assertFalse(ChallengeLeaderboardQuery.builder().challengeId("1501").build().showUsersPosition())
    }

    /**
     * fail throws an AssertionError, which the catch does not take, so a build that succeeds fails
     * the test.
     */
    private fun assertThrowsIllegalArgument(block: () -> Unit) {
        try {
            block()
            fail("built without its ids")
        } catch (expected: IllegalArgumentException) {
        }
    }
}
