/*
 * Checks that AvalancheDangerText names a DangerLevels by its top level alone: levels 1 to 5 get
 * "Danger level N" with a word, and any top level outside that range gives "Unknown".
 */
package knowledge

import android.app.Application
import android.content.Context
import com.zendelix.sdk.objects.ooi.DangerLevels
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AvalancheDangerTextTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun textFor(bottom: Int, top: Int) =
        AvalancheDangerText.getDangerLevelText(context, DangerLevels.builder().bottom(bottom).top(top).build())

    @Test
    fun namesEachLevelByTheTopLevel() {
        assertEquals("Danger level 1, low", textFor(1, 1))
        assertEquals("Danger level 2, moderate", textFor(1, 2))
        assertEquals("Danger level 3, considerable", textFor(3, 3))
        assertEquals("Danger level 4, high", textFor(2, 4))
        // the lower level does not count
        assertEquals("Danger level 5, very high", textFor(1, 5))
        // A bottom of 5 above a top of 1 still gives level 1, so the pair is not checked for
        // order.
        assertEquals("Danger level 1, low", textFor(5, 1))
    }

    @Test
    fun levelsOutsideOneToFiveAreUnknown() {
        assertEquals("Unknown", textFor(0, 0))
        assertEquals("Unknown", textFor(3, 6))
        // A valid bottom of 2 does not help, because only the top of -1 is looked at.
        assertEquals("Unknown", textFor(2, -1))
    }
}
