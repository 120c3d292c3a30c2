/*
 * Turns each profile banner passed to bind into a vertical block with the parts it has (image,
 * title, text, link row) and stacks the blocks here. The view stays hidden while the list is null
 * or empty, and taps on a link row go to the listener set on this view.
 */
package bd

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.community.incentives.ProfileBanner
import ec.DimensionUtils
import formatting.OoiFormatter

/**
 * The banners of the user's profile, one below the other: image, title, text and a button that
 * opens the banner's link. Hidden while there are none.
 */
class BannerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Read when a link row is tapped, so a listener set after bind still hears it; null drops the
     * tap.
     */
    private var listener: BannerListener? = null

    init {
        orientation = VERTICAL
        visibility = GONE
    }

    fun setListener(listener: BannerListener?) {
        this.listener = listener
    }

    fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, banners: List<ProfileBanner>?) {
        // Drops the blocks of an earlier bind, so binding again replaces them.
        removeAllViews()
        banners.orEmpty().forEach { banner -> addView(createBanner(glideRequests, banner)) }
        // Two banners give childCount 2 and VISIBLE; null or empty gives 0 and GONE.
        visibility = if (childCount > 0) VISIBLE else GONE
    }

    private fun createBanner(glideRequests: GlideRequests, banner: ProfileBanner): LinearLayout {
        val padding = DimensionUtils.dpToPx(context, 16f)
        return LinearLayout(context).apply {
            orientation = VERTICAL
            setPadding(padding, padding, padding, padding)
            banner.imageId?.let { imageId ->
                val image = ImageView(context).apply { adjustViewBounds = true }
                addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                glideRequests.load(OAImage.builder(imageId).build()).into(image)
            }
            banner.title?.let { addView(TextView(context).apply { text = it }) }
            banner.text?.let { addView(TextView(context).apply { text = it }) }
            val url = banner.buttonUrl
            if (url != null) {
                addView(TextView(context).apply {
                    // Without a button text the link itself labels the row.
                    text = banner.buttonText ?: url
                    setOnClickListener { listener?.onOpenUrl(url) }
                })
            }
        }
    }
}
