/*
 * Shows the images passed in its arguments as a pager inside a dialog, and forwards taps to a
 * host. newInstance stores the list in the arguments bundle, and onCreateView reads it back and
 * builds the pager starting at the first image. On a tap, it looks for a Listener in the parent
 * fragment first, then in the activity. openGallery is the usual reply: it dismisses the dialog
 * and pushes the full gallery at the tapped image.
 */
package app.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.content.ViewPagerPrimaryImageView
import com.zendelix.showcase.framework.BaseFragment
import dialogs.AppDialogFragment
import gallery.ImageGalleryFragment

/**
 * A dialog that pages through images; a tap on one tells the [Listener] (the parent fragment),
 * which usually opens it in the full gallery with [openGallery].
 */
class ImageGalleryDialog : AppDialogFragment() {

    interface Listener {
        fun onImageClicked(dialog: ImageGalleryDialog, images: List<@JvmSuppressWildcards Image>, image: Image)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing images argument gives an empty list, so the pager is built with no images and
        // a null starting id.
        val images = BundleUtils.getImages(arguments, ARG_IMAGES).orEmpty()
        val pager = ViewPagerPrimaryImageView(requireContext())
        pager.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        pager.setImages(OAGlide.with(this), null, null, null, images.firstOrNull()?.id, images)
        pager.setItemClickListener { image ->
            val listener = parentFragment as? Listener ?: activity as? Listener
            // The host is looked up at tap time; with no Listener host, the tap does nothing.
            listener?.onImageClicked(this, images, image)
        }
        return pager
    }

    companion object {
        private const val ARG_IMAGES = "images"

        @JvmStatic
        fun newInstance(images: List<Image>): ImageGalleryDialog = ImageGalleryDialog().apply {
            arguments = Bundle().also { BundleUtils.put(it, ARG_IMAGES, images) }
        }

        /**
         * Closes the dialog and opens the full gallery at the clicked image.
         */
        @JvmStatic
        fun openGallery(fragment: Fragment, dialog: ImageGalleryDialog, images: List<Image>, image: Image) {
            // If the image is not in the list, indexOf gives -1 and that index is passed on as it
            // is; a fragment that is not a BaseFragment opens nothing.
            dialog.dismissAllowingStateLoss()
            (fragment as? BaseFragment)?.navigator()?.showFragment(ImageGalleryFragment.newInstance(images, images.indexOf(image)), null)
        }
    }
}
