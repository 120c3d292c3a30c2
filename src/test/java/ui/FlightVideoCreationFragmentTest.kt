package ui

import app.ui.EditorSteps
import app.ui.OoiDetailFragment
import com.fasterxml.jackson.databind.JsonNode
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import com.zendelix.showcase.settings.PreferenceStore
import knowledge.OoiAction
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The flight-video screen as a tour's page opens it once the membership check lets the user
 * through (here the test's own call: the stand-in's users have no such membership): the video
 * ordered there with a chosen music is held by the stand-in, and the tour's page tells of it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class FlightVideoCreationFragmentTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /** Max's orders as the stand-in holds them, oldest last (the answer to one more order lists them). */
    private fun heldOrders(): JsonNode = OkHttpClient().newCall(
        Request.Builder().url(AppTestSupport.server.baseUrl + "project/flightvideos")
            .header("Authorization", "Bearer " + OAX(application).community().user().activeSession!!.token)
            .post("""{"contentId":"1002"}""".toRequestBody("application/json".toMediaType())).build()
    ).execute().use { ObjectMappers.sharedMapper.readTree(it.body!!.byteStream()) }.path("orders")

    @Test
    fun tourVideoOrderedWithChosenMusic() {
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        ScreenSteps.open(controller, "zugspitzregion://ooi/1001") { (it.getCurrentFragment() as? OoiDetailFragment)?.ooiDetailed != null }
        val activity = controller.get()
        val page = activity.getCurrentFragment() as OoiDetailFragment
        // The flight-video intro was seen at an earlier time.
        PreferenceStore(application).markShown("flight_3d_video_creation")
        OoiAction.onFlightVideoConfirmed(application, page, page.ooiDetailed, true)
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is FlightVideoCreationFragment })

        ScreenSteps.tap(activity, "Summit drums")
        ScreenSteps.tap(activity, "Make video")

        assertTrue(SdkTestSupport.waitUntil { "Flight video ordered" in EditorSteps.texts(activity) })
        assertTrue(activity.getCurrentFragment() is OoiDetailFragment)
        val order = heldOrders().last()
        assertEquals("1001", order.path("contentId").asText())
        assertEquals("summit-drums", order.path("audio").asText())
    }
}
