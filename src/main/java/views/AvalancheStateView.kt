package views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.showcase.framework.views.LoadingStateView

/**
 * The avalanche situation card: a title, one column per report (the oldest on the left, the
 * current one on the right: weekday, danger icon, date), an optional line of additional text and
 * the loading state.
 */
class AvalancheStateView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val titleView = TextView(context)
    private val reports = LinearLayout(context)
    private val additionalTextView = TextView(context)
    private val loadingStateView = LoadingStateView(context)
    private val reportViews = List(3) { ReportView(context) }

    val firstIcon: ImageView? get() = reportViews[0].icon
    val secondIcon: ImageView? get() = reportViews[1].icon
    val thirdIcon: ImageView? get() = reportViews[2].icon

    init {
        orientation = VERTICAL
        addView(titleView)
        reportViews.forEach { reports.addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        addView(reports)
        addView(additionalTextView)
        addView(loadingStateView)
        additionalTextView.visibility = GONE
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * The title; a tap on it runs [onRetry].
     */
    fun setTitleWithRetry(title: String, onRetry: () -> Unit) {
        titleView.text = title
        titleView.setOnClickListener { onRetry() }
    }

    /**
     * BUSY and ERRONEOUS hide the reports and show the loading state; IDLE shows the reports.
     */
    fun setProgressState(state: LoadingStateView.State) {
        loadingStateView.setState(state)
        reports.visibility = if (state == LoadingStateView.State.IDLE) VISIBLE else GONE
    }

    fun setLoadingStateOnReloadClickListener(listener: View.OnClickListener) {
        loadingStateView.setOnReloadClickListener(listener)
    }

    /**
     * Shows the text below the reports, or hides the line when [text] is null.
     */
    fun setAdditionalTextOrHide(text: String?) {
        additionalTextView.text = text
        additionalTextView.visibility = if (text == null) GONE else VISIBLE
    }

    fun setThirdReport(shortDate: String, fullDate: String, onClick: () -> Unit) = reportViews[0].bind(shortDate, fullDate, onClick)

    fun setSecondReport(shortDate: String, fullDate: String, onClick: () -> Unit) = reportViews[1].bind(shortDate, fullDate, onClick)

    fun setCurrentReport(shortDate: String, fullDate: String, onClick: () -> Unit) = reportViews[2].bind(shortDate, fullDate, onClick)

    private class ReportView(context: Context?) : LinearLayout(context) {
        val shortDate = TextView(context)
        val icon = ImageView(context)
        val fullDate = TextView(context)

        init {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(shortDate)
            addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            addView(fullDate)
        }

        fun bind(shortDate: String, fullDate: String, onClick: () -> Unit) {
            this.shortDate.text = shortDate
            this.fullDate.text = fullDate
            setOnClickListener { onClick() }
        }
    }
}
