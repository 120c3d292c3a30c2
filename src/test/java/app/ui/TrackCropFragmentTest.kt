package app.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.zendelix.framework.views.rangebar.RangeBar
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The track crop opened from a recorded track's page: its ends cut off and saved (the way across a
 * pause left out, as the recorder leaves it out), both thumbs at one point parted again, the crop reset,
 * leaving with a crop set (discarded or kept on the screen), and the hint not shown again once
 * the user asked so.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class TrackCropFragmentTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /** Five fixes about 111 m apart, climbing 5 m each: the way's quarters lie at the fixes. */
    private val fixes = (0..4).map { Triple(47.4570 + it * 0.001, 10.9730, 973.0 + it * 5) }

    /** Max's recording, its page and then the crop screen opened from it with its hint closed. */
    private fun openCrop(): Pair<MainActivity, String> {
        AppTestSupport.signIn(application)
        RecorderSteps.service()
        val activity = AppTestSupport.launchMain().get()
        val id = RecorderSteps.record(activity, fixes).requireArguments().getString("ooi_id")!!
        EditorSteps.click(activity, "track_crop_button")
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is TrackCropFragment })
        EditorSteps.click(activity, "OK")
        return activity to id
    }

    private fun track(id: String): Track = SdkTestSupport.await(RepositoryManager.instance(application).tracks.load(id)!!).value!!

    private fun rangeBar(activity: MainActivity): RangeBar {
        assertTrue(SdkTestSupport.waitUntil { EditorSteps.find(activity, "crop_track_range") != null })
        return EditorSteps.find(activity, "crop_track_range") as RangeBar
    }

    /**
     * The user drags a thumb from its end of the bar, or from [from], until it stands at [target];
     * answers where the finger was lifted.
     */
    private fun drag(bar: RangeBar, left: Boolean, target: Int, from: Float = if (left) 0f else bar.width.toFloat()): Float {
        var x = from
        fun touch(action: Int) = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, bar.height / 2f, 0)
            .also { bar.dispatchTouchEvent(it) }.recycle()
        val index = { if (left) bar.leftIndex else bar.rightIndex }
        val step = if (target > index()) 0.5f else -0.5f
        touch(MotionEvent.ACTION_DOWN)
        while (index() != target && x in 0f..bar.width.toFloat()) {
            x += step
            touch(MotionEvent.ACTION_MOVE)
        }
        touch(MotionEvent.ACTION_UP)
        assertEquals(target, index())
        return x
    }

    @Test
    fun croppingTheEndsSavesTheShorterTrack() {
        val (activity, id) = openCrop()
        val recorded = track(id)
        val bar = rangeBar(activity)
        drag(bar, left = true, target = 15)
        drag(bar, left = false, target = 85)
        EditorSteps.click(activity, "Crop")

        // The screen closes on the saved track's page, which shows the kept half.
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is TrackDetailFragment })
        val cropped = track(id)
        assertEquals(3, cropped.geometry.size)
        assertEquals(recorded.geometry.subList(1, 4), cropped.geometry)
        assertEquals(recorded.length / 2, cropped.length, 1.0)
        assertEquals(10.0, cropped.ascent, 0.01)
        assertTrue(cropped.duration < recorded.duration)
        RecorderSteps.waitForText(activity) { it.startsWith("0.1 mi · ") && it.endsWith("↑ 33 ft · ↓ 0 ft") }
        // Saved, the cropped track goes to the server.
        assertTrue(SdkTestSupport.waitUntil { RecorderSteps.serverTrack(recorded.title)?.path("geometry")?.size() == 3 })
    }

    @Test
    fun thumbsDraggedTogetherPartToTheRight() {
        val (activity, _) = openCrop()
        val bar = rangeBar(activity)
        val together = drag(bar, left = false, target = 50)
        drag(bar, left = true, target = 50)

        // From where both thumbs stand, a drag to the right takes the right thumb.
        drag(bar, left = false, target = 70, from = together)
        assertEquals(50, bar.leftIndex)
    }

    @Test
    fun resetPutsTheWholeTrackBack() {
        val (activity, id) = openCrop()
        val bar = rangeBar(activity)
        val crop = EditorSteps.find(activity, "crop_track_button")!!
        assertFalse(crop.isEnabled)
        drag(bar, left = true, target = 30)
        assertTrue(crop.isEnabled)

        EditorSteps.click(activity, "Reset")
        EditorSteps.click(activity, "Yes")

        assertEquals(0, bar.leftIndex)
        assertEquals(bar.getTickCount() - 1, bar.rightIndex)
        assertFalse(crop.isEnabled)
        // Nothing is cut off, so the screen closes without asking.
        activity.onBackPressed()
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is TrackDetailFragment })
        assertEquals(fixes.size, track(id).geometry.size)
    }

    @Test
    fun leavingWithACropAsksFirst() {
        val (activity, id) = openCrop()
        drag(rangeBar(activity), left = false, target = 50)

        // Cancel stays on the screen with the crop.
        activity.onBackPressed()
        EditorSteps.click(activity, "Cancel")
        assertTrue(activity.getCurrentFragment() is TrackCropFragment)
        assertEquals(50, rangeBar(activity).rightIndex)

        // No leaves without saving.
        activity.onBackPressed()
        EditorSteps.click(activity, "No")
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is TrackDetailFragment })
        assertEquals(fixes.size, track(id).geometry.size)
    }

    @Test
    fun aCropOfAPausedRecordingLeavesTheWayAcrossThePauseOut() {
        AppTestSupport.signIn(application)
        RecorderSteps.service()
        val activity = AppTestSupport.launchMain().get()
        RecorderSteps.start(activity)
        // The third fix comes while paused and isn't recorded.
        fixes.forEachIndexed { i, (latitude, longitude, altitude) ->
            if (i == 2) EditorSteps.click(activity, "Pause")
            RecorderSteps.fix(latitude, longitude, altitude)
            if (i == 2) EditorSteps.click(activity, "Resume")
        }
        EditorSteps.click(activity, "Finish")
        EditorSteps.click(activity, "Finish")
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is TrackDetailFragment })
        val id = activity.getCurrentFragment()!!.requireArguments().getString("ooi_id")!!
        assertEquals(10.0, track(id).ascent, 0.01)
        EditorSteps.click(activity, "track_crop_button")
        EditorSteps.click(activity, "OK")
        // The last fix cut off: the kept way is the first stretch and the start of the second.
        drag(rangeBar(activity), left = false, target = 90)
        EditorSteps.click(activity, "Crop")

        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is TrackDetailFragment })
        val cropped = track(id)
        assertEquals(3, cropped.geometry.size)
        assertEquals(111.2, cropped.length, 1.0)
        assertEquals(5.0, cropped.ascent, 0.01)
    }

    @Test
    fun hintTickedNotToShowAgainStaysAway() {
        AppTestSupport.signIn(application)
        RecorderSteps.service()
        val activity = AppTestSupport.launchMain().get()
        RecorderSteps.record(activity, fixes)
        EditorSteps.click(activity, "track_crop_button")
        EditorSteps.click(activity, "Don't show again")
        EditorSteps.click(activity, "OK")
        activity.onBackPressed()
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is TrackDetailFragment })

        EditorSteps.click(activity, "track_crop_button")
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is TrackCropFragment })
        SdkTestSupport.waitUntil(500) { false }
        assertNull(EditorSteps.find(activity, "Don't show again"))
    }
}
