package app.ui

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.fasterxml.jackson.databind.JsonNode
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.trackrecorder.TrackRecorderService
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The device and the user at the track recorder, as the start command plays them: the recorder
 * service handed to the app when it binds it, the location permission allowed, the GPS receiver's
 * fixes, a whole recording from "Record" to the saved track's page, and the track the stand-in
 * holds.
 */
object RecorderSteps {

    /** The recorder service, created and handed to the app when it binds it (before the launch). */
    fun service(): TrackRecorderService {
        val application = RuntimeEnvironment.getApplication()
        val intent = Intent(application, TrackRecorderService::class.java)
        val service = Robolectric.buildService(TrackRecorderService::class.java, intent).create().get()
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(application, TrackRecorderService::class.java), service.onBind(intent))
        return service
    }

    /** The user answers the permission request the app made last. */
    fun answerPermission(activity: Activity, allow: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue("no permission asked", request != null)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        if (allow) shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(*request!!.requestedPermissions)
        activity.onRequestPermissionsResult(request!!.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
        SdkTestSupport.waitUntil(300) { false }
    }

    /** The GPS receiver reports a fix, then the main looper's clock moves on a little more than a second. */
    fun fix(latitude: Double, longitude: Double, altitude: Double) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude
            it.longitude = longitude
            it.altitude = altitude
            it.accuracy = 5f
            it.time = System.currentTimeMillis()
            it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    }

    /** Lets the main looper's clock run up to six seconds until a text on screen matches [shown]. */
    fun waitForText(activity: Activity, shown: (String) -> Boolean) {
        repeat(60) {
            if (EditorSteps.texts(activity).any(shown)) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        throw AssertionError("not shown: ${EditorSteps.texts(activity)}")
    }

    /** Record, Start and the permission allowed: a recording under way. */
    fun start(activity: MainActivity) {
        EditorSteps.click(activity, "Record")
        EditorSteps.click(activity, "Start")
        answerPermission(activity, allow = true)
    }

    /**
     * The README's recording: Record, Start, the permission allowed (without [start], a recording
     * under way), the [fixes] (latitude, longitude, altitude), Finish and Finish in the dialog;
     * answers the saved track's page.
     */
    fun record(activity: MainActivity, fixes: List<Triple<Double, Double, Double>>, start: Boolean = true): TrackDetailFragment {
        if (start) start(activity)
        fixes.forEach { (latitude, longitude, altitude) -> fix(latitude, longitude, altitude) }
        EditorSteps.click(activity, "Finish")
        EditorSteps.click(activity, "Finish")
        assertTrue("no track page: ${EditorSteps.texts(activity)}", SdkTestSupport.waitUntil { activity.getCurrentFragment() is TrackDetailFragment })
        return activity.getCurrentFragment() as TrackDetailFragment
    }

    /** Max's track titled [title] as the stand-in holds it, in full, or null. */
    fun serverTrack(title: String): JsonNode? {
        val token = OAX(RuntimeEnvironment.getApplication()).community().user().activeSession!!.token
        fun get(path: String) = OkHttpClient().newCall(Request.Builder().url(AppTestSupport.server.baseUrl + path)
            .header("Authorization", "Bearer $token").build()).execute().use { ObjectMappers.sharedMapper.readTree(it.body!!.string()) }
        val ids = get("community/contents/ids?owner=me&type=track").path("ids").joinToString(",") { it.asText() }
        if (ids.isEmpty()) return null
        return get("contents/$ids?display=full").path("contents").firstOrNull { it.path("title").asText() == title }
    }

    /** The README's fixes, on the way up from the Eibsee. */
    val FIXES = listOf(Triple(47.4570, 10.9730, 973.0), Triple(47.4580, 10.9710, 975.0), Triple(47.4595, 10.9680, 980.0))
}
