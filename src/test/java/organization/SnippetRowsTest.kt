/*
 * Builds the adapter's rows the way a list would and checks what each snippet kind shows in them.
 * Rows are created for their view type and bound by position. A listener records every follow or
 * unfollow click as a pair of snippet id and event, in click order. User 201 is followed through
 * the repository before the rows are bound, so its row starts in the following state.
 */
package organization

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.IdObject
import com.zendelix.sdk.objects.ooi.OpenState
import com.zendelix.sdk.objects.ooi.UserStats
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import com.zendelix.sdk.objects.ooi.snippet.HutSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet
import com.zendelix.zugspitzregion.R
import fe.ListConfig
import fe.SnippetActionListener
import fe.SnippetAdapter
import formatting.OoiFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The rows of snippet lists: what each kind shows, and the follow buttons of users.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SnippetRowsTest {

    private val application: Application = RuntimeEnvironment.getApplication()
    /**
     * Filled only by the adapter's listener, so its order is the order of the clicks below.
     */
    private val actions = mutableListOf<Pair<String, ListConfig.SocialEvent>>()
    /**
     * Built once per test instance, and its listener appends to the list above.
     */
    private val adapter = SnippetAdapter(OAX(application), OAGlide.with(application), OoiFormatter.create(application)).apply {
        listener = object : SnippetActionListener {
            override fun onSnippetAction(snippet: OoiSnippet, action: ListConfig.SocialEvent) {
                actions += snippet.id to action
            }
        }
    }

    /** The row of each snippet, as the list shows it. */
    private fun rows(vararg snippets: OoiSnippet): List<View> {
        // Items must be set before view types are asked for, because the type is looked up by
        // position.
        adapter.setItems(snippets.toList())
        val parent = FrameLayout(application)
        // Each row is created for its position's view type and bound at once. The FrameLayout only
        // serves as the layout parent and never holds the rows.
        return snippets.indices.map { position ->
            adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }.itemView
        }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The cast lets the chain reach the user-only stats setter after the shared builder methods.
     * Every user reports 3 published tours.
     */
    private fun user(id: String) = (UserSnippet.builder().id(id).type(OoiType.USER).title("User $id") as UserSnippet.Builder)
        .stats(UserStats.builder().publishedToursCount(3).build()).build()

    @Test
    fun rowsShowWhatTheirKindHasAndUsersCanBeFollowedFromThem() {
        val followed = user("201")
        // The sync completes the follow before the rows are bound, so the row for 201 is built as
        // followed.
        RepositoryManager.instance(application).socialFollowing.follow(followed).sync()
        val hut = (HutSnippet.builder().id("1301").type(OoiType.HUT).title("Reintal Valley Hut")
            .point(ApiLocation(47.4, 11.0, 1369.0)) as HutSnippet.Builder).bedCount(12).openState(OpenState.CLOSED).build()
        val list = (BasketSnippet.Builder().id("1901").type(OoiType.BASKET).title("Summer plans") as BasketSnippet.Builder)
            .items(listOf(IdObject("1001"), IdObject("1003"))).build()

        // The destructured names follow the order the snippets are passed in.
        val (notFollowedRow, followedRow, hutRow, listRow) = rows(user("203"), followed, hut, list)

        assertEquals("User 203", notFollowedRow.text(R.id.snippet_title))
        assertEquals("3 tours", notFollowedRow.text(R.id.text_stats))
        assertEquals("Follow", notFollowedRow.text(R.id.follow_button))
        // The click only reports to the listener, which the recorded actions show.
        notFollowedRow.findViewById<View>(R.id.follow_button).performClick()
        assertEquals(View.VISIBLE, followedRow.findViewById<View>(R.id.following_button).visibility)
        // The follow button is made invisible rather than gone on a followed row, so it still
        // takes its space.
        assertEquals(View.INVISIBLE, followedRow.findViewById<View>(R.id.follow_button).visibility)
        followedRow.findViewById<View>(R.id.following_button).performClick()
        // One click on each row gives a follow for 203 and an unfollow for 201, in that order.
        assertEquals(listOf("203" to ListConfig.SocialEvent.SOCIAL_FOLLOW, "201" to ListConfig.SocialEvent.SOCIAL_UNFOLLOW), actions)

        assertEquals("12 beds", hutRow.text(R.id.text_bed_count))
        // The altitude 1369.0 from the location is shown rounded, with a thousands separator and
        // the unit text.
        assertEquals("1,369 m above sea level", hutRow.text(R.id.text_altitude))
        // A closed hut shows its closed label.
        assertEquals(true, hutRow.shown(R.id.text_closed_label))

        assertEquals("2", listRow.text(R.id.snippet_count))
        // The list's two entries show as the bare count, while the content description spells out
        // the unit.
        assertEquals("2 entries", listRow.findViewById<View>(R.id.snippet_count).contentDescription)
    }
}
