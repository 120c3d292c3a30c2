package errors

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import app.ui.FlightVideoSettings
import cache.CacheCleaner
import com.zendelix.sdk.objects.search.Suggestion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import search.RecentSearchStore
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FragmentErrorUtilsTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun dataCleanUpRunsOnceAtAppStart() {
        RecentSearchStore.getInstance(app).addSuggestion(Suggestion("Zugspitze", Suggestion.Type.SEARCH))
        FlightVideoSettings(app).musicName = "Alpine"
        val sharedImage = File(app.cacheDir, "share/share.jpg").apply { parentFile!!.mkdirs(); writeText("jpg") }
        val httpCache = File(app.cacheDir, "oa_http/journal").apply { parentFile!!.mkdirs(); writeText("journal") }
        var runs = 0
        // A device creates the manifest's providers when the process starts, before the app's
        // onCreate; Robolectric creates them on first use. The startup provider creates the
        // process lifecycle.
        app.contentResolver.acquireContentProviderClient("com.zendelix.zugspitzregion.androidx-startup")!!.close()

        // the steps of OAApplication.clearAllData that stand on their own
        FragmentErrorUtils.install(app, ProcessLifecycleOwner.get()) {
            runs++
            RecentSearchStore.getInstance(app).clearAll()
            CacheCleaner(app).clear(false)
            FlightVideoSettings(app).clear()
        }

        // The process lifecycle was created before, so the clean-up has run at once.
        assertEquals(1, runs)
        assertTrue(RecentSearchStore.getInstance(app).findSuggestions().isEmpty())
        assertNull(FlightVideoSettings(app).musicName)
        assertFalse(sharedImage.exists())
        // the SDK's HTTP cache is left to the SDK
        assertTrue(httpCache.exists())
    }
}
