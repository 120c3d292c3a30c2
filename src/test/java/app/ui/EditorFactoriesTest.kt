package app.ui

import android.app.Application
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * What the editors refuse to be opened for: a condition editor both editing a condition and
 * creating one under an item; an image comment opened for editing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorFactoriesTest {

    @Test(expected = IllegalArgumentException::class)
    fun conditionEditorEditsOrCreatesUnderAParentNeverBoth() {
        ConditionEditFragment.create("1801", "1003")
    }

    @Test(expected = IllegalArgumentException::class)
    fun imageCommentsCanNotBeEdited() {
        EditCommentFragment.create("1701", EditCommentFragment.CommentType.IMAGES, RelatedOoi.builder().id("1001").type(OoiType.TOUR).build())
    }
}
