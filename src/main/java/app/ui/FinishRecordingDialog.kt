package app.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import com.zendelix.datacollector.DataCollectorBundle
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import dialogs.AppDialogFragment
import formatting.OoiFormatter
import infopanel.InfoPanel

/**
 * Asks whether a paused recording is finished (saved) or resumed, showing its distance and
 * recording time. The answer goes to the nearest [DataCollectorListener] above the dialog.
 */
class FinishRecordingDialog : AppDialogFragment() {

    /**
     * Gets the live figures of a recording and the answer of this dialog.
     */
    interface DataCollectorListener {
        fun onDataUpdated(dataCollectorBundle: DataCollectorBundle)

        /** The user finished the recording. */
        fun onSessionStopped()

        /** The user goes on recording. */
        fun onSessionResumed()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val distance = OoiFormatter.create(requireContext()).distanceFormatter().formatDistance(args.getDouble(KEY_DISTANCE))
        val duration = InfoPanel.formatDuration((args.getDouble(KEY_DURATION) * 60_000).toLong())
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(KEY_TITLE) ?: getString(R.string.finish_tracking_title))
            .setMessage(getString(R.string.finish_tracking_summary, distance, duration))
            .setPositiveButton(R.string.finish) { _, _ ->
                // Closed before the recorder gives way to the saved track, so it doesn't come back with the recorder.
                close()
                listener()?.onSessionStopped()
            }
            .setNegativeButton(R.string.finish_tracking_btn_resume) { _, _ -> listener()?.onSessionResumed() }
            .create()
    }

    private fun listener(): DataCollectorListener? = BaseFragment.findListener(this, DataCollectorListener::class.java)

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_DISTANCE = "distance"
        private const val KEY_DURATION = "duration"

        @JvmStatic
        fun newInstance(context: Context, track: Track?): FinishRecordingDialog = FinishRecordingDialog().apply {
            arguments = bundleOf(
                KEY_TITLE to (track?.title ?: context.getString(R.string.finish_tracking_title)),
                KEY_DISTANCE to (track?.length ?: 0.0),
                KEY_DURATION to (track?.duration ?: 0.0)
            )
        }
    }
}
