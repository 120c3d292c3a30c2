/*
 * Checks UserCarouselViewModel.loadCarouselUser, which delivers a pair of the user's profile,
 * which may be null, and the carousel. The first test signs in and syncs the profile into the
 * repository before loading, so both parts are present. The second expects a null user when signed
 * out, and no pair at all when no server answers the carousel request.
 */
package app.viewmodel

import android.app.Application
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import contentserver.ContentServer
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
 * The paywall carousel with the user it is shown to.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserCarouselViewModelTest {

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
        // The first test signs in, so the session is cleared to keep it from reaching the next
        // test.
        OAX(context).community().user().activeSession = null
        OA.setSharedConfiguration(null)
        server.stop()
    }

    @Test
    fun carouselWithTheSignedInUser() {
        // signIn from ViewModelTestSupport posts to the server's login and hands the session to
        // the SDK.
        signIn(context, server.baseUrl, "max@example.com", "summit456")
        val manager = RepositoryManager.instance(context)
        manager.requestSync(Repository.Type.USER_PROFILE)
        // requestSync is asynchronous; the looper runs until the profile can be loaded from the
        // repository.
        assertTrue(runMainLooperUntil { manager.userProfile.loadProfile()?.sync() != null })

        // The pair is destructured: first the user, then the carousel.
        val (user, carousel) = UserCarouselViewModel(context).loadCarouselUser().awaitValue()!!
        assertEquals("Max Huber", user!!.title)
        assertEquals("Highlights of the season", carousel.title)
    }

    @Test
    fun signedOutStillCarouselNoCarouselNothing() {
        // Without a profile on the device the carousel comes with no user.
        val pair = UserCarouselViewModel(context).loadCarouselUser().awaitValue()!!
        assertNull(pair.first)
        assertEquals("Highlights of the season", pair.second.title)

        // A carousel that can't be had (no server answers) gives no pair at all.
        SdkTestSupport.useServer("http://127.0.0.1:9/api/")
        // A new view model is built after the SDK is pointed at a server that does not answer.
        val none = UserCarouselViewModel(context).loadCarouselUser()
        // accept = { true } takes the first value, null included; awaitValue throws if nothing
        // arrives, so null here means a null was delivered.
        assertNull(none.awaitValue(accept = { true }))
    }
}
