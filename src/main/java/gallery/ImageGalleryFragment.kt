/*
 * Pages through images sideways. The factory methods flatten images or snippets into matching id
 * and title lists plus a start position in the arguments. getImages rebuilds Image objects from
 * those lists, and onCreateView shows them in a horizontal RecyclerView that snaps one page at a
 * time. A tap on a page passes the whole list and the tapped image to the listener; openImage can
 * serve as that listener's action.
 */
package gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import ec.DimensionUtils

/**
 * Images side by side, one page each, starting at a given one. The nearest parent that implements
 * [OnImageClickListener] hears of a tap on an image.
 */
class ImageGalleryFragment : ModuleFragment() {

    interface OnImageClickListener {
        fun onImageClick(fragment: ImageGalleryFragment, images: List<Image>, image: Image)
    }

    /**
     * The images, rebuilt from their ids and titles in the arguments.
     */
    fun getImages(): List<Image> {
        val ids = arguments?.getStringArrayList(ARG_IMAGE_IDS).orEmpty()
        val titles = arguments?.getStringArrayList(ARG_IMAGE_TITLES).orEmpty()
        // Titles are matched to ids by index: a missing title becomes null and extra titles are
        // ignored. Values stored as empty strings by create come back as empty strings, not null.
        return ids.mapIndexed { index, id -> Image.builder().id(id).title(titles.getOrNull(index)).build() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val images = getImages()
        val height = DimensionUtils.dpToPx(context, 220f)
        return RecyclerView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // PagerSnapHelper makes a fling stop on a single page rather than between two images.
            PagerSnapHelper().attachToRecyclerView(this)
            adapter = ImageAdapter(images)
            // The stored position is clamped into the list, e.g. 7 with 3 images becomes 2; with
            // no images, maxOf keeps the range at 0..0.
            scrollToPosition(arguments?.getInt(ARG_POSITION, 0)?.coerceIn(0, maxOf(0, images.size - 1)) ?: 0)
            setupRootView(this)
        }
    }

    private inner class ImageAdapter(private val images: List<Image>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                // Each page is as wide as the RecyclerView once it has been laid out, so one image
                // fills the strip; before layout the width is 0 and MATCH_PARENT is used.
                layoutParams = RecyclerView.LayoutParams(parent.width.takeIf { it > 0 } ?: ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val image = images[position]
            val view = holder.itemView as ImageView
            view.contentDescription = image.title
            OAGlide.with(this@ImageGalleryFragment).load(OAImage.builder(image.id).build()).centerCrop().into(view)
            // The listener is looked up at tap time, not when binding; when none is found, the tap
            // does nothing.
            view.setOnClickListener {
                findListener(this@ImageGalleryFragment, OnImageClickListener::class.java)
                    ?.onImageClick(this@ImageGalleryFragment, images, image)
            }
        }

        override fun getItemCount(): Int = images.size
    }

    companion object {
        private const val ARG_IMAGE_IDS = "image_ids"
        private const val ARG_IMAGE_TITLES = "image_titles"
        private const val ARG_POSITION = "position"

        @JvmStatic
        @JvmOverloads
        fun newInstance(images: List<Image>, position: Int = 0): ImageGalleryFragment =
            create(images.map { it.id }, images.map { it.title }, position)

        /**
         * Both overloads take a List and erase to the same JVM signature, so this one needs
         * another JVM name; Java callers see it as newInstanceForSnippets.
         */
        @JvmStatic
        @JvmName("newInstanceForSnippets")
        fun newInstance(images: List<ImageSnippet>, position: Int = 0): ImageGalleryFragment =
            create(images.map { it.id }, images.map { it.title }, position)

        private fun create(ids: List<String?>, titles: List<String?>, position: Int) = ImageGalleryFragment().apply {
            arguments = Bundle().apply {
                // Null ids and titles become empty strings, so both stored lists keep one entry
                // per image and stay aligned by index.
                putStringArrayList(ARG_IMAGE_IDS, ArrayList(ids.map { it.orEmpty() }))
                putStringArrayList(ARG_IMAGE_TITLES, ArrayList(titles.map { it.orEmpty() }))
                putInt(ARG_POSITION, position)
            }
        }

        /**
         * Opens the images as a screen of their own, at [image].
         */
        @JvmStatic
        fun openImage(host: BaseFragment, fragment: ImageGalleryFragment, images: List<Image>, image: Image) {
            // indexOf relies on Image equality; an image not in the list gives -1, which maxOf
            // turns into the first page. With no navigator, nothing opens.
            host.navigator()?.showFragment(newInstance(images, maxOf(0, images.indexOf(image))), null)
        }
    }
}
