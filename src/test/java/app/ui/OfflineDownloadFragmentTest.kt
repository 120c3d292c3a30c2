package app.ui

import android.content.Intent
import app.category.LayerController
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import com.zendelix.sdk.SdkTestSupport
import app.menu.OoiNavigator
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.Membership
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import com.zendelix.showcase.offline.SaveOfflineService
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import purchase.PurchaseManager
import users.CurrentUserLiveData
import java.time.Duration

/**
 * The offline maps screen, opened by its intent in the running app: empty, and listing the map of
 * an item saved offline from its page, or of a plan saved with "Save offline" on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class OfflineDownloadFragmentTest : AppTest() {

    @Test
    fun offlineMapsIntentOpensTheListWithItsEmptyState() {
        val application = RuntimeEnvironment.getApplication() as OAApplication
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        controller.newIntent(Intent("com.zendelix.showcase.OFFLINE_MAPS_INTENT_ACTION"))
        val activity = controller.get()

        // No map is saved on the device yet.
        assertTrue(SdkTestSupport.waitUntil {
            val texts = AppTestSupport.texts(activity.window.decorView)
            activity.getCurrentFragment() is OfflineDownloadFragment
                && texts.contains("Offline maps") && texts.contains("You have no offline maps yet.")
        })
        AppTestSupport.signOut(application)
    }

    @Test
    fun anItemSavedOfflineFromItsPageIsListedWithItsMap() {
        val application = RuntimeEnvironment.getApplication() as OAApplication
        AppTestSupport.signIn(application)
        // Saving offline is for paying users: only this test's call records a purchase.
        PurchaseManager.recordPurchase(application, "pro")
        val connectivity = application.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // Items are saved offline with the aerial map, picked in the map's layers.
        LayerController.getInstance(application).setBaseMap("outdoor", "satellite")
        val controller = AppTestSupport.launchMain()
        // The page's footer offers it.
        ScreenSteps.open(controller, "zugspitzregion://ooi/1001") {
            (it.getCurrentFragment() as? OoiDetailFragment)?.ooiDetailed?.id == "1001" && ScreenSteps.shows(it, "Save offline")
        }
        ScreenSteps.tap(controller.get(), "Save offline")
        // The page's download starts the service, run as the start command runs it.
        assertTrue("no download: ${ShadowToast.getTextOfLatestToast()}",
            SdkTestSupport.waitUntil { shadowOf(application).peekNextStartedService() != null })
        val download = shadowOf(application).nextStartedService
        assertEquals(SaveOfflineService::class.java.name, download.component?.className)
        Robolectric.buildService(SaveOfflineService::class.java, download).create().startCommand(0, 1)
        assertTrue(SdkTestSupport.waitUntil { !SaveOfflineService.isRunning() })
        // Its map region is downloading.
        OfflineManager.getInstance(application).listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
            override fun onList(offlineRegions: Array<OfflineRegion>?) =
                assertEquals(OfflineRegion.STATE_ACTIVE, ReflectionHelpers.getField<Int>(offlineRegions!!.last(), "state"))

            override fun onError(error: String) = throw AssertionError(error)
        })

        // The offline maps list (OfflineMapsDataSource) holds its map.
        controller.newIntent(Intent("com.zendelix.showcase.OFFLINE_MAPS_INTENT_ACTION"))
        val activity = controller.get()
        assertTrue(SdkTestSupport.waitUntil {
            activity.getCurrentFragment() is OfflineDownloadFragment && AppTestSupport.texts(activity.window.decorView).contains("Around Lake Eibsee")
        })
        // Its row shows the map's thumbnail, drawn by OfflineMapBitmapLoader.
        assertTrue(SdkTestSupport.waitUntil {
            shadowOf(Looper.getMainLooper()).idle()
            activity.findViewById<android.widget.ImageView>(com.zendelix.zugspitzregion.R.id.snippet_image)?.drawable != null
        })
    }

    @Test
    fun aPlanSavedWithSaveOfflineOnIsListedWithItsMap() {
        val application = RuntimeEnvironment.getApplication() as OAApplication
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        // The splash's time passes, so its closing doesn't take the screen from the plan below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        SdkTestSupport.waitUntil(3000) { false }
        val activity = controller.get()
        // The test's own call makes Max a Pro member on the device (the stand-in keeps him basic).
        val user = CurrentUserLiveData.getInstance(application).apply { observeForever { } }
        assertTrue(SdkTestSupport.waitUntil { user.value != null })
        user.update(user.value!!.newBuilder().membership(Membership.builder().proUser(true).build()).build())
        // A plan from a point of the map ("Start here"), so that it has an area to save.
        OoiNavigator.openRoutePlannerWithPoints(activity.getCurrentFragment()!!.navigationDelegate, ApiLocation(47.4917, 11.0955, null), null)
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is TourPlannerModuleFragment })
        ((activity.getCurrentFragment()!!.requireView() as ViewGroup).getChildAt(1) as EditText).setText("Offline plan")
        EditorSteps.click(activity, "Save")
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is TourEditFragment && EditorSteps.find(activity, "switch_save_plan_offline") != null })
        EditorSteps.find(activity, "switch_save_plan_offline")!!.performClick()
        EditorSteps.find(activity, "static_map_button_edit")!!.performClick()

        // The plan editor starts the download service (run as the start command runs it).
        var download: Intent? = null
        assertTrue(SdkTestSupport.waitUntil {
            download = generateSequence { shadowOf(application).nextStartedService }.firstOrNull { it.component?.className == SaveOfflineService::class.java.name }
            download != null
        })
        Robolectric.buildService(SaveOfflineService::class.java, download).create().startCommand(0, 1)
        assertTrue(SdkTestSupport.waitUntil { !SaveOfflineService.isRunning() })
        controller.newIntent(Intent("com.zendelix.showcase.OFFLINE_MAPS_INTENT_ACTION"))
        assertTrue(SdkTestSupport.waitUntil {
            activity.getCurrentFragment() is OfflineDownloadFragment && AppTestSupport.texts(activity.window.decorView).contains("Offline plan")
        })
    }
}
