package app.image

import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.ImagesRepositoryQuery
import com.zendelix.showcase.framework.BaseFragment
import dialogs.AppDialogFragment

/**
 * Asks where a new image comes from: the camera (when the device has one), the gallery, or (when
 * asked for) the user's own images on the device, of which several can be chosen. The
 * [ImageSourceListener] among the hosts gets the choice.
 */
class ImageSourceDialogFragment : AppDialogFragment() {

    interface ImageSourceListener {
        fun onPickImageFromGallery(fragment: ImageSourceDialogFragment)

        fun onImageIdsSelected(fragment: ImageSourceDialogFragment, ids: List<String>)

        fun onCameraClicked(fragment: ImageSourceDialogFragment)
    }

    private val listener get() = BaseFragment.findListener(this, ImageSourceListener::class.java)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val options = mutableListOf<Pair<String, () -> Unit>>()
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            options += getString(R.string.image_source_camera) to { listener?.onCameraClicked(this) }
        }
        options += getString(R.string.image_source_gallery) to { listener?.onPickImageFromGallery(this) }
        if (requireArguments().getBoolean(KEY_SHOW_OWN_IMAGES)) {
            options += getString(R.string.image_source_own_images) to { showOwnImages() }
        }
        return AlertDialog.Builder(context)
            .setTitle(R.string.add_image)
            .setItems(options.map { it.first }.toTypedArray()) { _, which -> options[which].second() }
            .create()
    }

    /**
     * The user's images on the device, to choose one or more from.
     */
    private fun showOwnImages() {
        val context = requireContext()
        // Taken now: once this dialog is dismissed it has no host to look the listener up in.
        val listener = listener
        RepositoryManager.instance(context).loadOois(ImagesRepositoryQuery.builder().build()).async { images ->
            val ids = images.orEmpty().mapNotNull { it.id }
            val titles = images.orEmpty().filter { it.id != null }.map { it.title ?: it.id!! }
            val checked = BooleanArray(ids.size)
            AlertDialog.Builder(context)
                .setTitle(R.string.image_source_own_images)
                .setMultiChoiceItems(titles.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
                .setPositiveButton(R.string.ok) { _, _ ->
                    listener?.onImageIdsSelected(this, ids.filterIndexed { index, _ -> checked[index] })
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    companion object {
        private const val KEY_SHOW_OWN_IMAGES = "show_own_images"

        @JvmStatic
        fun newInstance(showOwnImages: Boolean): ImageSourceDialogFragment =
            ImageSourceDialogFragment().apply {
                arguments = Bundle().apply { putBoolean(KEY_SHOW_OWN_IMAGES, showOwnImages) }
            }
    }
}
