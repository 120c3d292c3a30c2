/*
 * Checks views of the detail page in two ways. Some go through a launched MainActivity opened by
 * deep link against the test content server; others are bound directly to OoiDetailed objects
 * built in the test. The directly bound views share one listener that appends every action they
 * perform or request, in order. The class extends AppTest, so the server runs for the whole class
 * and each test's activities and sign-in are closed after it.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Intent
import android.net.Uri
import android.view.View
import app.category.AppRepositories
import app.ui.OoiDetailFragment
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.CommunityInfo
import com.zendelix.sdk.objects.ooi.OpenState
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import detail.DetailBindable
import formatting.OoiFormatter
import knowledge.MetaActionListener
import knowledge.OoiAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The views of the detail page: the contact block of an organization's page, a lodging's price,
 * the responsible persons of a facility, the header image, the closure banner and the static map.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class DetailViewsTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private val requested = mutableListOf<OoiAction>()
    /**
     * Both callbacks append to the same list, so assertions can't tell a performed action from a
     * requested one.
     */
    private val listener = object : MetaActionListener {
        override fun performAction(action: OoiAction) {
            requested += action
        }

        override fun requestAction(action: OoiAction) {
            requested += action
        }
    }

    /**
     * Sets the listener first, then binds with a new OAX, Glide and formatter for this test's
     * Application. apply returns the same view, so a test can bind and assert in one expression or
     * rebind a view, as the closure test does.
     */
    private fun <V> V.bound(detailed: OoiDetailed): V where V : View, V : DetailBindable = apply {
        setActionListener(listener)
        bind(OAX(application), OAGlide.with(application), OoiFormatter.create(application), detailed)
    }

    @Test
    fun organizationPageShowsItsContactAndDialsItsNumberLodgingPageItsPrice() {
        // Signs in before launching, as the deep-link test in AppStartTest does, so the page the
        // link opens stays in view.
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        ScreenSteps.open(controller, "zugspitzregion://ooi/300") {
            it.getCurrentFragment() is OoiDetailFragment && ScreenSteps.shows(it, "+49 8821 000 000")
        }
        assertTrue(ScreenSteps.shows(controller.get(), "info@zugspitz-region.example"))

        ScreenSteps.tap(controller.get(), "+49 8821 000 000")
        // Tapping the number starts the dialer through the Application, so Robolectric records it
        // as the next started activity.
        val dial = shadowOf(application).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // Uri.decode turns the encoded characters of the tel URI back, so it compares equal to the
        // number as shown.
        assertEquals("tel:+49 8821 000 000", Uri.decode(dial.dataString))

        // A lodging's page shows its price.
        ScreenSteps.open(controller, "zugspitzregion://ooi/1401") { ScreenSteps.shows(it, "68 € per night") }
    }

    private fun facility(persons: List<UserSnippet>?): Facility =
        Facility.builder().id("5101").type(OoiType.FACILITY).title("Valley hut").responsiblePersons(persons).build()

    /**
     * The result of build() is cast to UserSnippet to fit the facility's list of responsible
     * persons.
     */
    private fun person(n: Int): UserSnippet = UserSnippet.builder().id("u$n").type(OoiType.USER).title("Person $n").build() as UserSnippet

    @Test
    fun responsiblesListedUpToFiveAndClaimOfferedWithoutAnyListed() {
        val listed = FacilityResponsiblesView(application, null).bound(facility((1..7).map(::person)))
        assertEquals(View.VISIBLE, listed.visibility)
        // Seven persons go in; the list shows the header, persons 1 to 5 and a final ellipsis
        // entry, so persons 6 and 7 stay hidden.
        assertEquals(listOf("Responsible persons") + (1..5).map { "Person $it" } + "…", AppTestSupport.texts(listed))
        // A click on the second-last child must report OPEN_RESPONSIBLES as the only action so
        // far.
        listed.getChildAt(listed.childCount - 2).performClick()
        assertEquals(listOf(OoiAction.OPEN_RESPONSIBLES), requested)

        // Neither persons nor a claim: nothing shown, and other kinds are left alone.
        assertEquals(View.GONE, FacilityResponsiblesView(application, null).bound(facility(null)).visibility)
        val tour = Tour.builder().id("5102").type(OoiType.TOUR).title("Tour").build()
        assertEquals(View.GONE, FacilityResponsiblesView(application, null).bound(tour).visibility)

        // A user responsible for facilities may claim one that lists nobody (no list at all).
        AppRepositories.getInstance(application).update(
            (User.builder().id("201").type(OoiType.USER).title("Max") as User.Builder).facilityResponsible(true).build())
        val claimable = FacilityResponsiblesView(application, null).bound(facility(null))
        // Only the header and the claim line show, with no persons and no ellipsis.
        assertEquals(listOf("Responsible persons", "I am responsible for this facility"), AppTestSupport.texts(claimable))
        claimable.getChildAt(claimable.childCount - 1).performClick()
        assertEquals(OoiAction.CLAIM_RESPONSIBILITY, requested.last())
    }

    @Test
    fun headerShowsAPrimaryImageWithoutAGalleryAndAnImagesOwnPicture() {
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        // Tour 1001 has a primary image and no gallery; image 2006 has neither and shows itself.
        for ((id, title) in listOf("1001" to "Around Lake Eibsee", "2006" to "Wank summit")) {
            ScreenSteps.open(controller, "zugspitzregion://ooi/$id") {
                (it.getCurrentFragment() as? OoiDetailFragment)?.ooiDetailed?.id == id && ScreenSteps.shows(it, title)
            }
            val page = controller.get().getCurrentFragment() as OoiDetailFragment
            // The id serves as the assertion message, so a failure names the page that lacked its
            // image slider.
            assertEquals(id, View.VISIBLE, page.primaryImageSlider.visibility)
        }
    }

    @Test
    fun closureBannerForClosedToursWithConditionsAndMapOnlyWithAPoint() {
        // Every tour built here has a point; only openState and the count of condition reports
        // vary.
        fun tour(state: OpenState, conditions: Int) = Tour.builder().id("5103").type(OoiType.TOUR).title("Tour")
            .point(ApiLocation(47.4, 11.0, 700.0)).openState(state)
            .communityInfo(CommunityInfo(0.0, 0, null, conditions)).build()
        // An empty attribute set for the views built here.
        val attributes = Robolectric.buildAttributeSet().build()

        val banner = OoiDetailedClosureView(application, attributes).bound(tour(OpenState.CLOSED, 2))
        assertEquals(View.VISIBLE, banner.visibility)
        // The visible banner's click records OPEN_CURRENT_INFORMATION as the first action.
        banner.performClick()
        assertEquals(listOf(OoiAction.OPEN_CURRENT_INFORMATION), requested)
        // Rebound with an open tour, or a closed one without reports, the banner goes and takes no tap.
        banner.bound(tour(OpenState.OPEN, 2))
        assertEquals(View.GONE, banner.visibility)
        banner.bound(tour(OpenState.CLOSED, 0))
        assertEquals(View.GONE, banner.visibility)
        banner.performClick()
        // Still one entry, from the tap before rebinding.
        assertEquals(1, requested.size)

        // This tour has a point at 47.4, 11.0, so the static map shows; the one built next has no
        // point and the map stays gone.
        assertEquals(View.VISIBLE, StaticMapView(application, attributes).bound(tour(OpenState.OPEN, 0)).visibility)
        val pointless = Tour.builder().id("5104").type(OoiType.TOUR).title("Tour").build()
        assertEquals(View.GONE, StaticMapView(application, attributes).bound(pointless).visibility)
    }
}
