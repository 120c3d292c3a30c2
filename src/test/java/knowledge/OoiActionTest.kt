/*
 * Checks which actions an item offers and what they do. Three tests open an item's detail page
 * through a deep link, tap buttons by their visible text and wait for the outcome. That outcome is
 * the following state, the POST requests the test server logs, or the changed button texts. One
 * test checks that the condition action becomes available after sign-in, even once a view model's
 * user lookup has been cleared. The last builds tours, an organization and lists in memory and
 * asks each action's isAvailableFor directly, with nobody signed in. The page helper signs in and
 * launches the main activity itself, so a test must call it before any tap.
 */
package knowledge

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.ui.OoiDetailFragment
import app.viewmodel.OoiViewModel
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.Premium
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.Organization
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The item actions: following an organization or a list from its page, leaving a group, and the
 * rules that decide which actions an item offers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class OoiActionTest : AppTest() {

    /**
     * Re-read on every access, so it always refers to the running test's application.
     */
    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    @Test
    fun organizationFollowedFromItsPageAndUnfollowedAfterConfirming() {
        // Opens item 300, an organization, and returns only once its page shows "Follow".
        val activity = page("300", "Follow").get()
        val page = activity.getCurrentFragment() as OoiDetailFragment
        // Never null here, because the page helper waited until the detail fragment held an item
        // with the requested id.
        val organization = page.ooiDetailed!!
        // Following state is read from the repository, not from the screen, so the test sees what
        // the tap actually stored.
        val following = RepositoryManager.instance(application).socialFollowing

        ScreenSteps.tap(activity, "Follow")
        // The tap follows asynchronously, so the wait covers the round trip. The availability
        // checks then show that FOLLOW and UNFOLLOW flip with that state.
        assertTrue(SdkTestSupport.waitUntil { following.isFollowing(organization) })
        assertFalse(OoiAction.FOLLOW.isAvailableFor(application, organization))
        assertTrue(OoiAction.UNFOLLOW.isAvailableFor(application, organization))

        // Unfollowing asks first; the page's answer to the dialog does it.
        ScreenSteps.tap(activity, "Following")
        // Assigned inside the polling lambda on every try, so after the wait it holds the dialog
        // that was found showing.
        var dialog: DialogFragment? = null
        assertTrue(SdkTestSupport.waitUntil {
            // The confirmation dialog is looked up by its tag in both the page's child manager and
            // the activity's manager, so either host satisfies the test.
            dialog = (page.childFragmentManager.findFragmentByTag("UNFOLLOW")
                ?: activity.supportFragmentManager.findFragmentByTag("UNFOLLOW")) as? DialogFragment
            dialog?.dialog?.isShowing == true
        })
        // Still followed while the dialog is open: only confirming it unfollows, not the tap that
        // opened it.
        assertTrue(following.isFollowing(organization))
        (dialog!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(SdkTestSupport.waitUntil { !following.isFollowing(organization) })
        assertTrue(OoiAction.FOLLOW.isAvailableFor(application, organization))
    }

    /** Max's page of [id], once [text] shows on it. */
    private fun page(id: String, text: String): ActivityController<com.zendelix.showcase.MainActivity> {
        // Signing in first ensures the actions that depend on a user are offered on the page.
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        // The condition needs both the detail fragment for this exact id and the text, so an
        // earlier page or a half-loaded one doesn't satisfy it.
        ScreenSteps.open(controller, "zugspitzregion://ooi/$id") {
            (it.getCurrentFragment() as? OoiDetailFragment)?.ooiDetailed?.id == id && ScreenSteps.shows(it, text)
        }
        return controller
    }

    @Test
    fun anOthersListIsFollowedFromItsPagesFooterAndUnfollowedThere() {
        // Collects the request lines that start with "POST", in the order the server logs them.
        val sent = mutableListOf<String>()
        // The log hook is replaced with a no-op in the finally block, so later tests don't keep
        // appending to this test's list.
        AppTestSupport.server.requestLog = java.util.function.Consumer { if (it.startsWith("POST")) sent += it }
        try {
            val controller = page("1905", "Follow")
            val activity = controller.get()
            // Kept to tell the reopened page apart from this one by identity.
            val followed = activity.getCurrentFragment()
            ScreenSteps.tap(activity, "Follow")
            // Following a list sends a star request carrying its id 1905; the button then turns to
            // "Unfollow".
            assertTrue(SdkTestSupport.waitUntil { sent.any { it.startsWith("POST /api/community/social/star/1905") } })
            assertTrue(SdkTestSupport.waitUntil { ScreenSteps.shows(activity, "Unfollow") })
            // Followed, the list stays another's: opened again, it shows its entry and unfollows.
            ScreenSteps.open(controller, "zugspitzregion://ooi/1905") {
                // The !== check only holds once a new fragment is current, so the old page showing
                // "Unfollow" can't end the wait early.
                it.getCurrentFragment() !== followed && ScreenSteps.shows(it, "Partnach Gorge and Graseck") && ScreenSteps.shows(it, "Unfollow")
            }
            ScreenSteps.tap(activity, "Unfollow")
            assertTrue(SdkTestSupport.waitUntil { sent.any { it.startsWith("POST /api/community/social/unstar/1905") } })
            assertTrue(SdkTestSupport.waitUntil { ScreenSteps.shows(activity, "Follow") })
        } finally {
            // Restored even when an assertion fails, so the server's hook never points at this
            // test's list.
            AppTestSupport.server.requestLog = java.util.function.Consumer { }
        }
    }

    @Test
    fun aGroupHeLeftOffersJoinAlone() {
        // Item 1601 is a group that the signed-in user belongs to, so its page offers "Leave
        // group".
        val activity = page("1601", "Leave group").get()
        ScreenSteps.tap(activity, "Leave group")
        assertTrue(SdkTestSupport.waitUntil { ScreenSteps.shows(activity, "Join") })
        // Once the user has left, the page offers only "Join", not both buttons.
        assertFalse(ScreenSteps.shows(activity, "Leave group"))
    }

    @Test
    fun aSignInAfterAPageHoldingTheProfileWasLeftOffersReportingAConditionThere() {
        // Switches to this test's own application instance before the view model is created
        // against it.
        AppTestSupport.useThisTestsApplication()
        val store = ViewModelStore()
        // A view model is created in a throwaway store and asked for the user while nobody is
        // signed in. Clearing the store then ends that view model before the sign-in below.
        ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory.getInstance(application))[OoiViewModel::class.java].getUser()
        store.clear()
        AppTestSupport.signIn(application)
        // Polled because the user becomes known asynchronously after sign-in. The tour carries
        // published metadata without premium data.
        assertTrue(SdkTestSupport.waitUntil { OoiAction.NEW_CONDITION.isAvailableFor(application, tour(meta())) })
    }

    /**
     * Published sets the workflow state, otherwise it stays null. A null userAccess leaves out the
     * premium data entirely, while false adds premium data that denies access.
     */
    private fun meta(published: Boolean = true, userAccess: Boolean? = null): Meta = Meta.builder()
        .workflow(if (published) Meta.WorkflowState.PUBLISHED else null)
        .premium(userAccess?.let { Premium.builder().userAccess(it).build() })
        .build()

    /**
     * Every tour shares the id "5001". Only its metadata and labels vary between cases.
     */
    private fun tour(meta: Meta?, vararg labels: Label): Tour =
        Tour.builder().id("5001").type(OoiType.TOUR).title("Tour").meta(meta).labels(labels.toSet()).build()

    @Test
    fun actionsOfferedByKindPlanPremiumAccessAndPurchase() {
        // A plan is a tour with the PLAN label. A locked plan additionally has premium data with
        // userAccess false.
        val plan = tour(meta(), Label.PLAN)
        val route = tour(meta())
        val lockedPlan = tour(meta(userAccess = false), Label.PLAN)
        val organization = Organization.builder().id("5002").type(OoiType.ORGANIZATION).title("Office").meta(meta()).build()

        // Only a plan becomes a route, and only with access to it.
        assertEquals(listOf(true, false, false), listOf(plan, route, lockedPlan)
            .map { OoiAction.REQUEST_CONVERT_PLAN_TO_ROUTE.isAvailableFor(application, it) })

        // Reviews: content without premium data is open; a plan, an organization or content the
        // user has no access to gets none.
        assertTrue(OoiAction.NEW_REVIEW.isAvailableFor(application, tour(null)))
        // A plan gets no review even when it has access.
        assertFalse(OoiAction.NEW_REVIEW.isAvailableFor(application, plan))
        assertFalse(OoiAction.NEW_REVIEW.isAvailableFor(application, tour(meta(userAccess = false))))
        assertFalse(OoiAction.NEW_REVIEW.isAvailableFor(application, organization))

        // Follow is for organizations; the rest is unavailable to a tour.
        assertTrue(OoiAction.FOLLOW.isAvailableFor(application, organization))
        // An organization can be followed; a tour can't. UNFOLLOW stays unavailable while nothing
        // is followed yet.
        assertFalse(OoiAction.FOLLOW.isAvailableFor(application, route))
        assertFalse(OoiAction.UNFOLLOW.isAvailableFor(application, organization))

        // Others' published lists can be starred, unpublished ones not.
        val list = Basket.builder().id("5003").type(OoiType.BASKET).title("List")
        // The list builder is reused, and each build replaces only its metadata, so the two lists
        // differ in publication alone.
        assertTrue(OoiAction.STAR_LIST.isAvailableFor(application, list.meta(meta()).build()))
        assertFalse(OoiAction.STAR_LIST.isAvailableFor(application, list.meta(meta(published = false)).build()))
        // Starring only applies to lists, so a tour never qualifies.
        assertFalse(OoiAction.STAR_LIST.isAvailableFor(application, route))

        // My Map needs a purchase or a subscription, which an unpaid user without an account lacks.
        assertFalse(OoiAction.TOGGLE_ON_MY_MAP.isAvailableFor(application, route))
        // Nobody signed in claims responsibility for anything.
        assertFalse(OoiAction.CLAIM_RESPONSIBILITY.isAvailableFor(application, route))
    }
}
