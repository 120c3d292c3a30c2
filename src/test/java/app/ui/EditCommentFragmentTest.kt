/*
 * Opens an item's contributions page through a comment's deep link, after a community sync. It
 * then opens a question editor for a tour, types the question and saves it. The saved comment is
 * read back over HTTP through StandIn to check its reference and label. Contributions holds the
 * shared steps: all flattens the fragment tree, open and editor wait for resumed fragments, and
 * savedComment looks comments up by text or by id.
 */
package app.ui

import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fasterxml.jackson.databind.JsonNode
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import com.zendelix.showcase.framework.views.RatingView
import com.zendelix.zugspitzregion.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The comment editor as Max reaches it from an item's questions (a question's link opens its
 * item there): a question asked is held by the stand-in, about the item and labelled a question.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class EditCommentFragmentTest : AppTest() {

    @Test
    fun aQuestionAskedOnATourIsHeldByTheStandInAndListed() {
        // The contributions page for comment 1702 comes back resumed, and its navigation delegate
        // is used to open the editor.
        val (activity, page) = Contributions.open("1702")
        // What the page's add button opens for a signed-in user.
        page.navigationDelegate.navigateTo(EditCommentFragment.create(null, EditCommentFragment.CommentType.QUESTION,
            RelatedOoi.builder().id("1003").type(OoiType.TOUR).build()), null)
        // Only waits until a resumed editor is in the fragment tree; the returned fragment is not
        // needed here.
        Contributions.editor(activity)
        (EditorSteps.find(activity, "edit_text_comment") as EditText).setText("Is the hut open in June?")
        EditorSteps.click(activity, "button_left")

        var saved: JsonNode? = null
        // Each poll fetches all of the user's comments again until one carries the typed text.
        assertTrue(SdkTestSupport.waitUntil { saved = Contributions.savedComment("Is the hut open in June?"); saved != null })
        // The reference is the tour 1003 given in RelatedOoi, not the item that the page was
        // opened for.
        assertEquals("1003", saved!!.path("reference").path("id").asText())
        // The QUESTION comment type is checked as the first entry of the saved labels.
        assertEquals("question", saved!!.path("labels").path(0).asText())
        // No resumed editor left anywhere in the tree means it closed after saving.
        assertTrue(SdkTestSupport.waitUntil { !Contributions.editorOpen(activity) })
    }
}

/** An item's contributions page opened the way a comment's link opens it, and its editor. */
internal object Contributions {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /**
     * Depth first, each fragment is followed by the fragments of its own child manager. For
     * example, A holding child B gives [A, B]. An empty manager gives an empty list.
     */
    fun all(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /** Signed in as Max with his content on the device, the item of comment [commentId] open on its contributions. */
    fun open(commentId: String): Pair<MainActivity, OoiContributionsFragment> {
        AppTestSupport.signIn(application)
        RepositoryManager.instance(application).requestCommunitySync()
        // The sync runs asynchronously, so the method waits until an assessment for item 1001 has
        // arrived before launching.
        assertTrue(SdkTestSupport.waitUntil { RepositoryManager.instance(application).comments.getAssessmentFor("1001") != null })
        val controller = AppTestSupport.launchMain()
        var page: OoiContributionsFragment? = null
        ScreenSteps.open(controller, "zugspitzregion://ooi/$commentId") {
            // Only a resumed contributions fragment counts, so one that is still starting or is
            // paused behind another is skipped.
            page = all(it.supportFragmentManager).filterIsInstance<OoiContributionsFragment>().firstOrNull { f -> f.isResumed }
            page != null
        }
        // page is non-null here because open only returns once the check has found it.
        return controller.get() to page!!
    }

    fun editor(activity: MainActivity): EditCommentFragment {
        // On failure, the message lists the current fragment and every text on screen.
        assertTrue("${activity.getCurrentFragment()} ${EditorSteps.texts(activity)}",
            SdkTestSupport.waitUntil { all(activity.supportFragmentManager).any { it is EditCommentFragment && it.isResumed } })
        // Searched again after the wait, since waitUntil only reports whether the condition held.
        return all(activity.supportFragmentManager).first { it is EditCommentFragment && it.isResumed } as EditCommentFragment
    }

    fun editorOpen(activity: MainActivity) = all(activity.supportFragmentManager).any { it is EditCommentFragment && it.isResumed }

    /**
     * requireView throws if the fragment has no view yet.
     */
    fun stars(fragment: Fragment): RatingView = fragment.requireView().findViewById(R.id.rating_view)

    fun savedComment(text: String): JsonNode? =
        StandIn.maxs("comment").firstOrNull { it.path("texts").path("long").asText() == text }

    /**
     * Returns null when no comment has this id. When the comment exists but lacks the field, path
     * gives a missing node instead.
     */
    fun savedComment(id: String, field: String): JsonNode? = StandIn.maxs("comment").firstOrNull { it.path("id").asText() == id }?.path(field)
}
