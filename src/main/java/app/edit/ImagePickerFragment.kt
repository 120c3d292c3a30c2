/*
 * Runs a picker with no view of its own that guides the user from choosing an image source to a
 * finished Image. On first creation it waits for the camera-permission result, then shows a source
 * chooser or goes straight to the gallery. Existing images are loaded by id through the view
 * model. Gallery picks are copied to app storage and confirmed in a CopyFileDialogFragment, and
 * camera shots are written to imageUri. The listener may take a raw URI itself; otherwise the view
 * model builds the Image, and its LiveData observers deliver the result and dismiss the picker.
 * imageUri is kept in saved state so a camera result that arrives after recreation still finds its
 * target.
 */
package app.edit

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.location.Location

import androidx.lifecycle.ViewModelProvider

import app.image.ImageFileHelper
import app.image.ImageSourceDialogFragment

import app.permission.CameraPermissionHelper

import com.zendelix.navigation.R
import com.zendelix.showcase.UriIntentFactory
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.sdk.objects.ooi.verbose.Image

import app.deeplink.CopyFileDialogFragment
import app.menu.OoiNavigator
import app.viewmodel.ImageUploadViewModel

import app.location.LastLocationHelper

import errors.FragmentErrorUtils

import dialogs.AlertDialogFragment
import dialogs.AppDialogFragment

class ImagePickerFragment :
    AppDialogFragment(),
    ImageSourceDialogFragment.ImageSourceListener,
    AppDialogFragment.DismissListener,
    AlertDialogFragment.DialogClickListener,
    CopyFileDialogFragment.CopyFileListener {

    /**
     * Result channel to the host; the picker dismisses itself once a result has been handed over.
     */
    interface Callbacks {
        fun onImagesSelected(fragment: ImagePickerFragment, images: List<Image>)

        /**
         * If the image could be handled by the caller, this will return true,
         * and the ImagePicker will dismiss the dialog.
         */
        fun handleImageUri(fragment: ImagePickerFragment, uri: Uri, location: Location?): Boolean
    }

    @Suppress("unused")
    @BaseFragment.Injected
    var listener: Callbacks? = null

    /**
     * Scoped to this fragment, so its LiveData lasts as long as the picker does.
     */
    private lateinit var viewModel: ImageUploadViewModel
    /**
     * Target of the most recent camera capture. It is set in launchCamera, restored in onCreate
     * and read when the camera result comes back.
     */
    private var imageUri: Uri? = null

    /**
     * No layout is returned; the fragment only hosts child dialogs and receives activity results.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(ImageUploadViewModel::class.java)

        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getString("image_uri")?.let { Uri.parse(it) }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The flow starts only on first creation, so recreating the fragment does not start it
        // again.
        if (savedInstanceState == null) {
            FragmentErrorUtils.onCameraPermissionResult(this) {
                // Only an explicit false dismisses; true or null goes on to choosing a source.
                if (it == false) {
                    OoiNavigator.dismissDialog(this, tag = ADD_IMAGE_DIALOG_TAG)
                } else {
                    // Defaults to true whether the key or the whole arguments bundle is missing.
                    val showOwnImages = arguments?.getBoolean("show_own_images", true) ?: true
                    val hasCamera = context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

                    // The chooser appears if own images are offered or any camera exists. A null
                    // hasCamera, with no context, counts as no camera.
                    if (showOwnImages || hasCamera == true) {
                        showDialog(
                            ImageSourceDialogFragment.newInstance(showOwnImages),
                            ADD_IMAGE_DIALOG_TAG
                        )
                    } else {
                        // Only "select from gallery"
                        pickImage()
                    }
                }
            }
        }

        // Images loaded by id arrive here; a null value is ignored.
        viewModel.getImages().observe(lifecycleOwner()) {
            if (it != null) {
                listener?.onImagesSelected(this, it)
                dismiss()
            }
        }

        // A created image is passed to listener and then closes the picker.
        viewModel.getImage().observe(lifecycleOwner()) {
            if (it != null) {
                listener?.onImagesSelected(this, listOf(it))
                dismiss()
            }
        }
    }

    /**
     * For the add-image dialog, which 0 means camera and 1 means gallery; any other value does
     * nothing.
     */
    override fun onDialogResult(fragment: AlertDialogFragment, which: Int) {
        if (ADD_IMAGE_DIALOG_TAG == fragment.tag) {
            when (which) {
                0 -> {
                    launchCameraIfPermitted()
                }

                1 -> {
                    pickImage()
                }
            }
        }
    }

    override fun onPickImageFromGallery(fragment: ImageSourceDialogFragment) {
        pickImage()
    }

    /**
     * The result comes back through the getImages observer.
     */
    override fun onImageIdsSelected(fragment: ImageSourceDialogFragment, ids: List<String>) {
        viewModel.loadImages(ids)
    }

    /**
     * The result comes back in onActivityResult under IMAGE_REQUEST.
     */
    private fun pickImage() {
        // Pick image from from gallery/file browser
        val intent = UriIntentFactory.createIntent("", "image/*")
        startActivityForResult(intent, IMAGE_REQUEST)
    }

    /**
     * A null result shows an error and closes the picker. If the listener accepts the URI, with no
     * location for file picks, the picker closes. Otherwise the view model creates the Image,
     * which arrives through the getImage observer.
     */
    override fun onCopyResult(fragment: CopyFileDialogFragment, resultUri: Uri?) {
        if (resultUri == null) {
            Toast.makeText(requireContext(), R.string.error_unknown, Toast.LENGTH_LONG).show()
            dismiss()
        } else if (listener?.handleImageUri(this, resultUri, null) == true) {
            dismiss()
        } else {
            viewModel.createImage(resultUri)
        }
    }

    /**
     * Closing the chooser or the "image_picker_dialog" also closes this picker, so cancelling
     * leaves nothing behind.
     */
    override fun onDialogDismissed(fragment: AppDialogFragment?) {
        if (fragment?.tag == ADD_IMAGE_DIALOG_TAG || fragment?.tag == "image_picker_dialog") {
            dismiss()
        }
    }

    override fun onCameraClicked(fragment: ImageSourceDialogFragment) {
        launchCameraIfPermitted()
    }

    /**
     * A result with an unknown request code or any result other than OK dismisses the picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            // Image source: file browser
            val clipData = data?.clipData
            // Only selections of more than one item use the map, from raw URI to copied URI. Items
            // whose copy returns null are left out. A one-item clip falls through to the data
            // branch.
            if (clipData != null && clipData.itemCount > 1) {
                val items = mutableMapOf<Uri, Uri>()
                for (item in 0 until clipData.itemCount) {
                    val rawUri = clipData.getItemAt(item).uri

                    val fileUri = getFileName(rawUri)
                    val outputUri = ImageFileHelper.copyToAppStorage(this@ImagePickerFragment, fileUri)
                    if (outputUri != null) {
                        items[rawUri] = outputUri
                    }
                }
                showDialog(CopyFileDialogFragment.newInstance(items), "copy_file_dialog")
            } else {
                val rawUri = data?.data
                if (rawUri != null) {
                    val fileUri = getFileName(rawUri)
                    val outputUri = ImageFileHelper.copyToAppStorage(this@ImagePickerFragment, fileUri)
                    if (outputUri != null) {
                        showDialog(CopyFileDialogFragment.newInstance(rawUri, outputUri), "copy_file_dialog")
                    }
                }
            }
        } else if (requestCode == CAMERA_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            // Image source: camera
            val uri = imageUri
            // With no stored target URI there is nothing to deliver, so the picker closes.
            if (uri == null) {
                dismiss()
            } else {
                // Camera shots carry the last known location. The media scan runs in both branches
                // before the picker dismisses or hands the URI to the view model.
                if (listener?.handleImageUri(
                        this,
                        uri,
                        LastLocationHelper.get(requireContext())
                    ) == true
                ) {
                    ImageFileHelper.scanMedia(requireContext(), uri)
                    dismiss()
                } else {
                    ImageFileHelper.scanMedia(requireContext(), uri)
                    viewModel.createImage(uri)
                }
            }
        } else {
            dismiss()
        }
    }

    /**
     * Returns the last path segment, for example "/a/b/photo.jpg" gives "photo.jpg", or null when
     * the URI has no path.
     */
    private fun getFileName(rawUri: Uri): String? =
        rawUri.path?.substringAfterLast("/")

    /**
     * The target is stored before launching so that onActivityResult and onSaveInstanceState can
     * find it.
     */
    private fun launchCamera() {
        val uri = ImageFileHelper.createUri(this).also {
            imageUri = it
        }
        ImageFileHelper.launchCamera(
            fragment = this,
            targetUri = uri,
            requestCode = CAMERA_IMAGE_REQUEST,
        )
    }

    /**
     * A false result means access is not yet available, and launching continues from
     * onRequestPermissionsResult.
     */
    private fun launchCameraIfPermitted() {
        if (!CameraPermissionHelper.requestCameraAccess(this)) {
            return
        }

        launchCamera()
    }

    /**
     * Stops when the helper does not report a usable result, then checks access again before
     * launching the camera.
     */
    @SuppressLint("MissingSuperCall")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val context = requireContext()

        if (!CameraPermissionHelper.handleResult(
                context,
                requestCode,
                permissions,
                grantResults,
                R.string.app_no_camera_permission_description
            )
        ) {
            return
        }

        if (!CameraPermissionHelper.requestCameraAccess(this)) {
            return
        }

        launchCamera()
    }

    /**
     * Nothing is written when no capture target exists, and onCreate then leaves imageUri null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        imageUri?.let {
            outState.putString("image_uri", it.toString())
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(@Suppress("SameParameterValue") showOwnImages: Boolean = true): ImagePickerFragment {
            val arguments = Bundle().apply {
                putBoolean("show_own_images", showOwnImages)
            }
            return ImagePickerFragment().also {
                it.arguments = arguments
            }
        }

        /**
         * These distinct codes let onActivityResult tell gallery results from camera results.
         */
        private const val IMAGE_REQUEST = 2
        private const val CAMERA_IMAGE_REQUEST = 1

        /**
         * Shared by the chooser's showDialog call, the dismissal check in onDialogDismissed and
         * the result check in onDialogResult.
         */
        private const val ADD_IMAGE_DIALOG_TAG = "add_image_dialog"
    }
}
