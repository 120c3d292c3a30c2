/*
 * Opens an item's reviews page through Contributions.open and edits reviews in
 * EditCommentFragment, then checks what was saved and what the page shows. In the first test, a
 * long press on the user's own review row opens it as a REVIEW for 1701. Changing the stars is
 * then expected to save an assessment of 4.0, close the editor and update the page's rating. In
 * the second test, a new review's editor opens the way the page's Rate opens it, is saved, and
 * must be closed two seconds later.
 */
package app.ui

import android.view.View
import android.widget.EditText
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Max's review on an item's reviews page: its row opens it in the comment editor, and the stars he
 * gives there are held by the stand-in and shown as his rating on the page; a new review's editor
 * closes on Save.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class ReviewEditingTest : AppTest() {

    @Test
    fun hisReviewsRowOpensItAndItsNewStarsAreHeldAndShown() {
        val (activity, page) = Contributions.open("1701")
        assertTrue(SdkTestSupport.waitUntil { Contributions.stars(page).isShown && Contributions.stars(page).rating == 5.0 })
        assertTrue(SdkTestSupport.waitUntil { ScreenSteps.viewWithText(page.requireView(), "Lovely morning walk") != null })
        var row: View = ScreenSteps.viewWithText(page.requireView(), "Lovely morning walk")!!
        // It walks up from the text view to the first long-clickable ancestor, which is the row
        // itself.
        while (!row.isLongClickable) row = row.parent as View
        row.performLongClick()

        val editor = Contributions.editor(activity)
        assertEquals(EditCommentFragment.CommentType.REVIEW, editor.requireArguments().getSerializable("type"))
        assertEquals("1701", editor.requireArguments().getString("ooi_id"))
        assertTrue(SdkTestSupport.waitUntil { EditorSteps.find(activity, "button_left") != null })
        // The condition is never true, so this simply lets two seconds pass, giving the stored
        // text time to reach the field.
        SdkTestSupport.waitUntil(2000) { false }
        // His review opens with his text.
        assertEquals("Went early, the lake was like glass. The path is fine with a buggy.", (EditorSteps.find(activity, "edit_text_comment") as EditText).text.toString())
        // Index 3 is the fourth star, which takes the rating from 5.0 to the 4.0 checked below.
        Contributions.stars(editor).getChildAt(3).performClick()
        EditorSteps.click(activity, "button_left")

        // This polls the saved comment's assessment field for item 1701 until it reads 4.0.
        assertTrue(SdkTestSupport.waitUntil { Contributions.savedComment("1701", "assessment")?.asDouble() == 4.0 })
        assertTrue(SdkTestSupport.waitUntil { !Contributions.editorOpen(activity) && Contributions.stars(page).rating == 4.0 })
    }

    @Test
    fun aNewReviewsEditorClosesOnSave() {
        val (activity, page) = Contributions.open("1702")
        // What the page's Rate opens for an item he hasn't rated.
        page.navigationDelegate.navigateTo(EditCommentFragment.create(null, EditCommentFragment.CommentType.REVIEW,
            RelatedOoi.builder().id("1003").type(OoiType.TOUR).build()), null)
        val editor = Contributions.editor(activity)
        // Index 2 is the third child of the star bar.
        Contributions.stars(editor).getChildAt(2).performClick()
        (EditorSteps.find(activity, "edit_text_comment") as EditText).setText("Long but grand, start at dawn")
        EditorSteps.click(activity, "button_left")

        assertTrue(SdkTestSupport.waitUntil { Contributions.savedComment("Long but grand, start at dawn") != null })
        // Once the comment is saved, two seconds pass before checking that the editor has closed.
        SdkTestSupport.waitUntil(2000) { false }
        assertFalse(Contributions.editorOpen(activity))
    }
}
