/*
 * Binds a hut row: category and region, then bed count and altitude, then the open state. Bed
 * count and altitude are each shown only when present. Each one shown adds one to the inherited
 * mPropertyCount, so a single bind raises it by zero, one or two. Both branches of each check set
 * visibility, so a value shown for one snippet does not stay visible for a snippet without it.
 */
package organization

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.objects.ooi.snippet.HutSnippet
import com.zendelix.showcase.content.verbose.views.PropertyView
import com.zendelix.zugspitzregion.R

/**
 * Hut specific ViewHolder
 */
class HutViewHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {

    val categoryText: TextView? = contentView.findViewById(R.id.text_category)
    val separatorText: TextView? = contentView.findViewById(R.id.text_separator)
    val regionText: TextView? = contentView.findViewById(R.id.text_region)
    val bedCountText: TextView? = contentView.findViewById(R.id.text_bed_count)
    val altitudeText: TextView? = contentView.findViewById(R.id.text_altitude)
    val closedLabel: PropertyView? = contentView.findViewById(R.id.text_closed_label)

    override fun handle(hutSnippet: HutSnippet) {
        super.handle(hutSnippet)

        // Category and region
        setCategoryAndRegion(categoryText, separatorText, regionText, hutSnippet)

        // Bed count
        val bedCount = hutSnippet.bedCount
        // Zero or a negative count hides the line. With 12 beds, the argument is
        // integerToString(12) inserted into the bed-count message.
        if (bedCount > 0) {
            bedCountText?.visibility = View.VISIBLE
            bedCountText?.text = message(com.zendelix.navigation.R.string.snippet_bed_count)
                    .withArgument(integerToString(bedCount))
                    .build()
            // Counted only when the bed line is actually shown.
            mPropertyCount++
        } else {
            bedCountText?.visibility = View.GONE
        }

        // Altitude
        if (hutSnippet.point.hasAltitude()) {
            altitudeText?.visibility = View.VISIBLE
            // The raw altitude of the snippet's point is formatted by mAltitudeFormatter before it
            // is inserted into the height message.
            altitudeText?.text = message(com.zendelix.navigation.R.string.snippet_height)
                    .withArgument(mAltitudeFormatter.format(hutSnippet.point.altitude))
                    .build()
            mPropertyCount++
        } else {
            altitudeText?.visibility = View.GONE
        }

        // Open state
        showOpenState(closedLabel, hutSnippet.openState)
    }
}
