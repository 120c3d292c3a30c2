/*
 * Hosts ExpositionFragment alone in EditorActivity, which records each set passed to
 * onExpositionsUpdated. The compass is driven with synthetic touch events. show() builds the
 * fragment from a parsed object and the list of views it may show, commits it synchronously, and
 * idles the main looper before returning. The tests check block visibility for each object type
 * and list of views, the preselected directions, and how each tap changes the set sent to the
 * editor.
 */
package app.edit

import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ooi.Exposition
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.platformdata.ResolvableView
import com.zendelix.showcase.framework.views.EditExpositionView
import com.zendelix.zugspitzregion.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

/**
 * The tour editor's exposition module: which blocks a tour shows, its directions preselected,
 * and a tapped direction going to the editor.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExpositionFragmentTest {

    /** Plays the tour editor that receives the chosen directions. */
    class EditorActivity : AppCompatActivity(), ExpositionFragment.ExpositionListener {
        /**
         * Every update is appended, so last() is the set after the most recent tap.
         */
        val updates = mutableListOf<Set<Exposition>>()

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            // The container gets the fixed CONTAINER id that show() adds the fragment into.
            setContentView(FrameLayout(this).apply { id = CONTAINER })
        }

        override fun onExpositionsUpdated(expositions: Set<Exposition>) {
            updates += expositions
        }
    }

    private fun parse(json: String): OoiDetailed = ObjectMappers.sharedMapper.readValue(json, OoiDetailed::class.java)

    private fun show(ooi: OoiDetailed, views: List<ResolvableView>): Pair<EditorActivity, View> {
        val activity = Robolectric.buildActivity(EditorActivity::class.java).setup().get()
        val fragment = ExpositionFragment.newInstance(ooi, views)
        activity.supportFragmentManager.beginTransaction().add(CONTAINER, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // Returns the activity, to read its updates, and the fragment's root view, to find the
        // blocks.
        return activity to fragment.requireView()
    }

    /**
     * Sends a down and an up at one point, 10 ms apart in event time, straight to the view with no
     * move in between.
     */
    private fun tap(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun aTourShowsItsBlocksAndDirectionsAndATapGoesToTheEditor() {
        // The JSON gives N and E, which the compass is expected to show as NORTH and EAST.
        val tour = parse("""{"id":"1003","type":"tour","exposition":["N","E"]}""")
        // Only the exposition edit view is allowed, so the belay block stays hidden even for a
        // tour.
        val (activity, root) = show(tour, listOf(ResolvableView.EXPOSITION_AND_RISK_POTENTIAL_EDIT))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.edit_details_exposition_block).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.edit_details_belay_block).visibility)

        val compass = root.findViewById<EditExpositionView>(R.id.edit_details_exposition)
        assertEquals(setOf(Exposition.NORTH, Exposition.EAST), compass.expositions)

        // The south sector is below the centre; the north one above it.
        tap(compass, compass.width / 2f, compass.height * 0.9f)
        // The tap at 90% of the height added SOUTH to NORTH and EAST.
        assertEquals(setOf(Exposition.NORTH, Exposition.EAST, Exposition.SOUTH), activity.updates.last())
        tap(compass, compass.width / 2f, compass.height * 0.1f)
        // The tap at 10% of the height removes NORTH, so tapping a selected direction takes it out
        // of the set.
        assertEquals(setOf(Exposition.EAST, Exposition.SOUTH), activity.updates.last())
    }

    @Test
    fun otherKindsGetNoBlocks() {
        val place = parse("""{"id":"2001","type":"poi"}""")
        // Even with both edit views allowed, a poi gets neither block and an empty compass.
        val (_, root) = show(place, listOf(ResolvableView.EXPOSITION_AND_RISK_POTENTIAL_EDIT, ResolvableView.BELAY_BLOCK_EDIT))
        assertEquals(View.GONE, root.findViewById<View>(R.id.edit_details_exposition_block).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.edit_details_belay_block).visibility)
        assertEquals(emptySet<Exposition>(), root.findViewById<EditExpositionView>(R.id.edit_details_exposition).expositions)
    }

    companion object {
        private const val CONTAINER = 0x7f0a7003
    }
}
