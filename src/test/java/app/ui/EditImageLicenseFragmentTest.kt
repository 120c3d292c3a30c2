/*
 * Gives image 2006 a licence and a source by a direct authenticated PUT to the server. It then
 * opens the licence page through EditImageFragmentTest's helpers and checks that the radios and
 * the source field start from those values. Choosing "No licence" and no source, going back and
 * saving must leave the stored meta without either. The PUT comes before openLicencePage, so the
 * image the app syncs already carries them.
 */
package app.ui

import android.widget.EditText
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The image editor's licence page on what the image already has: its licence and source shown,
 * and "No licence" and "No source" taking them off on the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class EditImageLicenseFragmentTest : AppTest() {

    /**
     * Used only for its helpers (stored, openLicencePage, radio, save); its own test is not run
     * from here.
     */
    private val editor = EditImageFragmentTest()

    @Test
    fun noLicenceAndNoSourceTakeOffWhatTheImageHad() {
        // Max gave the image a licence and a source elsewhere, before this start.
        val http = OkHttpClient()
        val json = "application/json".toMediaType()
        // The login's token authorises the PUT below.
        val token = http.newCall(Request.Builder().url(AppTestSupport.server.baseUrl + "community/login")
            .post("""{"email":"max@example.com","password":"summit456"}""".toRequestBody(json)).build()
        ).execute().use { ObjectMappers.sharedMapper.readTree(it.body!!.byteStream()) }.path("token").asText()
        // Starts from the server's full copy of the image, so the PUT changes only licence and
        // source.
        val item = editor.stored() as ObjectNode
        (item.path("meta") as ObjectNode).apply {
            // putObject replaces any licence object already in meta.
            putObject("license").put("id", "cc0").put("title", "CC0 (public domain)")
            putObject("source").put("name", "Alpine Photo Club")
        }
        http.newCall(Request.Builder().url(AppTestSupport.server.baseUrl + "community/contents/2006").header("Authorization", "Bearer $token")
            .put(item.toString().toRequestBody(json)).build()).execute().close()

        val activity = editor.openLicencePage()
        // The page starts from what the image has.
        val checked = listOf("No licence", "CC0 (public domain)").map { label ->
            editor.radio(EditorSteps.find(activity, label)!!)!!.isChecked
        }
        // radio takes the first RadioButton inside each found row: "No licence" unchecked, CC0
        // checked.
        assertEquals(listOf(false, true), checked)
        assertEquals("Alpine Photo Club", (EditorSteps.find(activity, "source") as EditText).text.toString())

        EditorSteps.click(activity, "No licence")
        EditorSteps.click(activity, "checkbox_no_source")
        // Back returns from the licence page to the editor, where Save is.
        activity.onBackPressed()
        // Either an absent field or a JSON null counts as removed.
        editor.save(activity) { it.path("meta").path("license").isMissingNode || it.path("meta").path("license").isNull }
        assertTrue(editor.stored().path("meta").path("source").let { it.isMissingNode || it.isNull })
    }
}
