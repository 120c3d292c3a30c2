/*
 * Shows each detail-page card fragment in a bare HostActivity and checks it against a
 * ContentServer started for every test, with the SDK pointed at its base URL through
 * SdkTestSupport.useServer. Loads are asynchronous, so the tests wait on SdkTestSupport.waitUntil
 * before asserting, and find the LoadingStateView inside each ThreeColumnCardView to read busy,
 * idle and error states. Setup starts the server before any fragment loads; teardown clears the
 * SDK's shared configuration and only then stops the server.
 */
package knowledge

import android.app.Application
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.challenges.ChallengeBadgesFragment
import com.zendelix.sdk.OA
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.objects.ooi.RatingDetails
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.zugspitzregion.R
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import views.ThreeColumnCardView

/**
 * The cards of a detail page, against the content server stand-in: the avalanche report and
 * weather forecast (busy while loading, the three columns once loaded, an error with reload when
 * the load fails), the ratings preview, community images and a comment's answers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DetailCardsTest {

    /** Holds the card as the detail page does. */
    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = CONTAINER })
        }
    }

    /**
     * Set in startServer before each test runs.
     */
    private lateinit var server: ContentServer

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, which is why the base URL is read back from the
        // server.
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
    }

    @After
    fun stopServer() {
        // Clears the configuration first, so no later test keeps pointing at a server that has
        // been stopped.
        OA.setSharedConfiguration(null)
        server.stop()
    }

    /**
     * Builds a new host activity on each call and adds the fragment at once, so its view exists on
     * return.
     */
    private fun <F : Fragment> show(fragment: F): F {
        Robolectric.buildActivity(HostActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(CONTAINER, fragment).commitNow()
        return fragment
    }

    /**
     * The card fragment's root view is the card itself.
     */
    private fun card(fragment: Fragment) = fragment.requireView() as ThreeColumnCardView

    /**
     * The card must hold exactly one LoadingStateView among its direct children; single throws if
     * there are none or several.
     */
    private fun ThreeColumnCardView.loadingState() =
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<LoadingStateView>().single()

    /**
     * The columns count as shown when the view two levels above the first icon, which holds the
     * columns, is visible.
     */
    private fun ThreeColumnCardView.columnsShown() = (firstIcon!!.parent.parent as View).visibility == View.VISIBLE

    @Test
    fun avalancheCardShowsTheReportAndItsHistory() {
        val card = card(show(AvalancheReportFragment.create(arrayListOf("av-100"))))

        // The third column's content description is set only once the report has loaded, so it
        // marks the end of loading.
        assertTrue(SdkTestSupport.waitUntil { card.thirdIcon!!.contentDescription != null })
        assertEquals(LoadingStateView.State.IDLE, card.loadingState().getState())
        assertTrue(card.columnsShown())
        // The oldest report on the left, the current one on the right, each with its danger level.
        assertNotNull(card.firstIcon!!.contentDescription)
        assertNotNull(card.secondIcon!!.contentDescription)
        assertTrue(AppTestSupport.texts(card).contains("Avalanche report"))
    }

    @Test
    fun aFailedLoadShowsTheErrorAndReloadLoadsAgain() {
        // A port where nothing answers.
        SdkTestSupport.useServer("http://127.0.0.1:9/")
        // The fragment starts its load against the address where nothing answers.
        val card = card(show(AvalancheReportFragment.create(arrayListOf("av-100"))))
        val state = card.loadingState()
        // A refused connection ends in the ERRONEOUS state, with the columns kept hidden.
        assertTrue(SdkTestSupport.waitUntil { state.getState() == LoadingStateView.State.ERRONEOUS })
        assertFalse(card.columnsShown())

        // Points back at the running server before reload, so the second load can succeed.
        SdkTestSupport.useServer(server.baseUrl)
        (0 until state.childCount).map { state.getChildAt(it) }.filterIsInstance<Button>().single().performClick()
        // The click switches to BUSY at once, before any answer arrives.
        assertEquals(LoadingStateView.State.BUSY, state.getState())
        assertTrue(SdkTestSupport.waitUntil { state.getState() == LoadingStateView.State.IDLE && card.columnsShown() })
    }

    @Test
    fun weatherCardShowsThreeDaysAndHidesWithoutAForecast() {
        val card = card(show(WeatherForecastFragment.newInstance("1001", OoiType.TOUR)))
        assertTrue(SdkTestSupport.waitUntil { AppTestSupport.texts(card).contains("Today") })
        assertEquals(LoadingStateView.State.IDLE, card.loadingState().getState())
        assertTrue(AppTestSupport.texts(card).containsAll(listOf("Weather", "Tomorrow")))

        // An item without a forecast hides the whole card.
        val none = show(WeatherForecastFragment.newInstance("9999", OoiType.TOUR))
        assertTrue(SdkTestSupport.waitUntil { none.requireView().visibility == View.GONE })
    }

    @Test
    fun aTracksChallengeShowsItsBadgeRowOnce() {
        val badges = show(ChallengeBadgesFragment.newInstance("1103"))
        assertTrue(SdkTestSupport.waitUntil { AppTestSupport.texts(badges.requireView()).contains("Summer Summit Challenge 2024") })
        // A second answer would add a second row.
        SdkTestSupport.waitUntil(1000) { false }
        assertEquals(1, AppTestSupport.texts(badges.requireView()).count { it == "Summer Summit Challenge 2024" })
    }

    private val lakeTour = RelatedOoi.builder().id("1001").type(OoiType.TOUR).title("Around Lake Eibsee").build()

    @Test
    fun ratingsPreviewShowsTheAverageAndTheNewestReview() {
        // An average of 4.67 from 38 ratings, whose counts 0, 1, 3, 8 and 26 add up to 38.
        val fragment = show(RatingsPreviewFragment.createInstance(lakeTour, 4.67, 38, RatingDetails(0, 1, 3, 8, 26), true, false))
        val view = fragment.requireView()

        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.rating_layout).visibility)
        // The average is shown with one decimal, so 4.67 appears as "4.7".
        assertTrue(AppTestSupport.texts(view).contains("4.7"))
        // The review of the tour, loaded from the stand-in.
        assertTrue(SdkTestSupport.waitUntil { AppTestSupport.texts(view).contains("Lovely morning walk") })
    }

    @Test
    fun ratingsPreviewWithoutRatingsHidesTheSummary() {
        // Zero ratings hide the whole summary.
        val fragment = show(RatingsPreviewFragment.createInstance(lakeTour, 0.0, 0, RatingDetails(0, 0, 0, 0, 0), false, false))
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.rating_layout).visibility)
    }

    @Test
    fun communityImagesWithoutImagesHidesThePagerWithoutAnError() {
        val plan = RelatedOoi.builder().id("1004").type(OoiType.TOUR).build()
        val view = show(CommunityImagesFragment.newInstance(plan, true, false)).requireView()
        val state = view.findViewById<LoadingStateView>(R.id.loading_state)
        assertTrue(SdkTestSupport.waitUntil { view.findViewById<View>(R.id.view_pager_primary_image_view).visibility == View.GONE })
        // An empty result leaves the state IDLE, not ERRONEOUS.
        assertEquals(LoadingStateView.State.IDLE, state.getState())
    }

    @Test
    fun aCommentShowsItsAnswersAndTheButtonFittingItsKind() {
        val view = show(CommentAnswersFragment.createInstance("Question", "1702", true)).requireView()
        val button = view.findViewById<Button>(R.id.button_create_answer)
        assertTrue(SdkTestSupport.waitUntil {
            button.visibility == View.VISIBLE && AppTestSupport.texts(view).contains("Yes, some fields")
        })
        // A "Question" comment offers "Answer".
        assertEquals("Answer", button.text.toString())

        // Any other comment is commented on.
        val review = show(CommentAnswersFragment.createInstance("Review", "1701", true)).requireView()
        // A "Review" gets "Comment" instead.
        assertTrue(SdkTestSupport.waitUntil { review.findViewById<Button>(R.id.button_create_answer).text.toString() == "Comment" })
    }

    @Test
    fun anUnknownCommentLeavesTheAnswerButtonHidden() {
        // Its first page is empty.
        val view = show(CommentAnswersFragment.createInstance("Question", "9999", true)).requireView()
        // Waits out the full timeout, so the check below sees the state after the load has ended,
        // not before it began.
        SdkTestSupport.waitUntil(2000) { false }
        assertEquals(View.GONE, view.findViewById<View>(R.id.button_create_answer).visibility)
    }

    companion object {
        /**
         * The id of the host activity's container, which show adds each fragment to.
         */
        const val CONTAINER = 0x7f0a7f02
    }
}
