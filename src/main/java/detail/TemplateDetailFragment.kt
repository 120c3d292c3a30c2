/*
 * Builds a ViewPager from three parallel string lists that newInstance stores in the arguments
 * (ids, uris and titles, one entry per image), plus a start index. Each page is a plain ImageView
 * that is created when the pager asks for it and removed when the pager drops it. A caption
 * TextView outside the pager follows the selected page. The page count is ids.size, while uris and
 * titles are read with getOrNull, so a shorter list only leaves pages without a uri or a title.
 */
package detail

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import binding.ViewBinding
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R

/**
 * Pages through images (such as the photos of a recording), starting at one of them; each page
 * shows the image and its title.
 */
class TemplateDetailFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ViewBinding.create(R.layout.fragment_template_detail, inflater, container)
        setupToolbar(binding.findView<Toolbar?>(R.id.toolbar))
        val args = requireArguments()
        val ids = args.getStringArrayList(KEY_IDS).orEmpty()
        val uris = args.getStringArrayList(KEY_URIS).orEmpty()
        val titles = args.getStringArrayList(KEY_TITLES).orEmpty()
        val caption = binding.findView<TextView?>(R.id.image_caption)
        val pager = binding.findView<ViewPager>(R.id.image_pager)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = ids.size

            // The ImageView itself is the key that instantiateItem returns, so an identity check
            // pairs each page with its view.
            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    contentDescription = titles.getOrNull(position)
                }
                // An image with a non-blank uri is loaded from that Uri; otherwise the request is
                // built from its id at the same position.
                val model: Any = uris.getOrNull(position)?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }
                    ?: OAImage.builder(ids[position]).build()
                OAGlide.with(this@TemplateDetailFragment).load(model).into(imageView)
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return imageView
            }

            // The item is the ImageView added in instantiateItem, so removing it undoes exactly
            // that page.
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The caption view is typed nullable because the layout may not have it, and then
                // its updates are skipped.
                caption?.text = titles.getOrNull(position)
            }
        })
        // Clamps the stored index into the list: 7 with 3 images gives 2, and with no images the
        // range is 0..0, so the start is 0.
        val start = args.getInt(KEY_INDEX).coerceIn(0, (ids.size - 1).coerceAtLeast(0))
        pager.currentItem = start
        // onPageSelected only fires when the current page changes, so a start of 0 would leave the
        // caption unset without this line.
        caption?.text = titles.getOrNull(start)
        return binding.root
    }

    companion object {
        private const val KEY_IDS = "image_ids"
        private const val KEY_URIS = "image_uris"
        private const val KEY_TITLES = "image_titles"
        private const val KEY_INDEX = "image_index"

        @JvmStatic
        fun newInstance(images: List<Image>, index: Int): TemplateDetailFragment = TemplateDetailFragment().apply {
            arguments = Bundle().apply {
                // Null fields become empty strings so that all three lists keep the same length
                // and their positions line up.
                putStringArrayList(KEY_IDS, ArrayList(images.map { it.id.orEmpty() }))
                putStringArrayList(KEY_URIS, ArrayList(images.map { it.uri.orEmpty() }))
                putStringArrayList(KEY_TITLES, ArrayList(images.map { it.title.orEmpty() }))
                putInt(KEY_INDEX, index)
            }
        }
    }
}
