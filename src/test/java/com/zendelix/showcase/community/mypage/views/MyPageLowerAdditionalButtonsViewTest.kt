/*
 * Binds a MyPageLowerAdditionalButtonsView directly, without an activity, and checks the rows it
 * shows for a signed-in user, after sign-out, and when the same user is bound again. The shown
 * texts are compared as a whole list with those present before any bind. A row added twice, or one
 * left behind, therefore breaks the equality.
 */
package com.zendelix.showcase.community.mypage.views

import android.app.Application
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.AppTestSupport
import formatting.OoiFormatter
import navigation.MyPageListener
import navigation.PageDestination
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * My Page's community and account rows: added once for a user, taken off exactly on sign-out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyPageLowerAdditionalButtonsViewTest {

    private val application: Application = RuntimeEnvironment.getApplication()
    /**
     * One fixed sync status is passed to every bind, so only the user changes between binds.
     */
    private val status = SyncStatus(false, emptyList(), null, null, emptyMap())

    @Test
    fun rowsAddedOnceForAUserAndTakenOffExactlyOnSignOut() {
        val view = MyPageLowerAdditionalButtonsView(application, null)
        // Blank texts are dropped so that empty labels don't count as rows.
        fun shown() = AppTestSupport.texts(view).filter { it.isNotBlank() }
        val before = shown()
        val opened = mutableListOf<PageDestination>()
        view.setListener(object : MyPageListener {
            override fun onDestinationSelected(destination: PageDestination) {
                opened += destination
            }
        })
        val user = User.builder().id("201").type(OoiType.USER).title("Max Huber").build()
        fun bind(user: User?) = view.bind(OAX(application), OAGlide.with(application), OoiFormatter.create(application), user, status)
        val rows = listOf("Community", "Contributions", "Groups", "Joint trips", "My account", "My payments", "Options", "PRO benefits")

        bind(user)
        // The predicate never holds, so this simply lets up to 2000 ms pass for the rows to be
        // added.
        SdkTestSupport.waitUntil(2000) { false }
        assertEquals(before + rows, shown())
        // The profile comes again (every sync): no row twice.
        bind(user)
        SdkTestSupport.waitUntil(2000) { false }
        assertEquals(before + rows, shown())

        // If each row is one child in the listed order, counting back from PRO benefits at
        // childCount - 1 puts Joint trips at childCount - 5; its click must report
        // OPEN_TEAM_ACTIVITIES.
        view.getChildAt(view.childCount - 5).performClick()
        assertEquals(listOf(PageDestination.OPEN_TEAM_ACTIVITIES), opened)

        bind(null)
        // No wait after bind(null): the rows must be gone at once.
        assertEquals(before, shown())
        // Signed in again, the rows come back once.
        bind(user)
        SdkTestSupport.waitUntil(2000) { false }
        assertEquals(before + rows, shown())
    }
}
