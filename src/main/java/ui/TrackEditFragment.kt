package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.ui.BaseEditOoiFragment
import app.ui.TrackCropFragment
import app.viewmodel.OoiEditViewModel
import app.viewmodel.TrackEditViewModel
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.zugspitzregion.R
import pe.TextViewUtils

/**
 * The editor of one of the user's recorded tracks (its title and description) over
 * [TrackEditViewModel]; the map's edit button opens the track's crop.
 */
class TrackEditFragment : BaseEditOoiFragment<Track, Track.Builder>() {

    /**
     * Where the editor was opened from.
     */
    enum class Origin { EDIT_TRACK }

    /**
     * What the editor is opened for.
     */
    enum class Mode { EDIT_TRACK }

    private var descriptionEdit: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        previewButton?.visibility = View.GONE
        descriptionEdit = bindDescriptionEdit(root)
        return root
    }

    override fun onDetailedLoaded(detailed: Track?) {
        TextViewUtils.setTextSafely(descriptionEdit, detailed?.description)
    }

    override fun onEditGeometry() {
        val id = viewModel.detailed.value?.id ?: return
        navigator()?.showFragment(TrackCropFragment.newInstance(id), null)
    }

    override fun createViewModel(): OoiEditViewModel<Track, Track.Builder> =
        ViewModelProvider(this).get(TrackEditViewModel::class.java)

    override fun getCustomLayoutRes(): Int = R.layout.layout_edit_description

    companion object {
        @JvmStatic
        fun newInstance(ooiId: String?, origin: Origin): TrackEditFragment =
            TrackEditFragment().apply {
                arguments = Bundle().apply {
                    putString("ooi_id", ooiId)
                    putInt("module_title_id", R.string.p3_track_edit)
                    putString(ARG_ORIGIN, origin.name)
                }
            }

        @JvmStatic
        fun create(ooiId: String?, mode: Mode): TrackEditFragment =
            newInstance(ooiId, Origin.valueOf(mode.name))

        private const val ARG_ORIGIN = "origin"
    }
}
