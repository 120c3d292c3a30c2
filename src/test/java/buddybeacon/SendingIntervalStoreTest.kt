package buddybeacon

import android.app.Application
import android.content.Context
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SendingIntervalStoreTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun sendingStaysOnAcrossAProcessRestartButIsNoLongerActive() {
        ShadowProcess.setPid(100)
        assertFalse(SendingIntervalStore(context).isEnabled())
        assertFalse(SendingIntervalStore(context).isActive())

        // the beacon service starts sending in this process
        SendingIntervalStore(context).setEnabled(true)
        SendingIntervalStore(context).setActive(true)
        assertTrue(SendingIntervalStore(context).isActive())

        // the app runs in a new process: sending is still on, but no service sends, so the app
        // start has to start it again
        ShadowProcess.setPid(200)
        assertTrue(SendingIntervalStore(context).isEnabled())
        assertFalse(SendingIntervalStore(context).isActive())

        // the service stops
        SendingIntervalStore(context).setActive(true)
        SendingIntervalStore(context).setActive(false)
        assertFalse(SendingIntervalStore(context).isActive())
    }
}
