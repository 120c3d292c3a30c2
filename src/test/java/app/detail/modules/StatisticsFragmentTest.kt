/*
 * Tests StatisticsFragment in two ways. First, isAccessible is called on objects parsed from JSON.
 * Second, the fragment itself is hosted in DetailHostActivity against a local content server. For
 * the rows, events are posted straight to the server's contentreach endpoint and the tour is
 * loaded through OoiDetailedLiveData. The fragment is then added to the host, which returns that
 * tour through DetailFragment.Listener. rows() reads label and value pairs out of the fragment's
 * content layout.
 */
package app.detail.modules

import android.app.Application
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.category.OoiDetailedLiveData
import com.zendelix.sdk.OA
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.zugspitzregion.R
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

/**
 * The statistics module of a detail page: who may open it, and the rows it shows from the
 * server's content reach report.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StatisticsFragmentTest {

    /** Plays the detail page that holds the object. */
    class DetailHostActivity : AppCompatActivity(), DetailFragment.Listener {
        /**
         * Set by show() before the fragment is added, so getOoiDetailed returns it once the
         * fragment asks.
         */
        var ooi: OoiDetailed? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            // The container gets the fixed CONTAINER id so show() can add the fragment into it.
            setContentView(FrameLayout(this).apply { id = CONTAINER })
        }

        override fun getOoiDetailed(): OoiDetailed? = ooi
    }

    private lateinit var server: ContentServer
    private val application: Application = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
    }

    @After
    fun stopServer() {
        OA.setSharedConfiguration(null)
        server.stop()
    }

    private fun parse(json: String): OoiDetailed = ObjectMappers.sharedMapper.readValue(json, OoiDetailed::class.java)

    @Test
    fun onlyToursOfferStatisticsAndPremiumToursOnlyWithTheUsersAccess() {
        // The cases in order are as follows. A tour without a premium label is accessible. A
        // premium tour with userAccess false is not. A premium tour with no premium meta is not
        // either, so missing access counts as no access. A premium tour with userAccess true is
        // accessible. A poi is not.
        assertTrue(StatisticsFragment.isAccessible(parse("""{"id":"1","type":"tour","title":"Plain tour"}""")))
        assertFalse(StatisticsFragment.isAccessible(parse(
            """{"id":"2","type":"tour","labels":["premium"],"meta":{"premium":{"userAccess":false}}}""")))
        assertFalse(StatisticsFragment.isAccessible(parse("""{"id":"3","type":"tour","labels":["premium"]}""")))
        assertTrue(StatisticsFragment.isAccessible(parse(
            """{"id":"4","type":"tour","labels":["premium"],"meta":{"premium":{"userAccess":true}}}""")))
        assertFalse(StatisticsFragment.isAccessible(parse("""{"id":"5","type":"poi","title":"A place"}""")))
    }

    private fun sendEvents(id: String, vararg types: String) {
        // Each type becomes one event for the tour id at a fixed time. For example, ("1003",
        // "teaser", "detail") gives two comma-joined events inside the events array.
        val events = types.joinToString(",") { """{"aspect":"$it","type":"tour","id":"$id","time":"2026-07-01T08:00:00Z"}""" }
        // trimEnd('/') avoids a double slash before the path, whether or not baseUrl ends in one.
        val connection = URL(server.baseUrl.trimEnd('/') + "/contentreach/events").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write("""{"events":[$events]}""".toByteArray()) }
        // Reading responseCode sends the request. Anything but 200 fails the test before the
        // fragment is shown.
        assertEquals(200, connection.responseCode)
    }

    private fun loadTour(id: String): OoiDetailed {
        // The loader is observed by an empty observer until its value is set. The observer is then
        // removed so it does not outlive the call.
        val loader = OoiDetailedLiveData(application, id, OoiType.TOUR)
        val observer = Observer<OoiDetailed?> { }
        loader.observeForever(observer)
        assertTrue(SdkTestSupport.waitUntil { loader.value != null })
        loader.removeObserver(observer)
        return loader.value!!
    }

    /**
     * The ooi is set before commitNow adds the fragment, so it is there while the fragment starts.
     * The report id is passed separately, which lets a test ask for an id other than the loaded
     * tour's.
     */
    private fun show(ooi: OoiDetailed, id: String): StatisticsFragment {
        val activity = Robolectric.buildActivity(DetailHostActivity::class.java).setup().get()
        activity.ooi = ooi
        val fragment = StatisticsFragment.newInstance(id)
        activity.supportFragmentManager.beginTransaction().add(CONTAINER, fragment).commitNow()
        return fragment
    }

    /**
     * A row is a LinearLayout child with exactly two children, the first a TextView; the pair is
     * its first and second text. Any other child of the content layout is skipped.
     */
    private fun rows(fragment: StatisticsFragment): List<Pair<String, String>> {
        val content = fragment.contentLayout()
        return (0 until content.childCount).map { content.getChildAt(it) }
            .filterIsInstance<LinearLayout>()
            .filter { it.childCount == 2 && it.getChildAt(0) is TextView }
            .map { (it.getChildAt(0) as TextView).text.toString() to (it.getChildAt(1) as TextView).text.toString() }
    }

    @Test
    fun reportRowsShowTheNonzeroCountsAndTheRank() {
        // One teaser and three detail events for tour 1003, so the expected values are 1 seen in
        // lists and 3 detail views.
        sendEvents("1003", "teaser", "detail", "detail", "detail")
        val fragment = show(loadTour("1003"), "1003")
        assertTrue(SdkTestSupport.waitUntil { rows(fragment).isNotEmpty() })

        val rows = rows(fragment)
        // The labels must be exactly these four, in this order.
        assertEquals(listOf("Created on", "Seen in lists", "Detail page views", "Ranking"), rows.map { it.first })
        assertEquals("1", rows[1].second)
        assertEquals("3", rows[2].second)
        // no other tour has more detail views
        assertEquals("1", rows[3].second)
        // The creation date is only checked for non-blank text.
        assertTrue(rows[0].second.isNotBlank())
    }

    @Test
    fun noReportShowsTheErrorStateAndNoRows() {
        // Tour 1003 is shown, but the report is asked for id 9999, for which no events were
        // posted.
        val fragment = show(loadTour("1003"), "9999")
        // Child 0 of the content layout is the loading view. Its ERRONEOUS state marks the failed
        // report.
        val loading = fragment.contentLayout().getChildAt(0) as LoadingStateView
        assertTrue(SdkTestSupport.waitUntil { loading.state == LoadingStateView.State.ERRONEOUS })
        assertEquals(emptyList<Pair<String, String>>(), rows(fragment))
    }

    companion object {
        private const val CONTAINER = 0x7f0a7001
    }
}
