package app.viewmodel

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.zendelix.sdk.OA
import com.zendelix.sdk.SdkTestSupport
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The audio guides near the device: the stand-in's items with an audio guide around the position,
 * none outside the app's region.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioGuideViewModelTest {

    private lateinit var server: ContentServer
    private lateinit var application: Application

    @Before
    fun setUp() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After
    fun tearDown() {
        OA.setSharedConfiguration(null)
        server.stop()
    }

    private fun moveTo(lat: Double, lon: Double) {
        val manager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    @Test
    fun audioGuidesAroundThePositionNoneOutsideTheRegion() {
        moveTo(47.4215, 10.9860)
        val ids = LiveDataRecorder(AudioGuideViewModel(application).audioGuideIds())
        // On the Zugspitze: its summit cross has an audio guide; the gorge's lies some 10 km away.
        assertTrue(LiveDataRecorder.await { ids.last == listOf("1201") })

        // In Munich, a later fix (the device reports one every few seconds).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        moveTo(48.1374, 11.5755)
        assertTrue(LiveDataRecorder.await { ids.last == emptyList<String>() })
        ids.stop()
    }
}
