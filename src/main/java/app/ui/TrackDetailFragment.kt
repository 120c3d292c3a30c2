/*
 * Shows one stored track. onCreateView binds the layout and keeps the title, stats and profile
 * views, then onResume loads the track by its id argument each time the screen resumes, so coming
 * back from another screen such as cropping loads it again. When the load finishes, show fills the
 * kept views. onDestroyView clears them, so a result arriving after the view is gone finds nulls.
 * newInstance writes the id, origin, just-recorded flag and title resource that the fragment
 * reads.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import binding.ViewBinding
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.showcase.content.verbose.views.elevationprofile.OoiElevationProfileView
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R
import formatting.OoiFormatter
import infopanel.InfoPanel

/**
 * One of the user's tracks: its title, length, recording time, climb and elevation profile, with
 * cropping its start and end. Opened from the recorder it first says that the track was saved.
 */
class TrackDetailFragment : ModuleFragment() {

    enum class Origin { TRACK_RECORDER, MY_PAGE }

    private var titleView: TextView? = null
    private var statsView: TextView? = null
    private var profileView: OoiElevationProfileView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ViewBinding.create(R.layout.fragment_track_detail, inflater, container)
        setupToolbar(binding.findView<Toolbar?>(R.id.toolbar))
        titleView = binding.findView(R.id.track_title)
        statsView = binding.findView(R.id.track_stats)
        profileView = binding.findView<OoiElevationProfileView?>(R.id.elevation_profile_view)?.apply {
            // The profile opens on its last page.
            setPageIndex(getPageCount() - 1)
            expand(false)
            // Its header would repeat the length and climb of the stats line above.
            getChildAt(0).visibility = View.GONE
        }
        // The hint shows only when newInstance got justRecorded true; with no arguments it stays
        // hidden.
        binding.findView<TextView?>(R.id.track_saved_hint)?.visibility =
            if (arguments?.getBoolean(ARG_JUST_RECORDED) == true) View.VISIBLE else View.GONE
        binding.findView<Button?>(R.id.track_crop_button)?.setOnClickListener {
            navigationDelegate.navigateTo(TrackCropFragment.newInstance(trackId()), null)
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // When load returns null nothing is loaded and the views keep what they showed.
        RepositoryManager.instance(requireContext()).tracks.load(trackId())?.async { track -> show(track) }
    }

    override fun onDestroyView() {
        titleView = null
        statsView = null
        profileView = null
        super.onDestroyView()
    }

    /**
     * A missing id throws IllegalArgumentException with this message.
     */
    private fun trackId(): String = requireNotNull(arguments?.getString(ARG_ID)) { "Must not be started without a track id" }

    private fun show(track: Track?) {
        // The load can finish after the view was destroyed; then nothing is touched.
        if (view == null) return
        // When no track is found, the title says so and the stats line is cleared, while the
        // profile is left as it was.
        if (track == null) {
            titleView?.setText(R.string.track_not_found)
            statsView?.text = null
            return
        }
        val formatter = OoiFormatter.create(requireContext())
        titleView?.text = track.title
        // The duration is multiplied by 60,000 to give milliseconds, so a duration of 1.5 becomes
        // 90,000.
        statsView?.text = getString(
            R.string.track_stats,
            formatter.distanceFormatter().formatDistance(track.length),
            InfoPanel.formatDuration((track.duration * 60_000).toLong()),
            formatter.distanceFormatter().formatAltitude(track.ascent),
            formatter.distanceFormatter().formatAltitude(track.descent)
        )
        profileView?.bindTrack(OAX(requireContext()), OAGlide.with(this), formatter, track)
    }

    companion object {
        private const val ARG_ID = "ooi_id"
        private const val ARG_ORIGIN = "origin"
        private const val ARG_JUST_RECORDED = "just_recorded"

        @JvmStatic
        fun newInstance(trackId: String, origin: Origin, justRecorded: Boolean): TrackDetailFragment =
            TrackDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ID, trackId)
                    putSerializable(ARG_ORIGIN, origin)
                    putBoolean(ARG_JUST_RECORDED, justRecorded)
                    putInt("module_title_id", R.string.track_detail_title)
                }
            }
    }
}
