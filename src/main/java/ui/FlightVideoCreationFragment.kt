/*
 * Builds the flight video order form in code and wires each control to PublishViewModel. The
 * item's details set the toolbar subtitle and decide whether Publish shows. The audio list fills
 * the music radio group, which is rechecked from the view model's music selection whenever either
 * of them changes. Make video sets the ordering flag and sends the request. The next update of the
 * video creations while that flag is set then decides between an error toast and success, which
 * posts a fragment result to the parent manager and pops this screen.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import app.ui.FlightVideoSettings
import app.viewmodel.PublishViewModel
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R
import ec.DimensionUtils

/**
 * Orders a flight video of a tour or track over [PublishViewModel]: the item's title, Publish for
 * a private one, the music from the server's flight-video audios, the one-minute and YouTube
 * switches (kept in [FlightVideoSettings]) and "Make video". Once the server has taken the order,
 * the item's page is told (its "show_dialog_3d_flight_generated" result) and this screen closes.
 */
class FlightVideoCreationFragment : ModuleFragment() {

    private val viewModel: PublishViewModel by viewModels()

    /** Whether an order was sent and its answer is awaited. */
    private var ordering = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // The id argument is required, because the !! below throws when it is missing. The type is
        // null when it is absent or of another class.
        val arguments = requireArguments()
        @Suppress("DEPRECATION")
        val details = viewModel.getOoiDetails(arguments.getString(ARG_ID)!!, arguments.getSerializable(ARG_TYPE) as? OoiType)
        val toolbar = Toolbar(context)
        val publish = Button(context).apply {
            setText(R.string.publish)
            visibility = View.GONE
            // Disabled on tap so that a second tap cannot publish twice. Only an ERROR state
            // enables it again.
            setOnClickListener { isEnabled = false; viewModel.publish() }
        }
        val musicLabel = TextView(context).apply { setText(R.string.flight_video_music) }
        val music = RadioGroup(context)
        val oneMinute = Switch(context).apply {
            setText(R.string.flight_video_one_minute)
            isChecked = FlightVideoSettings.isOneMinuteVideoEnabled(context)
            // Starts from the stored setting, and each toggle goes to the view model at once
            // rather than waiting for Make video.
            setOnCheckedChangeListener { _, checked -> viewModel.setOneMinuteVideo(checked) }
        }
        // On, the video goes to YouTube; off, it is offered as a direct download.
        val youtube = Switch(context).apply {
            setText(R.string.flight_video_youtube)
            isChecked = FlightVideoSettings.isUploadToYoutube(context)
            setOnCheckedChangeListener { _, checked -> viewModel.setDirectDownload(checked) }
        }
        val make = Button(context).apply { setText(R.string.videocreation_make_video_text) }
        make.setOnClickListener {
            // Nothing happens until the details have loaded.
            val detailed = details.value ?: return@setOnClickListener
            make.isEnabled = false
            // Set before the request so that the video-creations observer treats the next update
            // as this order's answer. Updates that arrive while the flag is false are ignored.
            ordering = true
            // The music name is the second value of the selection pair, null for random music. The
            // YouTube flag and its negation are both sent, so exactly one of them is true.
            viewModel.requestFlightVideo(detailed.id, detailed.type.rawValue, viewModel.getMusicSelection().value?.second,
                oneMinute.isChecked, youtube.isChecked, !youtube.isChecked)
        }

        details.observe(viewLifecycleOwner) { detailed ->
            toolbar.subtitle = detailed?.title
            // Publish shows only for a track or tour whose workflow is not PUBLISHED. A missing
            // meta counts as not published, and any other type hides the button.
            val private = (detailed is Track || detailed is Tour) && detailed.meta?.workflow != Meta.WorkflowState.PUBLISHED
            publish.visibility = if (private) View.VISIBLE else View.GONE
        }
        // A null state returns before clearing. A handled state is cleared afterwards so that it
        // is not handled a second time.
        viewModel.getPublishState().observe(viewLifecycleOwner) { state ->
            when (state ?: return@observe) {
                PublishViewModel.PublishState.SUCCESS -> publish.visibility = View.GONE
                PublishViewModel.PublishState.ERROR -> {
                    publish.isEnabled = true
                    Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                }
            }
            viewModel.clearPublishState()
        }
        viewModel.getFlightVideoAudios().observe(viewLifecycleOwner) { audios ->
            music.removeAllViews()
            music.addView(musicButton(getString(R.string.flight_video_music_random), null))
            audios.orEmpty().forEach { music.addView(musicButton(it.title ?: it.name, it.name)) }
            checkMusic(music)
        }
        // Also rechecks when the selection changes, because the selection and the audio list may
        // arrive in either order.
        viewModel.getMusicSelection().observe(viewLifecycleOwner) { checkMusic(music) }
        viewModel.getVideoCreations().observe(viewLifecycleOwner) { orders ->
            if (!ordering) return@observe
            ordering = false
            // A null or empty list after an order counts as failure, and the button is enabled
            // again for another try.
            if (orders.isNullOrEmpty()) {
                make.isEnabled = true
                Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                return@observe
            }
            viewModel.clearVideos()
            // The result carries the resource ids of the dialog's title and message, not their
            // texts.
            parentFragmentManager.setFragmentResult("show_dialog_3d_flight_generated", bundleOf(
                "dialog_title" to R.string.flight_video_ordered_title,
                "dialog_message" to R.string.flight_video_ordered_text))
            // When navigator() is null, the screen stays open after a successful order.
            navigator()?.popBackStack()
        }

        val padding = DimensionUtils.dpToPx(context, 16f)
        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            listOf(publish, musicLabel, music, oneMinute, youtube, make).forEach { addView(it) }
        }
        setupToolbar(toolbar)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            addView(toolbar)
            addView(ScrollView(context).apply { addView(form) })
        }.also { setupRootView(it) }
    }

    /** A music choice; [name] null is the server's random music. */
    private fun musicButton(text: String?, name: String?) = RadioButton(requireContext()).apply {
        // A generated id is needed because RadioGroup.check works by view id. The tag holds the
        // music name for checkMusic to match.
        id = View.generateViewId()
        this.text = text
        tag = name
        // Saves an empty label when the text is null.
        setOnClickListener { viewModel.saveMusic(text.orEmpty(), name) }
    }

    /** Checks the chosen music, or the random one when the chosen music is none of the server's. */
    private fun checkMusic(music: RadioGroup) {
        // Example: with the selection name "alpine" and buttons for random (tag null) and alpine,
        // the alpine button is checked. A name that no button carries falls back to the first
        // button, and an empty group checks nothing.
        val name = viewModel.getMusicSelection().value?.second
        val buttons = (0 until music.childCount).map { music.getChildAt(it) }
        (buttons.firstOrNull { it.tag == name } ?: buttons.firstOrNull())?.let { music.check(it.id) }
    }

    companion object {
        private const val ARG_ID = "ooi_id"
        private const val ARG_TYPE = "ooi_type"

        @JvmStatic
        fun newInstance(id: String, type: OoiType?): FlightVideoCreationFragment = FlightVideoCreationFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ID, id)
                // The type is stored as Serializable and read back with a safe cast, so a null
                // type comes back as null.
                putSerializable(ARG_TYPE, type)
                putInt("module_title_id", R.string.p3_ooi_menu_flight_video_creation)
            }
        }
    }
}
