/*
 * Drives the app through deep links and taps to check the user profile screen for a signed-in
 * user. Each test signs in before launching the main activity, then advances the main looper two
 * seconds of virtual time before opening a link or tapping. The tests cover three things:
 * following another user and opening that user's followers, opening a profile's sections, and
 * reaching one's own profile from My page. The `shown` helper reads a view's visibility from the
 * current fragment, so callers first make sure that fragment is a UserProfileFragment.
 */
package app.ui

import android.os.Looper
import android.view.View
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import com.zendelix.zugspitzregion.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * A user's profile opened from its link for the signed-in Max: follow from the profile, the
 * followers list from its count, and his own profile without a follow button.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class UserProfileFragmentTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /**
     * isShown is true only when the view and all its ancestors are visible. The cast throws if
     * another fragment is current, which is why the wait conditions check the fragment type first
     * and rely on `&&` short-circuiting.
     */
    private fun MainActivity.shown(id: Int) = (getCurrentFragment() as UserProfileFragment).requireView().findViewById<View>(id).isShown

    @Test
    fun othersProfileFollowedAndItsFollowersOpenedOwnProfileWithoutFollow() {
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        // The splash's time passes, so its closing doesn't take the screen from the links below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The condition never holds, so this blocks for the whole 3000 timeout and gives
        // background work time to settle. Its false result is ignored.
        SdkTestSupport.waitUntil(3000) { false }
        // Lena follows Max; he doesn't follow her.
        ScreenSteps.open(controller, "zugspitzregion://ooi/202") {
            // The follow button is the condition here because the test needs the not-yet-followed
            // state before it clicks.
            it.getCurrentFragment() is UserProfileFragment && it.shown(R.id.button_follow)
        }
        val activity = controller.get()
        assertTrue(ScreenSteps.shows(activity, "Lena Maier"))
        // findViewById on the activity returns the first view with this id anywhere in the
        // activity's hierarchy.
        activity.findViewById<View>(R.id.button_follow).performClick()
        val following = RepositoryManager.instance(application).socialFollowing
        // Both must hold: the repository's followed ids gain "202", and the screen swaps the
        // follow button for the following one.
        assertTrue(SdkTestSupport.waitUntil { following.ids().contains("202") && activity.shown(R.id.button_following) })

        activity.findViewById<View>(R.id.text_followers).performClick()
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is SocialFollowingFragment })
        // The followers list is opened for the profile it came from, whose id is passed as the
        // "ooi_id" argument.
        assertEquals("202", activity.getCurrentFragment()!!.requireArguments().getString("ooi_id"))

        ScreenSteps.open(controller, "zugspitzregion://ooi/201") {
            // Profile 201 is waited on by its followers count, since neither follow button is
            // expected there.
            it.getCurrentFragment() is UserProfileFragment && it.shown(R.id.text_followers)
        }
        // The two checks are combined into one boolean, so either button showing fails the test.
        assertEquals(false, activity.shown(R.id.button_follow) || activity.shown(R.id.button_following))
    }

    @Test
    fun aProfilesSectionsOpenItsListsGalleryAndChallenges() {
        AppTestSupport.signIn(application)
        val controller = AppTestSupport.launchMain()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        ScreenSteps.open(controller, "zugspitzregion://ooi/200") {
            it.getCurrentFragment() is UserProfileFragment && ScreenSteps.shows(it, "Anna Berger")
        }
        val activity = controller.get()
        EditorSteps.click(activity, "Lists")
        // Her public list, from the stand-in.
        assertTrue(SdkTestSupport.waitUntil { ScreenSteps.shows(activity, "Summer plans") })
        // Going back returns to the profile, so the next section's label can be clicked there.
        activity.onBackPressed()
        EditorSteps.click(activity, "Gallery")
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is gallery.ImageFragment })
        activity.onBackPressed()
        EditorSteps.click(activity, "Challenges")
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is challenges.ChallengeListFragment })
        // Her challenge, not his.
        assertTrue(SdkTestSupport.waitUntil { ScreenSteps.shows(activity, "Lake Loop Challenge") })
    }

    @Test
    fun hisOwnProfileFromMyPageListsHisLists() {
        AppTestSupport.signIn(application)
        val activity = AppTestSupport.launchMain().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        EditorSteps.click(activity, "My page")
        EditorSteps.click(activity, "Show my public profile")
        // Both conditions are needed: the fragment type alone can hold before the sections have
        // been laid out.
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is UserProfileFragment && ScreenSteps.shows(activity, "Lists") })
        EditorSteps.click(activity, "Lists")
        assertTrue(SdkTestSupport.waitUntil { ScreenSteps.shows(activity, "Bike tours") })
    }
}
