package gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.zendelix.sdk.OAGlide
import com.zendelix.showcase.framework.ModuleFragment

/**
 * Makes the screen that shows an item's images by their addresses.
 */
object GalleryFragmentFactory {

    private const val ARG_URLS = "image_urls"
    private const val ARG_IS_IMAGE = "is_image"

    /**
     * The images at [urls], one below the other. When the item is itself an image ([isImage]),
     * each is shown whole; otherwise each fills the screen's width, cropped.
     */
    @JvmStatic
    fun newInstance(urls: List<String>, isImage: Boolean): Fragment = UrlImagesFragment().apply {
        arguments = Bundle().apply {
            putStringArrayList(ARG_URLS, ArrayList(urls))
            putBoolean(ARG_IS_IMAGE, isImage)
        }
    }

    class UrlImagesFragment : ModuleFragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = requireContext()
            val scaleType = if (requireArguments().getBoolean(ARG_IS_IMAGE)) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
            val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            for (url in requireArguments().getStringArrayList(ARG_URLS).orEmpty()) {
                val image = ImageView(context).apply {
                    this.scaleType = scaleType
                    adjustViewBounds = true
                }
                column.addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                OAGlide.with(this).load(url).into(image)
            }
            return NestedScrollView(context).apply { addView(column) }.also { setupRootView(it) }
        }
    }
}
