package deeplink

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.widget.TextView
import app.category.AppRepositories
import app.ui.EditorSteps
import app.ui.OoiDetailFragment
import app.ui.TourEditFragment
import app.ui.TourPlannerModuleFragment
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Route
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * An item exported as GPX from its detail page (More, Export GPX, Share): the page's
 * GpxTransferViewModel writes the file, and the page hands it to the share chooser. A tour's More
 * menu copies its way into a new plan as well, plans a joint trip on it and reports a condition.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class GpxExportDialogTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    @Before
    fun setUp() {
        // The device is online, as the export asks.
        val connectivity = application.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        AppTestSupport.signIn(application)
    }

    /** Opens the page of [id] and, once his profile is read (as a user's tap comes later), its More menu. */
    private fun moreMenu(id: String): MainActivity {
        val controller = AppTestSupport.launchMain()
        ScreenSteps.open(controller, "zugspitzregion://ooi/$id") {
            (it.getCurrentFragment() as? OoiDetailFragment)?.ooiDetailed?.id == id && ScreenSteps.shows(it, "More") &&
                AppRepositories.getInstance(application).value != null
        }
        return controller.get().also { ScreenSteps.tap(it, "More") }
    }

    /** Opens the page of [id] and exports it; the text of the file shared through the chooser. */
    private fun exportFromPage(id: String): String {
        val activity = moreMenu(id)
        EditorSteps.choose(activity, "Export GPX")
        // The page's own "Share" stays below the dialog's.
        assertTrue(SdkTestSupport.waitUntil { EditorSteps.texts(activity).contains("Cancel") })
        EditorSteps.click(activity, "Share")
        assertTrue("nothing shared: ${ShadowToast.getTextOfLatestToast()} ${EditorSteps.texts(activity)}",
            SdkTestSupport.waitUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val file = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            .getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.single()
        // The app's file provider hands out the file in its GPX folder.
        assertEquals("content://com.zendelix.zugspitzregion.files/gpx/", file.toString().substringBeforeLast('/') + "/")
        return File(application.getExternalFilesDir(null), "GPX/" + file.lastPathSegment).readText()
    }

    @Test
    fun aToursWayIsSharedFromItsPage() {
        val gpx = exportFromPage("1001")

        val way = (SdkTestSupport.await(OAX(application).contents().loadOoi("1001", OoiType.TOUR, null)).value as Route).geometry
        val points = Regex("<trkpt lat=\"([^\"]+)\" lon=\"([^\"]+)\"").findAll(gpx)
            .map { listOf(it.groupValues[2].toDouble(), it.groupValues[1].toDouble()) }.toList()
        assertTrue(way.size > 2)
        assertEquals(gpx, way.map { it!!.take(2) }, points)
        assertTrue(gpx.contains("<name>Around Lake Eibsee</name>"))
    }

    @Test
    fun hisTourCopiedInTheRoutePlannerIsANewPlanWithItsWay() {
        val activity = moreMenu("1005")
        EditorSteps.choose(activity, "Copy route")
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is TourPlannerModuleFragment })
        (EditorSteps.find(activity, "edit_title") as TextView).text = "Wank copy"
        EditorSteps.click(activity, "Save")
        // The saved plan opens in the plan editor; his tour stays as it was.
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is TourEditFragment })
        val tours = RepositoryManager.instance(application).tours
        val plan = SdkTestSupport.await(tours.load(activity.getCurrentFragment()!!.requireArguments().getString("ooi_id"))).value!!
        assertEquals("Wank copy", plan.title)
        assertEquals(16500.0, plan.metrics.length, 50.0)
        assertEquals("Wank Summit Bike Tour", SdkTestSupport.await(tours.load("1005")).value!!.title)
    }

    @Test
    fun aConditionIsReportedFromTheFirstPageHeOpens() {
        EditorSteps.choose(moreMenu("1001"), "Report a condition")
    }

    @Test
    fun aJointTripPlannedOnATourIsSent() {
        val sent = mutableListOf<String>()
        AppTestSupport.server.requestLog = java.util.function.Consumer { if (it.startsWith("POST /api/community/contents")) sent += it }
        try {
            val activity = moreMenu("1004")
            EditorSteps.choose(activity, "Plan a joint trip")
            EditorSteps.click(activity, "Save")
            assertTrue(SdkTestSupport.waitUntil { sent.isNotEmpty() })
        } finally {
            AppTestSupport.server.requestLog = java.util.function.Consumer { }
        }
    }

    @Test
    fun aPoiIsSharedAsAWaypoint() {
        val gpx = exportFromPage("1201")

        val point = SdkTestSupport.await(OAX(application).contents().loadOoi("1201", OoiType.POI, null)).value!!.point
        assertTrue(gpx, gpx.contains("<wpt lat=\"${point.latitude}\" lon=\"${point.longitude}\"><name>Zugspitze Summit Cross</name></wpt>"))
        assertTrue(!gpx.contains("<trk>"))
    }
}
