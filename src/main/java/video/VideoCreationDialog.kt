package video

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.menu.OoiNavigator
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import dialogs.AppDialogFragment
import knowledge.KnowledgePageFragment

/**
 * Offers flight videos to a user whose membership doesn't include them: "Make video" opens the
 * page that tells how to get them.
 */
class VideoCreationDialog : AppDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.videocreation_askforvideo)
            .setPositiveButton(R.string.videocreation_make_video_text) { _, _ ->
                OoiNavigator.showKnowledgePage(parentFragment as? BaseFragment,
                    KnowledgePageFragment.Config(OoiNavigator.HelpPage.FLIGHT_3D_VIDEOS))
            }
            .setNegativeButton(R.string.videocreation_videooption_reject, null)
            .create()

    companion object {

        @JvmStatic
        fun create(): VideoCreationDialog = VideoCreationDialog()
    }
}
