/*
 * Binds a guide snippet, adding only a teaser to the base fields. accepts returns false for every
 * snippet whatever its type.
 */
package organization

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.objects.ooi.snippet.GuideSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.zugspitzregion.R

/**
 * Guide specific ViewHolder
 */
class GuideViewHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {

    val teaserText: TextView? = contentView.findViewById(R.id.text_teaser)

    override fun accepts(snippet: OoiSnippet): Boolean {
        // The result is unconditionally false and does not look at the snippet.
        return false
    }

    override fun handle(guideSnippet: GuideSnippet) {
        super.handle(guideSnippet)

        // Teaser text
        setTextOrHide(teaserText, guideSnippet.getTeaserText())
    }

    override fun setTeaserMaxLines(teaserMaxLines: Int) {
        // A missing teaser view leaves this call with no effect.
        teaserText?.maxLines = teaserMaxLines
    }
}
