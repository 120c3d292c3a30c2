package ktx

import android.location.Location
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import android.os.Handler
import android.os.Looper
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import geo.LatLngBoundsConverter

fun LatLng.toApiLocation(): ApiLocation = ApiLocation(latitude, longitude, if (altitude != 0.0) altitude else null)

fun Location.toApiLocation(): ApiLocation = ApiLocation(latitude, longitude, if (hasAltitude()) altitude else null)

fun LatLngBounds.toBbox(): BoundingBox = LatLngBoundsConverter.convert(this)

/**
 * Whether [snippet] is an "other" snippet of the kind [type] (a location, a buddy beacon ...).
 */
fun isOtherType(snippet: OoiSnippet, type: OtherSnippetData.Type): Boolean =
    (snippet as? OtherSnippet)?.data?.type == type

/**
 * Observes at most one value per [intervalMs]: a value that comes sooner is delivered when the
 * interval has passed, replaced by any newer one.
 */
fun <T> LiveData<T>.observeThrottled(owner: LifecycleOwner, intervalMs: Long, onChanged: (T?) -> Unit) {
    val handler = Handler(Looper.getMainLooper())
    var lastDelivery = 0L
    var pending: Runnable? = null
    observe(owner) { value ->
        pending?.let { handler.removeCallbacks(it) }
        val wait = lastDelivery + intervalMs - android.os.SystemClock.uptimeMillis()
        val delivery = Runnable {
            pending = null
            // Nothing is delivered to an owner that has ended meanwhile.
            if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return@Runnable
            lastDelivery = android.os.SystemClock.uptimeMillis()
            onChanged(value)
        }
        if (wait <= 0) delivery.run() else {
            pending = delivery
            handler.postDelayed(delivery, wait)
        }
    }
}
