package views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.showcase.framework.views.LoadingStateView
import pe.setHtmlText

/**
 * A three-day forecast card: a title, one column per day (name, icon, temperature range), an
 * optional line of additional text, a link to the whole forecast and the loading state.
 */
class ForecastView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val titleView = TextView(context)
    private val days = LinearLayout(context)
    private val additionalTextView = TextView(context)
    private val forecastCardView = TextView(context)
    private val loadingStateView = LoadingStateView(context)
    private val dayViews = List(3) { DayView(context) }

    val firstIcon: ImageView? get() = dayViews[0].icon
    val secondIcon: ImageView? get() = dayViews[1].icon
    val thirdIcon: ImageView? get() = dayViews[2].icon

    init {
        orientation = VERTICAL
        addView(titleView)
        dayViews.forEach { days.addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        addView(days)
        addView(additionalTextView)
        addView(forecastCardView)
        addView(loadingStateView)
        additionalTextView.visibility = GONE
        forecastCardView.visibility = GONE
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * BUSY and ERRONEOUS hide the days and show the loading state; IDLE shows the days.
     */
    fun setProgressState(state: LoadingStateView.State) {
        loadingStateView.setState(state)
        days.visibility = if (state == LoadingStateView.State.IDLE) VISIBLE else GONE
    }

    fun setLoadingStateOnReloadClickListener(listener: View.OnClickListener) {
        loadingStateView.setOnReloadClickListener(listener)
    }

    /**
     * Shows the text below the days, or hides the line when [text] is null.
     */
    fun setAdditionalTextOrHide(text: String?) {
        additionalTextView.text = text
        additionalTextView.visibility = if (text == null) GONE else VISIBLE
    }

    fun setToday(title: String, temperatureRange: String, onClick: () -> Unit) = dayViews[0].bind(title, temperatureRange, onClick)

    fun setTomorrow(title: String, temperatureRange: String, onClick: () -> Unit) = dayViews[1].bind(title, temperatureRange, onClick)

    fun setDayAfterTomorrow(title: String, temperatureRange: String, onClick: () -> Unit) = dayViews[2].bind(title, temperatureRange, onClick)

    fun setForecastCard(title: String, onClick: () -> Unit) {
        forecastCardView.text = title
        forecastCardView.visibility = VISIBLE
        forecastCardView.setOnClickListener { onClick() }
    }

    private class DayView(context: Context?) : LinearLayout(context) {
        val title = TextView(context)
        val icon = ImageView(context)
        val temperatureRange = TextView(context)

        init {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(title)
            addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            addView(temperatureRange)
        }

        /**
         * The range may hold HTML (a bold low value).
         */
        fun bind(title: String, temperatureRange: String, onClick: () -> Unit) {
            this.title.text = title
            this.temperatureRange.setHtmlText(temperatureRange)
            setOnClickListener { onClick() }
        }
    }
}
