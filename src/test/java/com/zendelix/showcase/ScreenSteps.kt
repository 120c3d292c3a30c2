package com.zendelix.showcase

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.zendelix.sdk.SdkTestSupport
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The user's steps on a running MainActivity: a deep link handed to it, a shown text looked up and
 * tapped, a tap on the map.
 */
object ScreenSteps {

    /** Hands [link] to the running app and waits until [shown] holds. */
    fun open(controller: ActivityController<MainActivity>, link: String, shown: (MainActivity) -> Boolean) {
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        assertTrue("$link didn't show; shown: ${AppTestSupport.texts(controller.get().window.decorView)}",
            SdkTestSupport.waitUntil { shown(controller.get()) })
    }

    /** The shown view whose text is [text], or null. */
    fun viewWithText(root: View, text: String): View? = when {
        !root.isShown -> null
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), text) }
        else -> null
    }

    /** Waits for [text] on the activity's screen and taps it (or the row that holds it). */
    fun tap(activity: MainActivity, text: String) {
        assertTrue("\"$text\" not shown", SdkTestSupport.waitUntil { viewWithText(activity.window.decorView, text) != null })
        var view: View = viewWithText(activity.window.decorView, text)!!
        // The row around a label takes the tap where the label itself doesn't.
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
    }

    fun shows(activity: MainActivity, text: String) = viewWithText(activity.window.decorView, text) != null

    /** A finger taps the shown map at [at], as the start's `tap:`; then the map's wait for a second tap passes. */
    fun tapMap(activity: MainActivity, at: LatLng) {
        val map = app.ui.EditorSteps.all(activity.window.decorView).filterIsInstance<MapView>().first()
        map.getMapAsync { mapboxMap ->
            val point = mapboxMap.projection.toScreenLocation(at)
            val time = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { map.dispatchTouchEvent(MotionEvent.obtain(time, time, it, point.x, point.y, 0)) }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }
}
