/*
 * Tests ImagePickerFragment in two setups. In the first, a signed-in user walks the full app to
 * the image list and taps the create item. In the second, the picker is shown with
 * newInstance(false) on a bare HostActivity. In both, the gallery request is taken from the
 * activity's started-for-result intents. The result is fed back with receiveResult as a content
 * URI of the Gallery provider registered under AUTHORITY. The checks cover the server's count of
 * the user's images, the texts on screen, the picker's removal from every fragment manager, the
 * toast, and the local images repository.
 */
package app.edit

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.ImagesRepositoryQuery
import com.zendelix.zugspitzregion.R
import android.os.ParcelFileDescriptor
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.ui.EditorSteps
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileNotFoundException
import java.time.Duration

/**
 * The image picker from My images, as the start's line opens it for Max (no camera: the gallery at
 * once): a picked photo is copied into the app, uploaded and listed. Opened alone: a photo that
 * can't be read tells the user and creates nothing; a cancelled gallery closes the picker.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class ImagePickerFragmentTest : AppTest() {

    /** Plays the gallery's provider: the file of the app's cache named by the last path segment. */
    class Gallery : ContentProvider() {
        /**
         * Nothing needs setting up; returning true reports the provider as loaded.
         */
        override fun onCreate() = true
        /**
         * The last path segment names a file in the cache directory, which is opened read-only. A
         * missing file throws FileNotFoundException, which is how the unreadable-photo test makes
         * the read fail.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            File(context!!.cacheDir, uri.lastPathSegment!!).takeIf { it.exists() }
                ?.let { ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY) }
                ?: throw FileNotFoundException(uri.toString())
        /**
         * The other operations do nothing, and every URI is reported as image/png.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor? = null
        override fun getType(uri: Uri): String = "image/png"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * Only sets the app theme before super.onCreate so the picker dialog can be shown; no content
     * view is set.
     */
    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    /**
     * A getter, so each access reads the current test application.
     */
    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /** Max's images on the stand-in. */
    private fun maxsImages(): Int {
        // Logs in over HTTP to get a token, then asks the server for the user's image ids and
        // returns their count. asInt() gives 0 if the count field is missing.
        val http = OkHttpClient()
        val token = http.newCall(Request.Builder().url(AppTestSupport.server.baseUrl + "community/login")
            .post("""{"email":"max@example.com","password":"summit456"}""".toRequestBody("application/json".toMediaType())).build()
        ).execute().use { ObjectMappers.sharedMapper.readTree(it.body!!.byteStream()) }.path("token").asText()
        return http.newCall(Request.Builder().url(AppTestSupport.server.baseUrl + "community/contents/ids?type=image")
            .header("Authorization", "Bearer $token").build()
        ).execute().use { ObjectMappers.sharedMapper.readTree(it.body!!.byteStream()) }.path("count").asInt()
    }

    /**
     * Recursively collects every ImagePickerFragment in the manager and in all child managers.
     * listOf(it).filterIsInstance keeps a fragment only if it is a picker.
     */
    private fun pickers(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it).filterIsInstance<ImagePickerFragment>() + pickers(it.childFragmentManager) }

    /** Signed in as Max: My page, My images, the create item; the gallery was asked for. */
    private fun openGallery(): Pair<MainActivity, Intent> {
        // The provider is registered before the app starts, so the content URI handed back later
        // resolves to it.
        Robolectric.setupContentProvider(Gallery::class.java, AUTHORITY)
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The condition never holds, so this wait only lets its full 3000 timeout pass before the
        // first click.
        SdkTestSupport.waitUntil(3000) { false }
        val activity = controller.get()
        EditorSteps.click(activity, "My page")
        EditorSteps.click(activity, "My images")
        assertTrue(SdkTestSupport.waitUntil { ScreenSteps.shows(activity, "Wank summit") })
        EditorSteps.click(activity, "item_create_image")
        // The create item starts the gallery for a result. The captured intent is what
        // receiveResult is matched against later.
        val gallery = shadowOf(activity).nextStartedActivityForResult.intent
        // If the start is a chooser, its inner EXTRA_INTENT is checked; otherwise the intent
        // itself is checked.
        assertEquals(Intent.ACTION_GET_CONTENT, (gallery.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: gallery).action)
        return activity to gallery
    }

    /**
     * Returns the content URI for the given file name to the activity as a successful result of
     * the gallery request.
     */
    private fun pick(activity: MainActivity, gallery: Intent, name: String) =
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.parse("content://$AUTHORITY/photos/$name")))

    @Test
    fun pickedGalleryPhotoIsUploadedAndListedInMaxsImages() {
        // Counted on the server before picking, so the check after the upload holds whatever
        // images exist already.
        val before = maxsImages()
        // The file must be in the cache for Gallery.openFile to serve it.
        File(application.cacheDir, "IMG_0042.png").writeBytes(PNG)
        val (activity, gallery) = openGallery()
        pick(activity, gallery, "IMG_0042.png")

        // The server's count grows by exactly one once the upload is done.
        assertTrue(SdkTestSupport.waitUntil { maxsImages() == before + 1 })
        // The listed name ends with _IMG_0042.png, the picked file's name after some prefix, and
        // no picker is left in any manager.
        assertTrue(SdkTestSupport.waitUntil { EditorSteps.texts(activity).any { it.endsWith("_IMG_0042.png") } && pickers(activity.supportFragmentManager).isEmpty() })
    }

    /** The picker as a screen of the app's opens it, without own images; the gallery at once. */
    private fun openPickerAlone(): Pair<AppCompatActivity, Intent> {
        Robolectric.setupContentProvider(Gallery::class.java, AUTHORITY)
        AppTestSupport.useThisTestsApplication()
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        ImagePickerFragment.newInstance(false).show(activity.supportFragmentManager, "picker")
        shadowOf(Looper.getMainLooper()).idle()
        // After the idle, the gallery's start is taken from the activity and returned with it.
        return activity to shadowOf(activity).nextStartedActivityForResult.intent
    }

    @Test
    fun photoThatCantBeReadTellsTheUserAndCreatesNothing() {
        val (activity, gallery) = openPickerAlone()
        // No such file is in the cache, so Gallery throws and the photo cannot be read.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.parse("content://$AUTHORITY/photos/IMG_missing.png")))

        assertTrue(SdkTestSupport.waitUntil { pickers(activity.supportFragmentManager).isEmpty() })
        assertEquals(application.getString(com.zendelix.navigation.R.string.error_unknown), ShadowToast.getTextOfLatestToast())
        // The condition never holds, so this waits out the whole 1000 timeout before the
        // repository is checked.
        SdkTestSupport.waitUntil(1000) { false }
        // Loads all images from the local repository; orEmpty() treats a null value as no images.
        assertEquals(emptyList<Any>(), SdkTestSupport.await(RepositoryManager.instance(application).loadOois(ImagesRepositoryQuery.builder().build())).value.orEmpty())
    }

    @Test
    fun cancelledGalleryClosesThePicker() {
        val (activity, gallery) = openPickerAlone()
        // Exactly one picker is open before the cancel.
        assertEquals(1, pickers(activity.supportFragmentManager).size)
        // A cancelled result carries no data intent.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null)
        assertTrue(SdkTestSupport.waitUntil { pickers(activity.supportFragmentManager).isEmpty() })
    }

    companion object {
        /**
         * Must match both the authority the provider is registered under and the authority in the
         * content URIs built by pick() and the tests.
         */
        private const val AUTHORITY = "app.edit.test.gallery"

        /** A 1x1 PNG. */
        private val PNG = byteArrayOf(
            0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 0x0D, 0x49, 0x48, 0x44, 0x52,
            0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0, 0x1F, 0x15, 0xC4.toByte(), 0x89.toByte(), 0, 0, 0, 0x0A,
            0x49, 0x44, 0x41, 0x54, 0x78, 0x9C.toByte(), 0x63, 0, 1, 0, 0, 5, 0, 1, 0x0D, 0x0A, 0x2D, 0xB4.toByte(),
            0, 0, 0, 0, 0x49, 0x45, 0x4E, 0x44, 0xAE.toByte(), 0x42, 0x60, 0x82.toByte()
        )
    }
}
