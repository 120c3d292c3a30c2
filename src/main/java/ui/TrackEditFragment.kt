package ui

import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.zugspitzregion.R

/**
 * The form for one of the user's recorded tracks: its title and description.
 */
class TrackEditFragment : TitleTextEditFragment<Track>() {

    /**
     * Where the editor was opened from.
     */
    enum class Origin { EDIT_TRACK }

    /**
     * What the editor is opened for.
     */
    enum class Mode { EDIT_TRACK }

    override fun repository(manager: RepositoryManager): Repository<Track> = manager.tracks

    override fun newItem(title: String, description: String): Track =
        Track.builder().type(OoiType.TRACK).title(title).description(description).build()

    override fun changedItem(item: Track, title: String, description: String): Track =
        item.newBuilder().title(title).description(description).build()

    companion object {
        @JvmStatic
        fun newInstance(ooiId: String?, origin: Origin): TrackEditFragment =
            TrackEditFragment().apply {
                arguments = TitleTextEditFragment.formArguments(ooiId, R.string.p3_track_edit).apply { putString(ARG_ORIGIN, origin.name) }
            }

        @JvmStatic
        fun create(ooiId: String?, mode: Mode): TrackEditFragment =
            newInstance(ooiId, Origin.valueOf(mode.name))

        private const val ARG_ORIGIN = "origin"
    }
}
