/*
 * Hosts CoordinatesFragment in MapHostActivity, which implements
 * ModuleFragment.MapInteractionSource so the fragment can read a map camera, and checks the
 * address, the description, one row per coordinate format that has a value, and the share action.
 * Share is visible only when some activity can handle a geo: VIEW intent, so start registers one
 * with Robolectric's package manager when asked. The zoom in the shared geo link comes from the
 * camera that the host hands out.
 */
package knowledge

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.CoordinatesItem
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.zugspitzregion.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.util.function.Consumer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoordinatesFragmentTest {

    /** Plays the activity that holds the map: it hands out the map's camera. */
    class MapHostActivity : AppCompatActivity(), ModuleFragment.MapInteractionSource {
        /**
         * Mutable so a test can change it between shares; 12.4 becomes z=12 in the link.
         */
        var zoom = 12.4

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so the views inflated from here on use the
            // app's AppCompat theme.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            // The fragment is added to this container, whose id must match CONTAINER.
            setContentView(FrameLayout(this).apply { id = CONTAINER })
        }

        override fun forEachMapInteraction(consumer: Consumer<MapBoxFragment.MapInteraction>) {
            // The camera is built again on every read, so a change to zoom takes effect without a
            // new interaction.
            consumer.accept(object : MapBoxFragment.MapInteraction {
                override val cameraPosition: CameraPosition
                    get() = CameraPosition.Builder().target(LatLng(47.4211, 10.9853)).zoom(zoom).build()
            })
        }
    }

    private val summit = ApiLocation(47.4211, 10.9853, 2962.0)
    private val items = listOf(
        CoordinatesItem(47.4211, 10.9853, null, CoordinatesItem.Type.DD, "47.42110, 10.98530"),
        CoordinatesItem(47.4211, 10.9853, null, CoordinatesItem.Type.UTM, "32T 649376 5254285"),
        // an item without a value shows no row
        CoordinatesItem(47.4211, 10.9853, null, CoordinatesItem.Type.W3W, null),
        CoordinatesItem(47.4211, 10.9853, null, CoordinatesItem.Type.DMS, "47°25'16\"N 10°59'07\"E")
    )

    private fun start(withMapApp: Boolean, fragment: CoordinatesFragment): ActivityController<MapHostActivity> {
        val controller = Robolectric.buildActivity(MapHostActivity::class.java).setup()
        // Registers an activity whose filter matches what an implicit geo: link resolves against,
        // meaning ACTION_VIEW, CATEGORY_DEFAULT and the geo scheme; without it the fragment finds
        // no map app.
        if (withMapApp) {
            val mapApp = ComponentName("org.example.maps", "org.example.maps.MapActivity")
            val packageManager = shadowOf(controller.get().packageManager)
            packageManager.addActivityIfNotPresent(mapApp)
            packageManager.addIntentFilterForActivity(mapApp, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("geo")
            })
        }
        // commitNow runs the transaction at once, so the fragment's view exists when start
        // returns.
        controller.get().supportFragmentManager.beginTransaction().add(CONTAINER, fragment).commitNow()
        return controller
    }

    /**
     * Reads each row under coordinates_rows as a (format label, value) pair, in child order.
     */
    private fun rows(fragment: CoordinatesFragment): List<Pair<String, String>> {
        val rows = fragment.requireView().findViewById<android.view.ViewGroup>(R.id.coordinates_rows)
        return (0 until rows.childCount).map { index ->
            val row = rows.getChildAt(index)
            row.findViewById<TextView>(R.id.coordinates_format).text.toString() to
                row.findViewById<TextView>(R.id.coordinates_value).text.toString()
        }
    }

    @Test
    fun showsTheAddressAndEachFormatTheServerGave() {
        val fragment = CoordinatesFragment.newInstance(summit, "Zugspitze summit", "The highest peak of Germany", items)
        start(false, fragment)

        val address = fragment.requireView().findViewById<TextView>(R.id.location_text)
        assertEquals(View.VISIBLE, address.visibility)
        assertEquals("Zugspitze summit", address.text.toString())
        assertEquals("The highest peak of Germany",
            fragment.requireView().findViewById<TextView>(R.id.coordinates_description).text.toString())
        // The W3W item has no value, so only three of the four items give rows, in the order
        // given, with labels taken from each type.
        assertEquals(
            listOf(
                "Decimal degrees" to "47.42110, 10.98530",
                "UTM" to "32T 649376 5254285",
                "Degrees, minutes, seconds" to "47°25'16\"N 10°59'07\"E"
            ),
            rows(fragment)
        )
        assertEquals("Details", fragment.requireView().findViewById<Toolbar>(R.id.toolbar).title.toString())
    }

    @Test
    fun withoutAnAddressOrAMapAppTheTextAndShareAreHidden() {
        // An empty address and no items give neither address text nor rows.
        val fragment = CoordinatesFragment.newInstance(summit, "", null, null)
        start(false, fragment)

        assertEquals(View.GONE, fragment.requireView().findViewById<TextView>(R.id.location_text).visibility)
        assertTrue(rows(fragment).isEmpty())
        // No geo handler was registered, so share stays hidden.
        assertFalse(fragment.requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.share).isVisible)
    }

    @Test
    fun sharedLinkFollowsTheMapsZoom() {
        val fragment = CoordinatesFragment.newInstance(summit, "Zugspitze summit", null, items)
        val controller = start(true, fragment)
        val toolbar = fragment.requireView().findViewById<Toolbar>(R.id.toolbar)
        val share = toolbar.menu.findItem(R.id.share)
        assertTrue(share.isVisible)

        toolbar.menu.performIdentifierAction(R.id.share, 0)
        var shared = shadowOf(controller.get()).nextStartedActivity
        assertNotNull(shared)
        assertEquals(Intent.ACTION_VIEW, shared.action)
        // Latitude and longitude are written with six decimals and repeated in q, with the comma
        // encoded as %2C.
        assertEquals(Uri.parse("geo:47.421100,10.985300?z=12&q=47.421100%2C10.985300"), shared.data)

        // the user zooms in on the map and comes back
        controller.get().zoom = 15.6
        // Pausing and resuming stands for leaving the page and coming back after the map changed.
        controller.pause().resume()
        toolbar.menu.performIdentifierAction(R.id.share, 0)
        shared = shadowOf(controller.get()).nextStartedActivity
        // 15.6 gives z=16 and 12.4 gave z=12, so the zoom is rounded to the nearest whole number,
        // not cut off.
        assertEquals(Uri.parse("geo:47.421100,10.985300?z=16&q=47.421100%2C10.985300"), shared.data)
    }

    private companion object {
        const val CONTAINER = 0x7f0a7f01
    }
}
