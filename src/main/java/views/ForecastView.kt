package views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * A three-day forecast card: a title, one column per day (name, icon, temperature range that may
 * hold HTML, a bold low value), an optional line of additional text, a link to the whole forecast
 * and the loading state.
 */
class ForecastView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : ThreeColumnCardView(context, attrs) {

    private val forecastCardView = TextView(context)

    init {
        // Above the loading state, the last child.
        addView(forecastCardView, childCount - 1)
        forecastCardView.visibility = GONE
    }

    fun setToday(title: String, temperatureRange: String, onClick: () -> Unit) = setColumn(0, title, temperatureRange, onClick)

    fun setTomorrow(title: String, temperatureRange: String, onClick: () -> Unit) = setColumn(1, title, temperatureRange, onClick)

    fun setDayAfterTomorrow(title: String, temperatureRange: String, onClick: () -> Unit) = setColumn(2, title, temperatureRange, onClick)

    fun setForecastCard(title: String, onClick: () -> Unit) {
        forecastCardView.text = title
        forecastCardView.visibility = VISIBLE
        forecastCardView.setOnClickListener { onClick() }
    }
}
