/*
 * Shows one content item as an image over a title. Bind fills or hides the view, and a click asks
 * the listener for DetailedAction.OPEN on the item bound last.
 */
package cd

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import formatting.OoiFormatter

/**
 * A teaser of one content item (the user's latest tour or track): its image and title. A tap asks
 * the listener to open it. Hidden without an item.
 */
class PromoView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val image = ImageView(context).apply { adjustViewBounds = true }
    private val title = TextView(context)
    private var listener: DetailedActionListener? = null

    init {
        orientation = VERTICAL
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(title)
        visibility = GONE
    }

    fun setListener(listener: DetailedActionListener?) {
        this.listener = listener
    }

    fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, ooiDetailed: OoiDetailed?) {
        // A null item hides the view and removes the click handler, so a tap cannot open an item
        // bound earlier.
        if (ooiDetailed == null) {
            visibility = GONE
            setOnClickListener(null)
            return
        }
        title.text = ooiDetailed.title
        val imageId = ooiDetailed.primaryImage?.id
        if (imageId != null) {
            glideRequests.load(OAImage.builder(imageId).build()).into(image)
        } else {
            // Clears the image of an item bound earlier, which would otherwise stay on show.
            image.setImageDrawable(null)
        }
        // The listener is read on click, so one set after bind is still used.
        setOnClickListener { listener?.onDetailedAction(DetailedAction.OPEN, ooiDetailed) }
        visibility = VISIBLE
    }
}
