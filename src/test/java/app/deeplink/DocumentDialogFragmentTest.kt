/*
 * Shows DocumentDialogFragment in a host activity and checks its outcomes. Either the document is
 * copied to cache/documents/Document.pdf and offered to a VIEW activity through a FileProvider
 * content URI, or a toast appears when no activity matches or the download fails. A viewer is
 * faked by registering an activity with a VIEW filter for content URIs in Robolectric's package
 * manager. Documents come from the local server through uploadedDocument, which signs in and posts
 * the PDF bytes, or from a file on the device.
 */
package app.deeplink

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.zendelix.sdk.OA
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.ooi.verbose.Document
import contentserver.ContentServer
import knowledge.DetailCardsTest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * A facility's document opened from its page: downloaded from the content server stand-in and
 * handed to a viewer app, or a notice when that can't be done.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentDialogFragmentTest {

    private lateinit var server: ContentServer
    /**
     * These bytes are uploaded and later compared byte for byte with the cached copy.
     */
    private val pdf = "%PDF-1.4\n% opening hours\n%%EOF\n".toByteArray()

    @Before
    fun startServer() {
        // FileProvider and the view models' factory keep the first application in static fields;
        // under test each application has its own data directory.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // With the factory's instance set to null, the next request builds one for the current
        // application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
    }

    @After
    fun stopServer() {
        OA.setSharedConfiguration(null)
        server.stop()
    }

    /** A PDF on the stand-in, uploaded as a user does; its address. */
    private fun uploadedDocument(): String {
        val client = OkHttpClient()
        val login = """{"email":"anna@example.com","password":"alpine123"}""".toRequestBody("application/json".toMediaType())
        // Signs in by a JSON post to the login endpoint and reads the Session with the SDK's
        // shared mapper.
        val session = client.newCall(Request.Builder().url(server.baseUrl + "community/login").post(login).build()).execute()
            .use { ObjectMappers.sharedMapper.readValue(it.body!!.byteStream(), Session::class.java) }
        // The upload carries the session token as a Bearer header. The address comes from the
        // "url" field of the JSON response.
        val upload = Request.Builder().url(server.baseUrl + "community/documents")
            .header("Authorization", "Bearer " + session.token).post(pdf.toRequestBody("application/pdf".toMediaType())).build()
        return client.newCall(upload).execute().use { ObjectMappers.sharedMapper.readTree(it.body!!.byteStream()).get("url").asText() }
    }

    private fun open(url: String, withViewer: Boolean,
                     dialog: DocumentDialogFragment = DocumentDialogFragment.newInstance(Document.builder().id("doc-1").url(url).build())): FragmentActivity {
        val activity = Robolectric.buildActivity(DetailCardsTest.HostActivity::class.java).setup().get()
        if (withViewer) {
            // The filter accepts only the content scheme, so only a content URI finds this
            // activity.
            val viewer = ComponentName("org.example.pdf", "org.example.pdf.ViewerActivity")
            shadowOf(activity.packageManager).addActivityIfNotPresent(viewer)
            shadowOf(activity.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("content")
            })
        }
        // The tag lets theDocumentOpensInAViewerApp check that the dialog removed itself.
        dialog.show(activity.supportFragmentManager, "document")
        return activity
    }

    @Test
    fun theDocumentOpensInAViewerApp() {
        val activity = open(uploadedDocument(), withViewer = true)
        // The download runs asynchronously, so this polls until an activity start has been
        // recorded.
        assertTrue(SdkTestSupport.waitUntil { shadowOf(activity).peekNextStartedActivity() != null })

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.zendelix.zugspitzregion.files", intent.data!!.authority)
        // The read grant lets the viewer open the content URI.
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The link leads to the downloaded copy in the app's cache.
        assertEquals("/cache/documents/Document.pdf", intent.data!!.path)
        assertArrayEquals(pdf, activity.cacheDir.resolve("documents/Document.pdf").readBytes())
        assertTrue(activity.supportFragmentManager.findFragmentByTag("document") == null)
    }

    @Test
    fun aFileLinkIsReadFromTheDeviceForTheViewer() {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "trail-map.pdf").apply { writeBytes(pdf) }
        // The url argument goes unused here, since the dialog is built from the file's Uri.
        val activity = open("", withViewer = true, DocumentDialogFragment.newInstance(Uri.fromFile(file)))
        assertTrue(SdkTestSupport.waitUntil { shadowOf(activity).peekNextStartedActivity() != null })
        // A local file is copied to the same cache path as a download.
        assertArrayEquals(pdf, activity.cacheDir.resolve("documents/Document.pdf").readBytes())
    }

    @Test
    fun withoutAViewerAppANoticeShows() {
        val activity = open(uploadedDocument(), withViewer = false)
        assertTrue(SdkTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("No app on this device can open this document.", ShadowToast.getTextOfLatestToast())
        // No activity start is recorded when nothing can handle the intent.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun aDocumentThatCantBeLoadedShowsTheServerNotice() {
        // The server doesn't serve this address, so the download fails and the connection notice
        // appears.
        open(server.baseUrl + "documents/missing", withViewer = true)
        assertTrue(SdkTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("No connection to the server. Please try again later.", ShadowToast.getTextOfLatestToast())
    }
}
