package app.ui

import android.widget.EditText
import com.fasterxml.jackson.databind.JsonNode
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The condition editor as Max uses it from My Page: a new condition placed on the map, then its
 * form, saved to the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class ConditionEditFragmentTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /**
     * Max's "New condition" from his conditions list's menu, as README's start line: My page,
     * Current conditions, item_create_condition.
     */
    private fun newCondition(): MainActivity {
        AppTestSupport.signIn(application)
        val activity = AppTestSupport.launchMain().get()
        EditorSteps.click(activity, "My page")
        EditorSteps.click(activity, "Current conditions")
        EditorSteps.click(activity, "item_create_condition")
        assertTrue("${activity.getCurrentFragment()}", SdkTestSupport.waitUntil { activity.getCurrentFragment() is MapPickerFragment })
        return activity
    }

    private fun type(activity: MainActivity, field: String, text: String) {
        assertTrue(SdkTestSupport.waitUntil { EditorSteps.find(activity, field) is EditText })
        (EditorSteps.find(activity, field) as EditText).setText(text)
    }

    @Test
    fun aNewConditionPlacedOnTheMapAndSavedIsHeldByTheStandIn() {
        val activity = newCondition()
        EditorSteps.click(activity, "OK")
        type(activity, "edit_text_condition_text", "Trail dry above the lake")
        EditorSteps.click(activity, "button_left")

        var saved: JsonNode? = null
        assertTrue(SdkTestSupport.waitUntil { saved = StandIn.maxs("condition").firstOrNull(); saved != null })
        assertEquals("Trail dry above the lake", saved!!.path("texts").path("long").asText())
        assertTrue(saved.toString(), saved!!.path("point").has("lat") && saved!!.path("dayOfInspection").isTextual)
        // The editor closed on the conditions list.
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() !is ConditionEditFragment })
        // It shows in that list (a row, no longer its empty state).
        assertTrue(EditorSteps.texts(activity).toString(), SdkTestSupport.waitUntil { EditorSteps.find(activity, "snippet_title") != null && !ScreenSteps.shows(activity, "No conditions yet") })
    }
}

/** What the stand-in holds of Max's own content, fetched over HTTP as his. */
internal object StandIn {
    private val http = OkHttpClient()

    private fun get(path: String, token: String): JsonNode = http.newCall(
        Request.Builder().url(AppTestSupport.server.baseUrl + path).header("Authorization", "Bearer $token").build()
    ).execute().use { ObjectMappers.sharedMapper.readTree(it.body!!.byteStream()) }

    /** Max's items of [type], newest last. */
    fun maxs(type: String): List<JsonNode> {
        val body = """{"email":"max@example.com","password":"summit456"}""".toRequestBody("application/json".toMediaType())
        val token = http.newCall(Request.Builder().url(AppTestSupport.server.baseUrl + "community/login").post(body).build())
            .execute().use { ObjectMappers.sharedMapper.readTree(it.body!!.byteStream()).path("token").asText() }
        val ids = get("community/contents/ids?owner=me&type=$type&count=100", token).path("ids").map { it.asText() }
        assertNotNull(ids)
        return if (ids.isEmpty()) emptyList() else get("contents/${ids.joinToString(",")}?display=full", token).path("contents").toList()
    }
}
