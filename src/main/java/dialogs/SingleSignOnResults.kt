/*
 * Builds a waypoint editor entirely in code from the arguments that newInstance stores: two text
 * fields and an icon spinner stacked in a padded vertical layout. The icon choices arrive
 * asynchronously from WaypointIconsViewModel. Each delivery refills the spinner and preselects the
 * icon named in the arguments. Save and Delete look up the DialogListener at the moment of the
 * click and hand it the entered values. Delete is offered only for a segment that already has an
 * id and was marked deletable.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.WaypointIconsViewModel
import com.zendelix.sdk.objects.ooi.WaypointIcon
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R

/**
 * Edits the waypoint of a segment of the track being recorded: title, description and icon. A
 * waypoint that exists can also be deleted. The answer goes to the nearest [DialogListener].
 */
class SingleSignOnResults : AppDialogFragment() {

    enum class Mode { TRACKRECORDER }

    interface DialogListener {
        fun onSegmentUpdated(
            segmentOptionsFragment: SingleSignOnResults,
            segmentId: String?,
            title: String,
            icon: WaypointIcon,
            description: String?,
        )

        fun onSegmentDeleteRequested(segmentOptionsFragment: SingleSignOnResults, segmentId: String)
    }

    /**
     * Stays empty until the view model delivers. Save indexes into this list, so saving before the
     * icons load falls back to an icon built from the stored name.
     */
    private var icons: List<WaypointIcon> = emptyList()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val context = requireContext()
        val segmentId = args.getString(KEY_SEGMENT_ID)
        val titleEdit = EditText(context).apply {
            id = R.id.waypoint_title
            setHint(R.string.waypoint_title_hint)
            setText(args.getString(KEY_TITLE))
        }
        val descriptionEdit = EditText(context).apply {
            id = R.id.waypoint_description
            setHint(R.string.waypoint_description_hint)
            setText(args.getString(KEY_DESCRIPTION))
        }
        val iconSpinner = Spinner(context).apply { id = R.id.waypoint_icon }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 16, 48, 0)
            addView(titleEdit)
            addView(descriptionEdit)
            addView(iconSpinner)
        }
        // Each delivery replaces the adapter and reapplies the selection from the arguments, so an
        // icon picked before a later delivery is reset. A null list is treated as empty. An icon
        // with no title is labelled by its name.
        ViewModelProvider(this).get(WaypointIconsViewModel::class.java).getWaypointIcons().observe(this) { loaded ->
            icons = loaded.orEmpty()
            iconSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, icons.map { it.title ?: it.name })
            // indexOfFirst gives -1 when the stored name is null or matches no icon; the spinner
            // then keeps its default position.
            val selected = icons.indexOfFirst { it.name == args.getString(KEY_ICON_NAME) }
            if (selected >= 0) iconSpinner.setSelection(selected)
        }
        // The positive button reads the spinner position. getOrNull turns an invalid position (-1
        // before the icons load) or a position outside the list into the fallback icon, named by
        // the argument or DEFAULT_ICON. A blank description is sent as null, but the title is sent
        // as typed, even when empty.
        val builder = AlertDialog.Builder(context)
            .setTitle(if (segmentId == null) R.string.waypoint_create else R.string.waypoint_edit)
            .setView(layout)
            .setPositiveButton(R.string.save) { _, _ ->
                val icon = icons.getOrNull(iconSpinner.selectedItemPosition)
                    ?: WaypointIcon.builder().name(args.getString(KEY_ICON_NAME) ?: DEFAULT_ICON).build()
                listener()?.onSegmentUpdated(
                    this, segmentId, titleEdit.text.toString(), icon,
                    descriptionEdit.text.toString().takeIf { it.isNotBlank() })
            }
            .setNegativeButton(R.string.cancel, null)
        // Without a segment id there is nothing to delete, so the neutral button is added only
        // when both conditions hold.
        if (segmentId != null && args.getBoolean(KEY_DELETABLE)) {
            builder.setNeutralButton(R.string.delete) { _, _ -> listener()?.onSegmentDeleteRequested(this, segmentId) }
        }
        return builder.create()
    }

    /**
     * Resolved on every click rather than cached; when it finds nothing, the buttons only close
     * the dialog.
     */
    private fun listener(): DialogListener? = BaseFragment.findListener(this, DialogListener::class.java)

    companion object {
        private const val KEY_MODE = "mode"
        private const val KEY_SEGMENT_ID = "segment_id"
        private const val KEY_TITLE = "title"
        private const val KEY_DESCRIPTION = "description"
        private const val KEY_ICON_NAME = "icon_name"
        private const val KEY_DELETABLE = "deletable"
        private const val DEFAULT_ICON = "waypoint"

        /**
         * A dialog for the waypoint of [segmentId] (the current segment when null) with the values
         * it has; [deletable] offers to delete it.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            mode: Mode, segmentId: String?, title: String?, description: String?, iconName: String?,
            deletable: Boolean = true
        ): SingleSignOnResults = SingleSignOnResults().apply {
            // Null strings are stored as null and read back as null, which is how onCreateDialog
            // tells "create" (no segment id) from "edit".
            arguments = Bundle().apply {
                putSerializable(KEY_MODE, mode)
                putString(KEY_SEGMENT_ID, segmentId)
                putString(KEY_TITLE, title)
                putString(KEY_DESCRIPTION, description)
                putString(KEY_ICON_NAME, iconName)
                putBoolean(KEY_DELETABLE, deletable)
            }
        }
    }
}
