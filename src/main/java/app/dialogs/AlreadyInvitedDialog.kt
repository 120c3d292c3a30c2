package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.os.bundleOf
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import dialogs.AppDialogFragment

/**
 * Picks users to invite among those the signed-in user follows. Users already invited are shown
 * with the given note and can't be picked. "Invite" hands the picked ids to the fragment manager
 * that shows this dialog, under "user_picker_fragment_selected_user_ids" ("selected_user_ids").
 */
class AlreadyInvitedDialog : AppDialogFragment() {

    private var oax: OAX? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val invited = arguments?.getStringArrayList(ARG_INVITED_IDS).orEmpty()
        val note = arguments?.getInt(ARG_NOTE_RES)?.takeIf { it != 0 }?.let { getString(it) }
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val boxes = mutableMapOf<String, CheckBox>()

        val followed = RepositoryManager.instance(context).socialFollowing.ids().toList()
        val oax = OAX(context).also { this.oax = it }
        oax.contents().loadOoiSnippets(followed).async { users ->
            if (view == null) return@async
            users.orEmpty().forEach { user ->
                val alreadyInvited = user.id in invited
                val box = CheckBox(context).apply {
                    text = if (alreadyInvited && note != null) "${user.title} · $note" else user.title
                    isEnabled = !alreadyInvited
                    isChecked = alreadyInvited
                }
                if (!alreadyInvited) boxes[user.id] = box
                rows.addView(box)
            }
        }

        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(ScrollView(context).apply { addView(rows) })
        root.addView(Button(context).apply {
            setText(com.zendelix.navigation.R.string.invite)
            setOnClickListener {
                val selected = boxes.filterValues { it.isChecked }.keys.toTypedArray()
                parentFragmentManager.setFragmentResult(
                    "user_picker_fragment_selected_user_ids",
                    bundleOf("selected_user_ids" to selected)
                )
                dismiss()
            }
        })
        return root
    }

    override fun onDestroyView() {
        oax?.cancel()
        oax = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_INVITED_IDS = "invited_ids"
        private const val ARG_NOTE_RES = "note_res"

        @JvmStatic
        fun newInstance(alreadyInvitedIds: List<String>, noteResId: Int): AlreadyInvitedDialog =
            AlreadyInvitedDialog().apply {
                arguments = Bundle().apply {
                    putStringArrayList(ARG_INVITED_IDS, ArrayList(alreadyInvitedIds))
                    putInt(ARG_NOTE_RES, noteResId)
                }
            }
    }
}
