package com.zendelix.showcase.map

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.tasks.TasksFragment
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.framework.views.SpeedDialFabButton
import com.zendelix.zugspitzregion.R
import ec.DimensionUtils
import navigation.NavigationListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import purchase.PurchaseManager

/**
 * The main screen's map: its buttons, the room it keeps for the bottom bar, the speed dial of the
 * map's options that the screen shown hands it, and the card of a point picked on it or of a
 * suggestion picked in its search field or shown by the "show on map" intent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class MapFragmentTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    private fun launch(): MainActivity {
        // Signed in (Max, no membership), so no registration covers the map.
        AppTestSupport.signIn(application)
        return AppTestSupport.launchMain().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the speed dial's menu and gives its item titles. */
    private fun openSpeedDial(activity: MainActivity): AlertDialog {
        val button = activity.findViewById<SpeedDialFabButton>(R.id.button_additional_map_options)
        assertTrue(button.isShown)
        // A finger on the round button, as on a device.
        val fab = button.fabButton
        val at = IntArray(2).also { fab.getLocationInWindow(it) }
        val (x, y) = at[0] + fab.width / 2f to at[1] + fab.height / 2f
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, y, 0))
        }
        idle()
        val menu = activity.mapFragment.childFragmentManager.findFragmentByTag(TasksFragment::class.java.name) as TasksFragment
        return menu.dialog as AlertDialog
    }

    private fun titles(dialog: AlertDialog): List<String> =
        (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }

    @Test
    fun mapTapTogglesFullscreenAndTheBottomBarsRoom() {
        val activity = launch()
        val map = activity.mapFragment
        val barRoom = DimensionUtils.dpToPx(activity, 56f)
        // The map module shows the bottom bar, so the map's buttons keep clear of it.
        assertEquals(barRoom, map.buttonLayout.paddingBottom)

        map.interceptMapClick(map.mapBoxFragment, LatLng(47.42, 10.98))
        idle()
        assertTrue(map.isFullscreen())
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(activity.findViewById<View>(R.id.bottom_navigation_view).translationY > 0)
        assertFalse(activity.findViewById<View>(R.id.button_location).isClickable)

        map.interceptMapClick(map.mapBoxFragment, LatLng(47.42, 10.98))
        idle()
        assertFalse(map.isFullscreen())
        assertTrue(activity.findViewById<View>(R.id.button_location).isClickable)
        assertEquals(barRoom, map.buttonLayout.paddingBottom)

        activity.findViewById<View>(R.id.button_map_layer_selection).performClick()
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is NavigationListFragment })
    }

    @Test
    fun theLocationPermissionScreenClosesOnceTheLocateButtonsRequestIsAllowed() {
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        val activity = controller.get()
        fun screen() = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container)
        activity.findViewById<View>(R.id.button_compass).performClick()
        assertTrue(SdkTestSupport.waitUntil { screen() is LocationPermissionFragment })

        activity.findViewById<View>(R.id.button_location).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // The system's request pauses the activity; the answer comes before it resumes.
        controller.pause()
        shadowOf(application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_GRANTED })
        controller.resume()

        assertTrue(SdkTestSupport.waitUntil { screen() !is LocationPermissionFragment })
    }

    @Test
    fun aLongPressShowsThePointsCardThatOpensItsCoordinates() {
        val activity = launch()
        // Online, as the start's device is, so the server refines the point.
        val connectivity = activity.getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val map = activity.mapFragment
        map.onMapLongPress(map.mapBoxFragment, LatLng(47.4917, 11.0955), emptyList())

        // Under the map tab, the point's card: in decimal degrees, its other forms from the server
        // and its height.
        assertTrue(SdkTestSupport.waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            val texts = app.ui.EditorSteps.texts(activity)
            val card = texts.drop(texts.indexOf("47.49170, 11.09550").coerceAtLeast(0)).take(3)
            card.size == 3 && card[0] == "47.49170, 11.09550" && card[1].startsWith("47°29'") && card[2].endsWith(" m")
        })

        // The map's buttons stay whole above the card, the lowest (locate) too.
        val top = { view: android.view.View -> IntArray(2).also { view.getLocationInWindow(it) }[1] }
        val locate = activity.findViewById<android.view.View>(R.id.button_location)
        val card = activity.findViewById<android.view.View>(R.id.map_snippets_fragment_container)
        assertTrue(SdkTestSupport.waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            top(locate) + locate.height <= top(card)
        })

        // The shown card, tapped, opens the point's coordinates.
        app.ui.EditorSteps.click(activity, "47.49170, 11.09550")
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is knowledge.CoordinatesFragment })
    }

    @Test
    fun backClosesThePointsCardAndTheSuggestionsBeforeItLeaves() {
        val activity = launch()
        val map = activity.mapFragment
        map.onMapLongPress(map.mapBoxFragment, LatLng(47.4917, 11.0955), emptyList())
        assertTrue(SdkTestSupport.waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            "47.49170, 11.09550" in app.ui.EditorSteps.texts(activity)
        })
        activity.onBackPressed()
        assertFalse(activity.isFinishing || "47.49170, 11.09550" in app.ui.EditorSteps.texts(activity))

        activity.findViewById<android.widget.EditText>(R.id.search_module_field).setText("Grain")
        val suggestions = activity.findViewById<View>(R.id.search_module_suggestions)
        assertTrue(suggestions.isShown)
        activity.onBackPressed()
        assertFalse(activity.isFinishing || suggestions.isShown)

        // Back on the bare map leaves the app.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSuggestionPickedInTheMapsSearchFieldShowsItsCard() {
        val activity = launch()
        activity.findViewById<android.widget.EditText>(R.id.search_module_field).setText("Viewpoint")

        // The item's suggestion, picked, becomes the map's card: its title and height.
        app.ui.EditorSteps.click(activity, "Eibsee Viewpoint")
        assertTrue(SdkTestSupport.waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            val texts = app.ui.EditorSteps.texts(activity)
            texts.getOrNull(texts.indexOf("Eibsee Viewpoint") + 1) == "990 m"
        })

        // The emptied field, tapped, lists it among the recent searches.
        activity.findViewById<View>(R.id.search_module_field).performClick()
        val suggestions = activity.findViewById<View>(R.id.search_module_suggestions)
        assertTrue(suggestions.isShown && "Eibsee Viewpoint" in AppTestSupport.texts(suggestions))

        // Typed coordinates are suggested as their point; picked, it shows its card.
        activity.findViewById<android.widget.EditText>(R.id.search_module_field).setText("47.4766,11.0242")
        app.ui.EditorSteps.click(activity, "47.47660, 11.02420")
        assertTrue(SdkTestSupport.waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            app.ui.EditorSteps.texts(activity).let { it.getOrNull(it.indexOf("47.47660, 11.02420") + 1) == "Start here" }
        })
    }

    @Test
    fun aTapOnAnItemsMarkerShowsItsCardAndATapBesideItTogglesFullscreenUnderTheCard() {
        val activity = launch()
        activity.findViewById<android.widget.EditText>(R.id.search_module_field).setText("Grain")
        app.ui.EditorSteps.click(activity, "Grainau")
        // The area's items come in for the place the map moved to.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        SdkTestSupport.waitUntil(1000) { idle(); false }
        val map = activity.mapFragment

        com.zendelix.showcase.ScreenSteps.tapMap(activity, LatLng(47.476, 11.023))
        assertTrue(SdkTestSupport.waitUntil { "Guesthouse Alpenglow" in app.ui.EditorSteps.texts(activity) })
        assertFalse(map.isFullscreen())

        // Beside it, with the cards shown, the map goes fullscreen and back, and the app goes on.
        com.zendelix.showcase.ScreenSteps.tapMap(activity, LatLng(47.43, 10.99))
        assertTrue(map.isFullscreen())
        com.zendelix.showcase.ScreenSteps.tapMap(activity, LatLng(47.43, 10.99))
        assertFalse(map.isFullscreen())
        assertTrue("Guesthouse Alpenglow" in app.ui.EditorSteps.texts(activity))
    }

    @Test
    fun showOnMapKeepsTheSnippetsCardUnderTheMap() {
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        val snippet = com.zendelix.sdk.objects.ooi.snippet.OoiSnippet.Builder().id("1202").type(com.zendelix.sdk.objects.ooi.snippet.OoiType.POI)
            .title("Eibsee Viewpoint").point(com.zendelix.sdk.objects.ApiLocation(47.46, 10.962, null)).build()
        controller.newIntent(com.zendelix.showcase.UriIntentFactory.createIntent(controller.get(), snippet))

        // The card stays once the map's items come in for the area it moved to.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        SdkTestSupport.waitUntil(1000) { idle(); false }
        assertTrue(app.ui.EditorSteps.texts(controller.get()).contains("Eibsee Viewpoint"))
    }

    @Test
    fun speedDialOffersTheOptionsTheFlagsAllowAndOpensTheChosenOne() {
        val activity = launch()
        val dialog = openSpeedDial(activity)

        // Max has no membership and bought nothing: offline mode, My Map and skyline stay hidden.
        assertEquals(listOf("Audio guide", "Buddy beacon"), titles(dialog))

        // The audio guide is off, so its introduction opens.
        dialog.listView.performItemClick(null, 0, 0)
        assertTrue(SdkTestSupport.waitUntil {
            idle()
            val intro = activity.mapFragment.childFragmentManager.findFragmentByTag("dialog_audioguide_onboarding") as? DialogFragment
            intro?.dialog?.window?.let { window -> AppTestSupport.texts(window.decorView).any { it.startsWith("Listen to the stories") } } == true
        })
    }

    @Test
    fun aPurchaseUnlocksOfflineModeMyMapAndSkyline() {
        PurchaseManager.recordPurchase(application, "pro")
        val activity = launch()
        val dialog = openSpeedDial(activity)

        assertEquals(listOf("Offline mode", "Audio guide", "My Map", "Skyline", "Buddy beacon"), titles(dialog))

        dialog.listView.performItemClick(null, 0, 0)
        assertTrue(SdkTestSupport.waitUntil { idle(); activity.getCurrentFragment() is app.ui.OfflineModeFragment })
    }
}
