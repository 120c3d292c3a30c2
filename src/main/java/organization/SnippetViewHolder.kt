package organization

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Priority
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.OpenState
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import com.zendelix.sdk.objects.ooi.snippet.GastronomySnippet
import com.zendelix.sdk.objects.ooi.snippet.GuideSnippet
import com.zendelix.sdk.objects.ooi.snippet.HutSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.utils.glide.PluggableBitmapData
import com.zendelix.showcase.content.verbose.views.PropertyView
import com.zendelix.zugspitzregion.R
import fe.SnippetActionListener
import formatting.OoiFormatter
import messages.MessageBuilder
import java.text.NumberFormat
import kotlin.math.roundToInt

/**
 * A row of a snippet list: title and image for every snippet; the holders of the kinds that show
 * more override the [handle] of their kind and call it on this class first. [bind] picks the
 * [handle] for the snippet's kind.
 */
open class SnippetViewHolder(contentView: ConstraintLayout) : RecyclerView.ViewHolder(contentView) {

    protected val mContext: Context = contentView.context

    /**
     * How many property lines (beds, altitude, ...) the bound snippet shows.
     */
    protected var mPropertyCount = 0

    protected val mAltitudeFormatter = AltitudeFormatter()

    private val titleView: TextView? = contentView.findViewById(R.id.snippet_title)
    private val imageView: ImageView? = contentView.findViewById(R.id.snippet_image)

    fun bind(snippet: OoiSnippet) {
        mPropertyCount = 0
        when (snippet) {
            is BasketSnippet -> handle(snippet)
            is HutSnippet -> handle(snippet)
            is GastronomySnippet -> handle(snippet)
            is GuideSnippet -> handle(snippet)
            is OrganizationSnippet -> handle(snippet)
            is UserSnippet -> handle(snippet)
            else -> handle(snippet)
        }
    }

    open fun handle(snippet: OoiSnippet) {
        titleView?.text = snippet.title
    }

    open fun handle(basketSnippet: BasketSnippet) = handle(basketSnippet as OoiSnippet)

    open fun handle(hutSnippet: HutSnippet) = handle(hutSnippet as OoiSnippet)

    open fun handle(gastronomySnippet: GastronomySnippet) = handle(gastronomySnippet as OoiSnippet)

    open fun handle(guideSnippet: GuideSnippet) = handle(guideSnippet as OoiSnippet)

    open fun handle(organizationSnippet: OrganizationSnippet) = handle(organizationSnippet as OoiSnippet)

    open fun handle(userSnippet: UserSnippet) = handle(userSnippet as OoiSnippet)

    /**
     * Loads the snippet's primary image (an image on the device by its address, as an offline
     * map's thumbnail); rows without an image view show none.
     */
    open fun bindIcon(oax: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, snippet: OoiSnippet) {
        val view = imageView ?: return
        val imageId = snippet.primaryImage?.id
        val imageUri = (snippet.primaryImage as? Image)?.uri
        if (imageUri != null) {
            glideRequests.load(PluggableBitmapData.builder().uri(imageUri).build()).into(view)
        } else if (imageId == null) {
            glideRequests.clear(view)
            view.setImageDrawable(null)
        } else {
            glideRequests.load(OAImage.builder(imageId).build()).priority(Priority.NORMAL).into(view)
        }
    }

    /**
     * Whether this row claims a snippet of another kind than the one it was made for.
     */
    open fun accepts(snippet: OoiSnippet): Boolean = true

    open fun setTeaserMaxLines(teaserMaxLines: Int) {
    }

    /**
     * The listener of the row's actions (follow, unfollow); rows without actions ignore it.
     */
    open fun setListener(listener: SnippetActionListener?) {
    }

    /**
     * The category's title; the snippet short form carries no region, so the region line and its
     * separator stay hidden.
     */
    protected fun setCategoryAndRegion(categoryText: TextView?, separatorText: TextView?, regionText: TextView?, snippet: OoiSnippet) {
        setTextOrHide(categoryText, snippet.category?.title)
        separatorText?.visibility = View.GONE
        regionText?.visibility = View.GONE
    }

    protected fun setTextOrHide(textView: TextView?, text: CharSequence?) {
        textView ?: return
        textView.text = text
        textView.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    protected fun bindText(textView: TextView, text: CharSequence?) = setTextOrHide(textView, text)

    /**
     * Open today (with the given text) or closed; hidden while the state is unknown.
     */
    protected fun showOpenTime(view: PropertyView?, openState: OpenState?, @StringRes openTextRes: Int) {
        view ?: return
        when (openState) {
            OpenState.OPEN -> view.showResource(openTextRes, true)
            OpenState.CLOSED -> view.showResource(R.string.openState_closed, true)
            else -> {
                view.visibility = View.GONE
                return
            }
        }
        view.visibility = View.VISIBLE
    }

    /**
     * A "closed" badge while the place is closed; hidden otherwise.
     */
    protected fun showOpenState(view: PropertyView?, openState: OpenState?) {
        view ?: return
        if (openState == OpenState.CLOSED) {
            view.showResource(R.string.openState_closed, true)
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    protected fun message(@StringRes resId: Int): MessageBuilder = MessageBuilder.create(mContext, resId)

    protected fun integerToString(value: Int): String = NumberFormat.getIntegerInstance().format(value)

    /**
     * Altitudes in whole metres.
     */
    class AltitudeFormatter {

        fun format(meters: Double?): String = if (meters == null) "" else "${NumberFormat.getIntegerInstance().format(meters.roundToInt())} m"
    }
}
