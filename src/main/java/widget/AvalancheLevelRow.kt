package widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import ec.DimensionUtils

/**
 * One row of the avalanche danger scale: the level's badge in the scale's colour beside the
 * level's descriptions, with a divider line below.
 */
class AvalancheLevelRow @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val badge = TextView(context).apply {
        gravity = Gravity.CENTER
        typeface = Typeface.DEFAULT_BOLD
    }
    private val texts = LinearLayout(context).apply { orientation = VERTICAL }
    private val divider = View(context).apply { setBackgroundColor(DIVIDER) }

    init {
        orientation = VERTICAL
        val padding = DimensionUtils.dpToPx(getContext(), 8f)
        val badgeSize = DimensionUtils.dpToPx(getContext(), 32f)
        val content = LinearLayout(context).apply {
            orientation = HORIZONTAL
            setPadding(padding, padding, padding, padding)
            addView(badge, LayoutParams(badgeSize, badgeSize).apply { marginEnd = padding })
            addView(texts, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        addView(content, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(divider, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(getContext(), 1f)))
    }

    /**
     * Levels 1 to 5 of the scale; any other level is shown as unknown.
     */
    fun setLevel(level: Int) {
        badge.text = if (level in 1..5) level.toString() else "?"
        badge.setBackgroundColor(LEVEL_COLOURS.getOrElse(level - 1) { UNKNOWN })
        badge.setTextColor(if (level >= 4 || level !in 1..5) WHITE else BLACK)
    }

    /**
     * The level's name, the snowpack's stability, the triggering probability, the consequences
     * for persons and the frequency of accidents, one below the other.
     */
    fun setTexts(@StringRes dangerLevel: Int, @StringRes snowpackStability: Int, @StringRes triggeringProbability: Int,
                 @StringRes consequencesForPersons: Int, @StringRes frequencyAndFatalities: Int) {
        texts.removeAllViews()
        addText(dangerLevel, true)
        listOf(snowpackStability, triggeringProbability, consequencesForPersons, frequencyAndFatalities)
            .forEach { addText(it, false) }
    }

    /**
     * One text in place of the descriptions, in bold when [bold].
     */
    fun setSingleText(@StringRes text: Int, bold: Boolean) {
        texts.removeAllViews()
        addText(text, bold)
    }

    fun setDividerVisible(visible: Boolean) {
        divider.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun addText(@StringRes text: Int, bold: Boolean) {
        texts.addView(TextView(context).apply {
            setText(text)
            if (bold) typeface = Typeface.DEFAULT_BOLD
        })
    }

    private companion object {
        const val WHITE = 0xFFFFFFFF.toInt()
        const val BLACK = 0xFF000000.toInt()
        const val DIVIDER = 0xFFE0E0E0.toInt()
        const val UNKNOWN = 0xFF9E9E9E.toInt()
        // The colours of the European avalanche danger scale, levels 1 to 5.
        val LEVEL_COLOURS = intArrayOf(0xFFCCFF66.toInt(), 0xFFFFFF00.toInt(), 0xFFFF9900.toInt(), 0xFFFF0000.toInt(), 0xFF990000.toInt())
    }
}
