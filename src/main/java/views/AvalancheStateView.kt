package views

import android.content.Context
import android.util.AttributeSet

/**
 * The avalanche situation card: a title, one column per report (the oldest on the left, the
 * current one on the right: weekday, danger icon, date), an optional line of additional text and
 * the loading state.
 */
class AvalancheStateView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : ThreeColumnCardView(context, attrs) {

    /**
     * The title; a tap on it runs [onRetry].
     */
    fun setTitleWithRetry(title: String, onRetry: () -> Unit) {
        titleView.text = title
        titleView.setOnClickListener { onRetry() }
    }

    fun setThirdReport(shortDate: String, fullDate: String, onClick: () -> Unit) = setColumn(0, shortDate, fullDate, onClick)

    fun setSecondReport(shortDate: String, fullDate: String, onClick: () -> Unit) = setColumn(1, shortDate, fullDate, onClick)

    fun setCurrentReport(shortDate: String, fullDate: String, onClick: () -> Unit) = setColumn(2, shortDate, fullDate, onClick)
}
