/*
 * Shows one image by its id: newInstance stores only the id of the first image in the arguments,
 * and onCreateView loads that id through OAGlide into a new ImageView, then passes the view to
 * setupRootView.
 */
package gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.showcase.framework.ModuleFragment

/**
 * One image on its own, filling the screen.
 */
class ImageFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val imageView = ImageView(requireContext()).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        arguments?.getString(ARG_IMAGE_ID)?.let { id ->
            OAGlide.with(this).load(OAImage.builder(id).build()).into(imageView)
        }
        setupRootView(imageView)
        return imageView
    }

    companion object {
        private const val ARG_IMAGE_ID = "image_id"

        /**
         * Shows the first of [images].
         */
        @JvmStatic
        fun newInstance(images: List<Image>): ImageFragment = ImageFragment().apply {
            // An empty list stores a null id, so onCreateView loads nothing and the view stays
            // blank.
            arguments = Bundle().apply { putString(ARG_IMAGE_ID, images.firstOrNull()?.id) }
        }
    }
}
