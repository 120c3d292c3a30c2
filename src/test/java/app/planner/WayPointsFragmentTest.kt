package app.planner

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.zugspitzregion.R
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

/**
 * The route planner's way points: a new plan offers only the GPX import; a picked GPX file's track
 * becomes the way points and the tools for two of them; a file not named *.gpx is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WayPointsFragmentTest {

    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = CONTAINER })
        }
    }

    /** Plays the document picker's provider: the file of the app's cache named by the last path segment. */
    class PickedFiles : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    private val context get() = RuntimeEnvironment.getApplication()

    private fun show(): Pair<HostActivity, View> {
        Robolectric.setupContentProvider(PickedFiles::class.java, AUTHORITY)
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = WayPointsFragment.newInstance(null, false)
        activity.supportFragmentManager.beginTransaction().add(CONTAINER, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to fragment.requireView()
    }

    private fun pick(activity: HostActivity, root: View, name: String) {
        File(context.cacheDir, name).writeText("""<?xml version="1.0"?><gpx version="1.1"><trk><name>Loop</name><trkseg>
            <trkpt lat="47.47" lon="11.02"/><trkpt lat="47.48" lon="11.03"/><trkpt lat="47.49" lon="11.05"/></trkseg></trk></gpx>""")
        root.findViewById<View>(R.id.button_import_gpx_track).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A plan that has way points asks first.
        if (shadowOf(activity).peekNextStartedActivityForResult() == null) app.ui.EditorSteps.click(activity, "Yes")
        val picker = shadowOf(activity).nextStartedActivityForResult
        val uri = Uri.parse("content://$AUTHORITY/$name")
        shadowOf(context.contentResolver).registerInputStream(uri, File(context.cacheDir, name).inputStream())
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun visibility(root: View, id: Int) = root.findViewById<View>(id).visibility

    @Test
    fun pickedGpxTrackBecomesTheWayPoints() {
        val (activity, root) = show()
        assertEquals(View.VISIBLE, visibility(root, R.id.button_import_gpx_track))
        assertEquals(View.GONE, visibility(root, R.id.button_reverse_track))
        assertEquals(View.GONE, visibility(root, R.id.button_same_way_back))

        pick(activity, root, "loop.gpx")

        val list = root.findViewById<RecyclerView>(com.zendelix.skyline.R.id.recycler_view)
        assertTrue(SdkTestSupport.waitUntil { list.adapter!!.itemCount == 2 })
        // Two way points, start and end apart: reverse, reset and the way back, but no loop.
        assertEquals(View.VISIBLE, visibility(root, R.id.button_reverse_track))
        assertEquals(View.VISIBLE, visibility(root, R.id.button_reset_track))
        assertEquals(View.VISIBLE, visibility(root, R.id.button_same_way_back))
        assertEquals(View.GONE, visibility(root, R.id.button_close_loop))
    }

    @Test
    fun fileNotNamedGpxIsRefused() {
        val (activity, root) = show()
        val before = root.findViewById<RecyclerView>(com.zendelix.skyline.R.id.recycler_view).adapter!!.itemCount
        pick(activity, root, "loop.GPX")

        assertEquals(context.getString(com.zendelix.navigation.R.string.error_file_not_loaded), ShadowToast.getTextOfLatestToast())
        assertEquals(before, root.findViewById<RecyclerView>(com.zendelix.skyline.R.id.recycler_view).adapter!!.itemCount)
    }

    companion object {
        private const val CONTAINER = 0x7f0a7004
        private const val AUTHORITY = "app.planner.test.files"
    }
}
