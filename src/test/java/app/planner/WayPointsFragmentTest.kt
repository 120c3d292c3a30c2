package app.planner

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.ui.EditorSteps
import app.ui.TourEditFragment
import app.ui.TourPlannerModuleFragment
import app.menu.OoiNavigator
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import com.zendelix.zugspitzregion.R
import com.fasterxml.jackson.databind.JsonNode
import okhttp3.OkHttpClient
import okhttp3.Request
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
 * The route planner's way points, in the planner that the app's link opens for Max: a picked GPX
 * file's track becomes the way points and the tools for two of them, and the plan is saved with
 * that way and opened in the plan editor; a file not named *.gpx is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class WayPointsFragmentTest : AppTest() {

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

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /** Max's app, the planner opened by its link (README "Start"); its view. */
    private fun openPlanner(): Pair<MainActivity, View> {
        Robolectric.setupContentProvider(PickedFiles::class.java, AUTHORITY)
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        ScreenSteps.open(controller, "zugspitzregion://tourplanner") { ScreenSteps.shows(it, "Import GPX track") }
        return controller.get() to (controller.get().getCurrentFragment() as TourPlannerModuleFragment).requireView()
    }

    private fun pick(activity: MainActivity, root: View, name: String) {
        File(application.cacheDir, name).writeText("""<?xml version="1.0"?><gpx version="1.1"><trk><name>Loop</name><trkseg>
            <trkpt lat="47.47" lon="11.02"/><trkpt lat="47.48" lon="11.03"/><trkpt lat="47.49" lon="11.05"/></trkseg></trk></gpx>""")
        root.findViewById<View>(R.id.button_import_gpx_track).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A plan that has way points asks first.
        if (shadowOf(activity).peekNextStartedActivityForResult() == null) EditorSteps.click(activity, "Yes")
        val picker = shadowOf(activity).nextStartedActivityForResult
        val uri = Uri.parse("content://$AUTHORITY/$name")
        shadowOf(application.contentResolver).registerInputStream(uri, File(application.cacheDir, name).inputStream())
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun visibility(root: View, id: Int) = root.findViewById<View>(id).visibility

    /** Max's items on the stand-in titled [title], in full. */
    private fun storedPlans(title: String): List<JsonNode> {
        val token = OAX(application).community().user().activeSession!!.token
        fun get(path: String) = OkHttpClient().newCall(Request.Builder().url(AppTestSupport.server.baseUrl + path)
            .header("Authorization", "Bearer $token").build()).execute().use { ObjectMappers.sharedMapper.readTree(it.body!!.string()) }
        val ids = get("community/contents/ids?owner=me&type=tour&q=$title").path("ids").map { it.asText() }
        return if (ids.isEmpty()) emptyList() else get("contents/${ids.joinToString(",")}?display=full").path("contents").toList()
    }

    @Test
    fun planIsSavedWithTheWayOfAPickedGpxTrack() {
        val (activity, root) = openPlanner()
        val list = root.findViewById<RecyclerView>(com.zendelix.skyline.R.id.recycler_view)
        // A new plan has no way points yet.
        assertEquals(0, list.adapter!!.itemCount)
        pick(activity, root, "loop.gpx")

        assertTrue(SdkTestSupport.waitUntil { list.adapter!!.itemCount == 2 })
        // Two way points, start and end apart: reverse, reset and the way back, but no loop.
        assertEquals(View.VISIBLE, visibility(root, R.id.button_reverse_track))
        assertEquals(View.VISIBLE, visibility(root, R.id.button_same_way_back))
        assertEquals(View.GONE, visibility(root, R.id.button_close_loop))

        // The form above the way points: toolbar, title, description, save.
        ((root as ViewGroup).getChildAt(1) as EditText).setText("Wayplan")
        (root.getChildAt(2) as EditText).setText("Up and down")
        EditorSteps.click(activity, "Save")
        // The plan opens in the plan editor, with its description, and offers to save it offline.
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is TourEditFragment })
        assertTrue(SdkTestSupport.waitUntil { (EditorSteps.find(activity, "edit_tour_short_description") as EditText).text.toString() == "Up and down" })
        assertTrue(SdkTestSupport.waitUntil { EditorSteps.find(activity, "save_plan_offline") != null })
        RepositoryManager.instance(application).requestSync(Repository.Type.TOURS)
        assertTrue(SdkTestSupport.waitUntil { storedPlans("Wayplan").isNotEmpty() })
        val way = storedPlans("Wayplan").single().path("geometry")
        assertEquals(listOf(11.02, 47.47), way.first().map { it.asDouble() })
        assertEquals(listOf(11.05, 47.49), way.last().map { it.asDouble() })
        // It is saved with the way's length (about 3.2 km).
        assertEquals(3200.0, storedPlans("Wayplan").single().path("length").asDouble(), 100.0)
        // The plan takes the first routing category.
        assertEquals("hiking", storedPlans("Wayplan").single().path("category").path("id").asText())
    }

    @Test
    fun plannerOpenedWithPointsStartsTheWayWithThemAndItsMapAddsTheNext() {
        AppTestSupport.signIn(application)
        val activity = AppTestSupport.launchMain().get()
        OoiNavigator.openRoutePlannerWithPoints(activity.getCurrentFragment()!!.navigationDelegate, ApiLocation(47.49, 11.09, null), ApiLocation(47.51, 11.14, null))
        fun wayPoints() = (activity.getCurrentFragment() as? TourPlannerModuleFragment)?.view
            ?.findViewById<RecyclerView>(com.zendelix.skyline.R.id.recycler_view)?.adapter?.itemCount
        assertTrue(SdkTestSupport.waitUntil { wayPoints() == 2 })

        // The list's map opens the map picker; its point is the third way point, once, and the loop can be closed.
        activity.getCurrentFragment()!!.requireView().findViewById<View>(R.id.way_point_list_map_dummy).performClick()
        EditorSteps.click(activity, "OK")
        assertTrue(SdkTestSupport.waitUntil { wayPoints() == 3 })
        EditorSteps.click(activity, "Close loop")
        assertTrue(SdkTestSupport.waitUntil { wayPoints() == 4 })
    }

    @Test
    fun fileNotNamedGpxIsRefused() {
        val (activity, root) = openPlanner()
        val before = root.findViewById<RecyclerView>(com.zendelix.skyline.R.id.recycler_view).adapter!!.itemCount
        pick(activity, root, "loop.GPX")

        assertEquals(application.getString(com.zendelix.navigation.R.string.error_file_not_loaded), ShadowToast.getTextOfLatestToast())
        assertEquals(before, root.findViewById<RecyclerView>(com.zendelix.skyline.R.id.recycler_view).adapter!!.itemCount)
    }

    companion object {
        private const val AUTHORITY = "app.planner.test.files"
    }
}
