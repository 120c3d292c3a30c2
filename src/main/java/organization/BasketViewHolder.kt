/*
 * Binds a basket snippet into a list row. handle writes the number of items as visible text and as
 * a plural spoken description. bindIcon tints the icon black, then picks a built-in drawable for
 * four known basket ids, falling back to loading the category icon through Glide. Both overrides
 * run the superclass version first and then adjust only their own optional views.
 */
package organization

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Priority
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.BasketsRepository.BasketId
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.zugspitzregion.R
import messages.MessageBuilder
import formatting.OoiFormatter

/**
 * Basket specific ViewHolder
 */
class BasketViewHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {

    /**
     * Both views come from findViewById and may be missing from the layout, so every use below is
     * null-guarded.
     */
    val iconView: ImageView? = contentView.findViewById(R.id.image_large_category_icon)
    val countText: TextView? = contentView.findViewById(R.id.snippet_count)

    override fun handle(basketSnippet: BasketSnippet) {
        super.handle(basketSnippet)

        // The visible count is the bare number, so a basket with 3 items shows "3".
        countText?.text = "${basketSnippet.items.size}"
        // The spoken description uses a plural resource for the same count, so screen readers get
        // a worded quantity rather than a lone digit.
        countText?.contentDescription = MessageBuilder.plural(mContext, com.zendelix.navigation.R.plurals.entry_quantity, basketSnippet.items.size).build()
    }

    override fun bindIcon(oax: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, snippet: OoiSnippet) {
        super.bindIcon(oax, glideRequests, formatter, snippet)

        if (iconView != null) {
            // The black tint is set before either branch, so it applies both to a built-in
            // drawable and to an image loaded by Glide.
            iconView.setColorFilter(ContextCompat.getColor(mContext, com.zendelix.navigation.R.color.oa_black))

            // Only snippets whose category type is BASKET are compared against the known ids; all
            // other snippets go straight to the category icon.
            if (snippet.category?.ooiType == OoiType.BASKET) {
                // -1 is the marker for "no built-in drawable for this id".
                val imageRes = if (snippet.id == BasketId.MY_MAP.localId) {
                    R.drawable.ic_my_map_24dp
                } else if (snippet.id == BasketId.PLANNED.localId) {
                    R.drawable.ic_eye_24dp
                } else if (snippet.id == BasketId.DONE.localId) {
                    R.drawable.ic_checkmark_24dp
                } else if (snippet.id == BasketId.DEFAULT.localId) {
                    R.drawable.ic_bookmark_24dp
                } else {
                    -1
                }

                if (imageRes != -1) {
                    iconView.setImageResource(imageRes)
                    // Returning here skips the Glide load, so a remote category icon never
                    // replaces the built-in one.
                    return
                }
            }

            // If the category or its icon is null, nothing is loaded and the view keeps whatever
            // image it already had.
            snippet.category?.icon?.let { itemIcon ->
                val image = OAImage.builder(itemIcon.id).build()
                glideRequests.load(image)
                        .priority(Priority.LOW)
                        .into(iconView)
            }
        }
    }
}
