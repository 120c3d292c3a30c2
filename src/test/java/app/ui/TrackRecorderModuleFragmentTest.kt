package app.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.PowerManager
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import com.zendelix.showcase.StartupDialogsTest
import knowledge.OoiAction
import com.zendelix.zugspitzregion.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import recorder.RecorderApi.RecorderState

/**
 * The track recorder as the README's start line uses it: a recording from the GPS fixes saved as
 * the user's track with its distance and climb and sent to the server; what keeps a recording from starting (no user, a
 * refused permission, location switched off, a position outside the region, power saving), a recording resumed from
 * the finish dialog (the way covered while paused not counted), a photo picked while recording sent with the track,
 * and a tour used as template from its page (recording at once only with the permission, its card showing the
 * recorder's state).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class TrackRecorderModuleFragmentTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    @Test
    fun recordingIsSavedAsTheUsersTrackWithItsDistance() {
        AppTestSupport.signIn(application)
        RecorderSteps.service()
        val activity = AppTestSupport.launchMain().get()

        val page = RecorderSteps.record(activity, RecorderSteps.FIXES)

        val id = page.requireArguments().getString("ooi_id")!!
        val track = SdkTestSupport.await(RepositoryManager.instance(application).tracks.load(id)!!).value!!
        val distance = RecorderSteps.FIXES.zipWithNext { a, b ->
            FloatArray(1).also { Location.distanceBetween(a.first, a.second, b.first, b.second, it) }[0].toDouble()
        }.sum()
        assertEquals(distance, track.length, 0.5)
        assertEquals(7.0, track.ascent, 0.01)
        assertEquals(3, track.geometry.size)
        RecorderSteps.waitForText(activity) { it.startsWith("0.3 mi · 0:00:") && it.endsWith("↑ 23 ft · ↓ 0 ft") }
        assertTrue(EditorSteps.texts(activity).contains(track.title))
        assertTrue(EditorSteps.texts(activity).contains("Your track was saved."))
        // Back from the saved track, the recorder doesn't ask again.
        activity.onBackPressedDispatcher.onBackPressed()
        RecorderSteps.waitForText(activity) { it == "Track recording" }
        assertFalse(EditorSteps.texts(activity).contains("Resume"))
        // Finished, the recording goes to the server with its way.
        assertTrue(SdkTestSupport.waitUntil { RecorderSteps.serverTrack(track.title)?.path("geometry")?.size() == 3 })
    }

    @Test
    fun signedOutUserIsAskedToSignInAndNothingIsRecorded() {
        val service = RecorderSteps.service()
        val activity = AppTestSupport.launchMain().get()
        EditorSteps.click(activity, "Record")
        EditorSteps.click(activity, "Start")

        assertTrue(SdkTestSupport.waitUntil { EditorSteps.find(activity, "Already a member? Sign in") != null })
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
        assertEquals(RecorderState.STOPPED, service.getState())
    }

    @Test
    fun refusedPermissionRecordsNothing() {
        AppTestSupport.signIn(application)
        val service = RecorderSteps.service()
        val activity = AppTestSupport.launchMain().get()
        EditorSteps.click(activity, "Record")
        EditorSteps.click(activity, "Start")
        RecorderSteps.answerPermission(activity, allow = false)

        assertEquals(application.getString(R.string.alert_location_permission_denied), ShadowToast.getTextOfLatestToast())
        assertEquals(RecorderState.STOPPED, service.getState())
        assertTrue(EditorSteps.texts(activity).contains("Start"))
    }

    @Test
    fun positionOutsideTheRegionKeepsTheRecordingFromStarting() {
        AppTestSupport.signIn(application)
        val service = RecorderSteps.service()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Berlin, far outside the Zugspitz Region.
        RecorderSteps.fix(52.52, 13.40, 34.0)
        val activity = AppTestSupport.launchMain().get()
        EditorSteps.click(activity, "Record")
        EditorSteps.click(activity, "Start")

        assertEquals(application.getString(R.string.alert_trackrecorder_not_in_project_bounds), ShadowToast.getTextOfLatestToast())
        assertEquals(RecorderState.STOPPED, service.getState())
    }

    @Test
    fun locationSwitchedOffRecordsNothing() {
        AppTestSupport.signIn(application)
        val service = RecorderSteps.service()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)
        val activity = AppTestSupport.launchMain().get()
        EditorSteps.click(activity, "Record")
        EditorSteps.click(activity, "Start")

        assertEquals(application.getString(R.string.alert_location_disabled), ShadowToast.getTextOfLatestToast())
        assertEquals(RecorderState.STOPPED, service.getState())
    }

    @Test
    fun powerSavingAsksForTheSettingsInsteadOfRecording() {
        AppTestSupport.signIn(application)
        val service = RecorderSteps.service()
        shadowOf(application.getSystemService(Context.POWER_SERVICE) as PowerManager).setIsPowerSaveMode(true)
        val activity = AppTestSupport.launchMain().get()
        RecorderSteps.start(activity)

        assertTrue(EditorSteps.texts(activity).contains(application.getString(R.string.alert_power_saving_head)))
        assertEquals(RecorderState.STOPPED, service.getState())
    }

    @Test
    fun resumeInTheFinishDialogGoesOnRecording() {
        AppTestSupport.signIn(application)
        val service = RecorderSteps.service()
        val activity = AppTestSupport.launchMain().get()
        RecorderSteps.start(activity)
        RecorderSteps.FIXES.take(2).forEach { (lat, lon, alt) -> RecorderSteps.fix(lat, lon, alt) }
        EditorSteps.click(activity, "Finish")
        assertEquals(RecorderState.PAUSED, service.getState())
        EditorSteps.click(activity, "Resume")

        assertEquals(RecorderState.STARTED, service.getState())
        // The way covered while paused doesn't count: 2 m climbed before, 5 m after, not the 5 m between.
        RecorderSteps.fix(47.4595, 10.9680, 980.0)
        RecorderSteps.fix(47.4605, 10.9660, 985.0)
        assertTrue(EditorSteps.texts(activity).contains("Pause"))
        // The panel takes an update at most once a second of the device's clock (every 5 s while
        // the map shows) and drops the others; the receiver goes on reporting the user standing there.
        repeat(7) {
            if (EditorSteps.texts(activity).none { it.endsWith("↑ 23 ft · ↓ 0 ft") }) {
                Thread.sleep(1000)
                RecorderSteps.fix(47.4605, 10.9660, 985.0)
            }
        }
        RecorderSteps.waitForText(activity) { it.endsWith("↑ 23 ft · ↓ 0 ft") }
        assertFalse(activity.getCurrentFragment() is TrackDetailFragment)
    }

    @Test
    fun aWaypointTappedOnTheRecordersMapShowsItsCardWhoseTapOpensItsCoordinates() {
        AppTestSupport.signIn(application)
        RecorderSteps.service()
        val activity = AppTestSupport.launchMain().get()
        RecorderSteps.start(activity)
        RecorderSteps.FIXES.take(2).forEach { (lat, lon, alt) -> RecorderSteps.fix(lat, lon, alt) }
        val toolbar = (activity.getCurrentFragment() as TrackRecorderModuleFragment).requireView()
            .findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        assertTrue(toolbar.menu.performIdentifierAction(R.id.item_create_waypoint, 0))
        fun title() = EditorSteps.roots(activity).flatMap(EditorSteps::all)
            .firstOrNull { it is android.widget.EditText && it.isShown && it.hint?.toString() == "Title" } as? android.widget.EditText
        assertTrue(SdkTestSupport.waitUntil { title() != null })
        title()!!.setText("Hut")
        EditorSteps.click(activity, "Save")
        // The recorder takes the service's update a second (on the wall clock) after the last one it took: the next fix
        // brings the waypoint to its map.
        Thread.sleep(1100)
        RecorderSteps.FIXES[2].let { (lat, lon, alt) -> RecorderSteps.fix(lat, lon, alt) }

        val (lat, lon) = RecorderSteps.FIXES[1]
        ScreenSteps.tapMap(activity, com.mapbox.mapboxsdk.geometry.LatLng(lat, lon))
        RecorderSteps.waitForText(activity) { it == "Edit" }
        EditorSteps.click(activity, "Hut")
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is knowledge.CoordinatesFragment })

        // Back on the recorder, its view made again, the card shows under the toolbar's bar.
        activity.onBackPressed()
        assertTrue(SdkTestSupport.waitUntil {
            val bar = (activity.getCurrentFragment() as? TrackRecorderModuleFragment)?.view?.findViewById<android.view.View>(R.id.toolbar)?.parent as? android.view.View
            bar != null && bar.bottom > 0 && EditorSteps.find(activity, "Hut")?.top == bar.bottom
        })
    }

    @Test
    fun aPhotoPickedWhileRecordingIsSentWithTheTrackAndItsMarkerOnTheTracksMapOpensTheGallery() {
        Robolectric.setupContentProvider(app.edit.ImagePickerFragmentTest.Gallery::class.java, "app.edit.test.gallery")
        java.io.File("src/main/res/drawable/ic_checked_round.png").copyTo(java.io.File(application.cacheDir, "IMG_1.png"))
        shadowOf(application.packageManager).setSystemFeature("android.hardware.camera", true)
        AppTestSupport.signIn(application)
        val service = RecorderSteps.service()
        val controller = AppTestSupport.launchMain()
        val activity = controller.get()
        RecorderSteps.start(activity)
        RecorderSteps.FIXES.take(2).forEach { (lat, lon, alt) -> RecorderSteps.fix(lat, lon, alt) }
        // The camera button shows with the recorder's next update; the receiver goes on reporting the user standing there.
        repeat(7) {
            if (EditorSteps.find(activity, "fab_camera") == null) {
                Thread.sleep(1000)
                RecorderSteps.FIXES[1].let { (lat, lon, alt) -> RecorderSteps.fix(lat, lon, alt) }
            }
        }
        EditorSteps.click(activity, "fab_camera")
        EditorSteps.choose(activity, "Choose from gallery")
        // The picker, not the permission request that the recorder made on the way.
        val gallery = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .last { it.intent.action != android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS }.intent
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.parse("content://app.edit.test.gallery/photos/IMG_1.png")))
        assertTrue(SdkTestSupport.waitUntil { service.getTrackingLiveData(null, false).value?.track?.images?.isNotEmpty() == true })
        // The recorder's next update puts the photo on its map.
        val map = androidx.lifecycle.ViewModelProvider(activity)[app.viewmodel.MapViewModel::class.java]
        repeat(7) {
            if (map.content.value?.snippets?.keys?.none { it.type == com.zendelix.sdk.objects.ooi.snippet.OoiType.IMAGE } != false) {
                Thread.sleep(1000)
                RecorderSteps.FIXES[1].let { (lat, lon, alt) -> RecorderSteps.fix(lat, lon, alt) }
            }
        }
        val page = RecorderSteps.record(activity, RecorderSteps.FIXES.drop(2), start = false)

        val title = SdkTestSupport.await(RepositoryManager.instance(application).tracks.load(page.requireArguments().getString("ooi_id")!!)!!).value!!.title
        // Finished, the photo is sent too, and the track on the server has it by its server id.
        assertTrue(SdkTestSupport.waitUntil { RecorderSteps.serverTrack(title)?.path("images")?.path(0)?.path("id")?.asText()?.toIntOrNull() != null })

        // On the track's page, the photo's marker (where it was taken) shows its card, which opens the gallery at it.
        ScreenSteps.open(controller, "zugspitzregion://ooi/${RecorderSteps.serverTrack(title)!!.path("id").asText()}") {
            (it.getCurrentFragment() as? OoiDetailFragment)?.ooiDetailed?.images?.isNotEmpty() == true
        }
        EditorSteps.click(activity, "Map")
        val (lat, lon) = RecorderSteps.FIXES[1]
        ScreenSteps.tapMap(activity, com.mapbox.mapboxsdk.geometry.LatLng(lat, lon))
        EditorSteps.click(activity, RecorderSteps.serverTrack(title)!!.path("images").path(0).path("title").asText())
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is gallery.ImageGalleryFragment })
    }

    @Test
    fun templateFromAnItemsPageRecordsAtOnceWithThePermission() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val service = RecorderSteps.service()
        val activity = useAsTemplate("1003")

        assertEquals(RecorderState.STARTED, service.getState())
        assertTrue(EditorSteps.texts(activity).contains("Pause"))
    }

    @Test
    fun templateFromAnItemsPageAsksForThePermissionOnStart() {
        val service = RecorderSteps.service()
        val activity = useAsTemplate("1003")
        assertEquals(RecorderState.STOPPED, service.getState())
        EditorSteps.click(activity, "Start")
        RecorderSteps.answerPermission(activity, allow = true)

        assertEquals(RecorderState.STARTED, service.getState())
        RecorderSteps.waitForText(activity) { it == "Pause" }
    }

    /** Signed in, the page of [id] uses its item as the recorder's template; answers the recorder's activity. */
    private fun useAsTemplate(id: String): MainActivity {
        AppTestSupport.signIn(application)
        // Past the splash, as a user taps: its closing shows the start dialogs on the page below.
        val controller = StartupDialogsTest.launchPastTheSplash()
        ScreenSteps.open(controller, "zugspitzregion://ooi/$id") { (it.getCurrentFragment() as? OoiDetailFragment)?.ooiDetailed != null }
        val page = controller.get().getCurrentFragment() as OoiDetailFragment
        OoiAction.USE_AS_TEMPLATE.performAction(page, page.ooiDetailed!!, null)
        RecorderSteps.waitForText(controller.get()) { it == "Track recording" }
        return controller.get()
    }
}
