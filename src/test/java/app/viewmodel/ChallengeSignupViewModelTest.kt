/*
 * Drives ChallengeSignupViewModel through its sign-up steps against a fresh ContentServer.
 * requestChallenge passes through BUSY to ACCEPT_TERMS_REQUIRED, or back to IDLE with no challenge
 * for an unknown id. onTermsAccepted then either sends the sign-up or drops it. signIn keeps the
 * server's session in a field for the direct HTTP check in signedUpChallenges, and also makes it
 * the active session. Two more checks cover detail pages: a challenge's page and a joint trip's
 * page must load again once the user signs up or asks to join.
 */
package app.viewmodel

import android.app.Application
import androidx.appcompat.view.ContextThemeWrapper
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.zugspitzregion.R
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import app.viewmodel.ChallengeSignupViewModel.SignupUiState.SignupStep
import app.category.OoiDetailedLiveData
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import com.zendelix.sdk.api.sync.RepositoryManager
import teamactivities.TeamActivityUtils

/**
 * Signing up for a challenge from the challenges screen: its terms are shown and must be accepted,
 * and only a sign-up the server took is announced.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChallengeSignupViewModelTest {

    private lateinit var server: ContentServer
    private lateinit var application: Application
    private lateinit var viewModel: ChallengeSignupViewModel
    private lateinit var state: LiveDataRecorder<ChallengeSignupViewModel.SignupUiState>
    private val http = OkHttpClient()
    /**
     * Null until signIn runs. signedUpChallenges fails on !! without it.
     */
    private var session: Session? = null

    @Before
    fun setUp() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        application = RuntimeEnvironment.getApplication()
        viewModel = ChallengeSignupViewModel(application)
        // Recording starts in setUp, so every state from the first request on is kept.
        state = LiveDataRecorder(viewModel.getState())
    }

    @After
    fun tearDown() {
        OAX(application).community().user().activeSession = null
        OA.setSharedConfiguration(null)
        server.stop()
    }

    private fun signIn(email: String, password: String) {
        val body = """{"email":"$email","password":"$password"}""".toRequestBody("application/json".toMediaType())
        session = http.newCall(Request.Builder().url(server.baseUrl + "community/login").post(body).build()).execute()
            .use { ObjectMappers.sharedMapper.readValue(it.body!!.byteStream(), Session::class.java) }
        OAX(application).community().user().activeSession = session
    }

    /**
     * Asks the server directly with the session's bearer token and reads the ids array as text. A
     * missing ids field gives an empty list, because path() yields a missing node that has no
     * elements.
     */
    private fun signedUpChallenges(): List<String> =
        http.newCall(
            Request.Builder().url(server.baseUrl + "community/challenges/mine")
                .header("Authorization", "Bearer " + session!!.token).build()
        ).execute().use { response ->
            ObjectMappers.sharedMapper.readTree(response.body!!.string()).path("ids").map { it.asText() }
        }

    /**
     * Polls until the latest recorded state has the wanted step. A still-null state counts as not
     * reached.
     */
    private fun awaitStep(step: SignupStep) =
        assertTrue("not $step", LiveDataRecorder.await { state.last?.step == step })

    @Test
    fun signUpAfterTheTermsWereAccepted() {
        signIn("max@example.com", "summit456")
        viewModel.requestChallenge("1503")
        awaitStep(SignupStep.ACCEPT_TERMS_REQUIRED)
        assertTrue(state.last!!.requiresTerms())
        // Built with the app theme applied to the context; only a non-null result is checked.
        val dialog = state.last!!.buildTermsDialog(ContextThemeWrapper(application, R.style.AppTheme))
        assertNotNull(dialog)
        // He takes part in 1501 as one of its stored participants.
        assertEquals(listOf("1501"), signedUpChallenges())
        // The challenge's page, which offers the sign-up while he takes no part.
        val page = LiveDataRecorder(OoiDetailedLiveData(application, "1503", OoiType.CHALLENGE).apply { start() })
        assertTrue(LiveDataRecorder.await { page.last != null })
        assertNull((page.last as Challenge).challengeParticipant)

        viewModel.onTermsAccepted(true)
        // The toast appears only after the server answers, so the looper runs until one exists.
        assertTrue(LiveDataRecorder.await { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("You signed up for the challenge.", ShadowToast.getTextOfLatestToast())
        awaitStep(SignupStep.IDLE)
        // 1501 was signed up beforehand, and 1503 follows it after this sign-up.
        assertEquals(listOf("1501", "1503"), signedUpChallenges())
        // The page loads the challenge again, now with his place on it.
        assertTrue(LiveDataRecorder.await { (page.last as Challenge).challengeParticipant != null })
    }

    @Test
    fun aJointTripsPageShowsHisRequestToJoin() {
        signIn("max@example.com", "summit456")
        val page = LiveDataRecorder(OoiDetailedLiveData(application, "1651", OoiType.TEAM_ACTIVITY).apply { start() })
        assertTrue(LiveDataRecorder.await { page.last != null })
        assertFalse(TeamActivityUtils.hasRequestedJoin(page.last as TeamActivity, application))

        // Asks to join through the repository directly, not through the view model. A value of
        // true is the request's own result.
        assertEquals(true, SdkTestSupport.await(RepositoryManager.instance(application).teamActivities.request("1651")).value)
        // The page loads the joint trip again, now with his request.
        assertTrue(LiveDataRecorder.await { TeamActivityUtils.hasRequestedJoin(page.last as TeamActivity, application) })
    }

    // Rules and error paths

    @Test
    fun declinedTermsSignNobodyUp() {
        signIn("lena@example.com", "meadow789")
        viewModel.requestChallenge("1501")
        awaitStep(SignupStep.ACCEPT_TERMS_REQUIRED)
        viewModel.onTermsAccepted(false)
        // Checked without waiting, so the step must already be IDLE when onTermsAccepted returns.
        assertEquals(SignupStep.IDLE, state.last!!.step)
        assertFalse(state.last!!.requiresTerms())
        // With no pending terms, buildTermsDialog gives null even for a plain, unthemed context.
        assertNull(state.last!!.buildTermsDialog(application))

        // Accepting when no terms are pending does nothing either.
        viewModel.onTermsAccepted(true)
        assertEquals(SignupStep.IDLE, state.last!!.step)
        // Only the challenges she takes part in as a stored participant.
        assertEquals(listOf("1501", "1502"), signedUpChallenges())
        // No toast at all was shown in this test, neither for the decline nor for the later
        // accept.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedSignUpShowsNoSuccess() {
        // Signed out: the server can't take the sign-up.
        viewModel.requestChallenge("1501")
        awaitStep(SignupStep.ACCEPT_TERMS_REQUIRED)
        viewModel.onTermsAccepted(true)
        assertTrue(LiveDataRecorder.await { state.last?.step == SignupStep.IDLE })
        // Runs the looper a further 300 ms with a condition that never holds, so a late success
        // toast would still be caught by the next check.
        LiveDataRecorder.await(300) { false }
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anUnknownChallengeReturnsToIdle() {
        viewModel.requestChallenge("no-such-challenge")
        // Checked right after the call: the state is BUSY before the load ends.
        assertEquals(SignupStep.BUSY, state.last!!.step)
        awaitStep(SignupStep.IDLE)
        assertNull(state.last!!.challenge)
    }
}
