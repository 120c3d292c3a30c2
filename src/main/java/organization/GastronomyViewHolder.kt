/*
 * Fills a gastronomy row. Category and region go through the shared setCategoryAndRegion helper,
 * and the teaser goes through setTextOrHide. The open state is passed to showOpenTime together
 * with the string resource for today's opening time. setTeaserMaxLines caps only the teaser view,
 * and does nothing when that view is absent from the layout.
 */
package organization

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.objects.ooi.snippet.GastronomySnippet
import com.zendelix.showcase.content.verbose.views.PropertyView
import com.zendelix.zugspitzregion.R

/**
 * Gastronomy specific ViewHolder
 */
class GastronomyViewHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {

    val categoryText: TextView? = contentView.findViewById(R.id.text_category)
    val separatorText: TextView? = contentView.findViewById(R.id.text_separator)
    val regionText: TextView? = contentView.findViewById(R.id.text_region)
    val teaserText: TextView? = contentView.findViewById(R.id.text_teaser)
    val closedLabel: PropertyView? = contentView.findViewById(R.id.text_closed_label)

    override fun handle(gastronomySnippet: GastronomySnippet) {
        super.handle(gastronomySnippet)

        // Category and region
        setCategoryAndRegion(categoryText, separatorText, regionText, gastronomySnippet)

        // Teaser text
        setTextOrHide(teaserText, gastronomySnippet.getTeaserText())

        // Open state
        val openState = gastronomySnippet.openState
        // The resource id chooses the wording used for today's opening time. The label view itself
        // may be null.
        showOpenTime(closedLabel, openState, com.zendelix.navigation.R.string.openTime_todayOpened)
    }

    override fun setTeaserMaxLines(teaserMaxLines: Int) {
        teaserText?.maxLines = teaserMaxLines
    }
}
