/*
 * Builds its whole view in code from the arguments that create stores. The view is a vertical
 * layout, padded 16 dp left and right, that holds one 200 dp image per image id, then an optional
 * title, then the HTML text. Nothing is kept in fields, so every call to onCreateView rebuilds the
 * view from the arguments.
 */
package modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.text.HtmlTextUtils
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.IdObject
import com.zendelix.showcase.framework.BaseFragment
import ec.DimensionUtils

/**
 * A text widget of a page: an optional title, the HTML text and optional images above it. A
 * collapsible text shows its first lines until it is tapped.
 */
class TextModuleFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val args = requireArguments()
        val padding = DimensionUtils.dpToPx(context, 16f)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, 0, padding, 0)
            // Images come first, in the order of their ids; each fills the width, is 200 dp high
            // and is cropped to fill that space.
            args.getStringArrayList(ARG_IMAGE_IDS).orEmpty().forEach { id ->
                val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
                addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(context, 200f)))
                OAGlide.with(this@TextModuleFragment).load(OAImage.builder(id).build()).centerCrop().into(image)
            }
            val title = args.getString(ARG_TITLE)
            // The title shows only when showTitle is set and the title is non-empty; a title
            // passed with showTitle false stays hidden.
            if (args.getBoolean(ARG_SHOW_TITLE) && !title.isNullOrEmpty()) {
                addView(TextView(context).apply {
                    text = title
                    textSize = 20f
                })
            }
            // A null or empty HTML string adds no text view, so with no images and no title the
            // layout stays empty.
            args.getString(ARG_HTML)?.takeIf { it.isNotEmpty() }?.let { html ->
                addView(TextView(context).apply {
                    text = HtmlTextUtils.fromHtml(html)
                    if (args.getBoolean(ARG_COLLAPSIBLE)) {
                        // When no line count is stored, as with newTextInstance, the collapsed
                        // text shows the default of five lines.
                        val collapsedLines = args.getInt(ARG_COLLAPSED_LINES, DEFAULT_COLLAPSED_LINES)
                        maxLines = collapsedLines
                        // Each tap switches between the collapsed count and no limit; with a count
                        // of 3, maxLines goes from 3 to Int.MAX_VALUE and back to 3.
                        setOnClickListener { maxLines = if (maxLines == collapsedLines) Int.MAX_VALUE else collapsedLines }
                    }
                })
            }
        }
    }

    companion object {
        private const val ARG_SHOW_TITLE = "show_title"
        private const val ARG_TITLE = "title"
        private const val ARG_HTML = "html"
        private const val ARG_IMAGE_IDS = "image_ids"
        private const val ARG_COLLAPSED_LINES = "collapsed_lines"
        private const val ARG_COLLAPSIBLE = "collapsible"
        private const val DEFAULT_COLLAPSED_LINES = 5

        /**
         * A text with [images] above it; a collapsible text shows [collapsedLines] lines at first.
         */
        @JvmStatic
        fun newImageInstance(showTitle: Boolean, title: String?, html: String?, images: List<IdObject>?, collapsedLines: Int, collapsible: Boolean) =
            create(showTitle, title, html, images, collapsible).apply { arguments?.putInt(ARG_COLLAPSED_LINES, collapsedLines) }

        @JvmStatic
        fun newTextInstance(showTitle: Boolean, title: String?, html: String?, images: List<IdObject>?, collapsible: Boolean) =
            create(showTitle, title, html, images, collapsible)

        private fun create(showTitle: Boolean, title: String?, html: String?, images: List<IdObject>?, collapsible: Boolean) =
            TextModuleFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_SHOW_TITLE, showTitle)
                    putString(ARG_TITLE, title)
                    putString(ARG_HTML, html)
                    // Only the ids go into the arguments, as strings; null entries and entries
                    // with a null id are dropped, and a null list becomes an empty one.
                    putStringArrayList(ARG_IMAGE_IDS, ArrayList(images.orEmpty().mapNotNull { it?.id }))
                    putBoolean(ARG_COLLAPSIBLE, collapsible)
                }
            }
    }
}
