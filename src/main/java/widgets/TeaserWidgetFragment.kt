/*
 * Shows a page's teaser widget built in code: an optional image, the title and an optional HTML
 * text, stacked vertically, with the whole block tappable. newInstance copies the item's fields
 * into the arguments as strings, and both the view and open read them back from there. A tap shows
 * a list holding just the content id when one is set, and otherwise goes to openWidgetUrl.
 */
package widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.text.HtmlTextUtils
import app.ui.ListFragmentFactory
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.project.PageWidgetTeaserItem
import com.zendelix.showcase.framework.BaseFragment
import ec.DimensionUtils
import fe.ListConfig

/**
 * A teaser widget of a page: an image with a title and text. A tap opens the content it points
 * to, or else its web address.
 */
class TeaserWidgetFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val args = requireArguments()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Without an image id no image view is added, so the title comes first.
            args.getString(ARG_IMAGE_ID)?.let { id ->
                val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
                // The image spans the full width at a fixed 180 dp height, cropped to fill it.
                addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(context, 180f)))
                // The load is tied to this fragment through OAGlide.with.
                OAGlide.with(this@TeaserWidgetFragment).load(OAImage.builder(id).build()).centerCrop().into(image)
            }
            addView(TextView(context).apply {
                text = args.getString(ARG_TITLE)
                // The size is in scaled pixels, so it follows the user's font size setting.
                textSize = 18f
            })
            args.getString(ARG_HTML)?.let { html -> addView(TextView(context).apply { text = HtmlTextUtils.fromHtml(html) }) }
            // Set on the container, so taps on the image or texts reach it as long as those views
            // don't handle the taps themselves.
            setOnClickListener { open() }
        }
    }

    private fun open() {
        val args = requireArguments()
        val contentId = args.getString(ARG_CONTENT_ID)
        // The content id wins, even when an address is also set.
        if (contentId != null) {
            // Opens a list screen titled like the teaser that holds only that content. Without a
            // navigator, nothing opens.
            navigator()?.showFragment(ListFragmentFactory.newInstance(args.getString(ARG_TITLE), ListConfig.builder().setIds(listOf(contentId))), null)
        } else {
            openWidgetUrl(args.getString(ARG_URL))
        }
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_HTML = "html"
        private const val ARG_IMAGE_ID = "image_id"
        private const val ARG_URL = "url"
        private const val ARG_CONTENT_ID = "content_id"

        @JvmStatic
        fun newInstance(item: PageWidgetTeaserItem): TeaserWidgetFragment = TeaserWidgetFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, item.title)
                putString(ARG_HTML, item.htmlText)
                // An item without an image gives a null id, and then no image is shown.
                putString(ARG_IMAGE_ID, item.image?.id)
                putString(ARG_URL, item.url)
                putString(ARG_CONTENT_ID, item.contentId)
            }
        }
    }
}
