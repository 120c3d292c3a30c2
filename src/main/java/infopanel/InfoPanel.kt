/*
 * Builds a horizontal row of equally wide cells, one per entry of items, and maps each shown Item
 * to its value TextView. Route updates and recording updates arrive through the two listener
 * methods. Each method formats its figures and writes them through set, which skips any item the
 * panel was not built with.
 */
package infopanel

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.zendelix.datacollector.DataCollectorBundle
import com.zendelix.navigation.RouteCourse
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.zugspitzregion.R
import formatting.OoiFormatter
import routecourse.RouteCourseListener
import kotlin.math.roundToInt

/**
 * A row of figures shown as a page of the elevation profile while recording or navigating. Each
 * cell shows one [Item]; a null item leaves its cell empty. A cell shows "–" until its figure is
 * known.
 */
class InfoPanel(context: Context, items: List<Item?>) : LinearLayout(context), RouteCourseListener, TrackingInfoListener {

    enum class Item(@StringRes val labelRes: Int) {
        CROSSING_VIEW(R.string.info_panel_next_crossing),
        REMAINING_DISTANCE_VIEW(R.string.info_panel_remaining_distance),
        REMAINING_TIME_VIEW(R.string.info_panel_remaining_time),
        CURRENT_ALTITUDE_VIEW(R.string.info_panel_altitude),
        RECORDING_TIME_VIEW(R.string.info_panel_recording_time),
        CURRENT_SPEED_VIEW(R.string.info_panel_speed),
        AVERAGE_SPEED_VIEW(R.string.info_panel_average_speed)
    }

    /**
     * Holds only non-null items. If an item appears twice, the later cell is the one updated and
     * the earlier one keeps its dash.
     */
    private val values = mutableMapOf<Item, TextView>()

    init {
        orientation = HORIZONTAL
        for (item in items) {
            val cell = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER
            }
            if (item != null) {
                val value = TextView(context).apply {
                    text = EMPTY
                    textSize = 18f
                    gravity = Gravity.CENTER
                }
                cell.addView(value)
                cell.addView(TextView(context).apply {
                    setText(item.labelRes)
                    textSize = 12f
                    gravity = Gravity.CENTER
                })
                values[item] = value
            }
            // Width 0 with weight 1 splits the row equally, so a null entry stays as an empty
            // spacer of the same width.
            addView(cell, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    /**
     * The text a cell shows now; null for an item the panel does not hold.
     */
    fun valueOf(item: Item): CharSequence? = values[item]?.text

    /**
     * remainingTime is multiplied by 1000 before formatDuration, so it is read as seconds, while
     * recordingTime is passed on as milliseconds. A missing next-crossing distance puts the cell
     * back to the dash.
     */
    override fun updateRouteCourse(oax: OAX, requests: GlideRequests, formatter: OoiFormatter, routeCourse: RouteCourse) {
        val distances = formatter.distanceFormatter()
        set(Item.REMAINING_DISTANCE_VIEW, distances.formatDistance(routeCourse.remainingDistance))
        set(Item.REMAINING_TIME_VIEW, formatDuration(routeCourse.remainingTime * 1000))
        set(Item.CROSSING_VIEW, routeCourse.nextCrossingDistance?.let { distances.formatDistance(it) } ?: EMPTY)
    }

    /**
     * Altitude is always shown in whole metres, e.g. 1234.6 becomes "1235 m", whereas the
     * distances follow the formatter's units.
     */
    override fun updateData(oax: OAX, requests: GlideRequests, formatter: OoiFormatter, dataCollectorBundle: DataCollectorBundle) {
        set(Item.CURRENT_ALTITUDE_VIEW, dataCollectorBundle.altitude?.let { "${it.roundToInt()} m" } ?: EMPTY)
        set(Item.RECORDING_TIME_VIEW, formatDuration(dataCollectorBundle.recordingTime))
        set(Item.CURRENT_SPEED_VIEW, formatSpeed(dataCollectorBundle.currentSpeed))
        set(Item.AVERAGE_SPEED_VIEW, formatSpeed(dataCollectorBundle.averageSpeed))
    }

    private fun set(item: Item, text: String) {
        values[item]?.text = text
    }

    companion object {
        private const val EMPTY = "–"

        /**
         * h:mm:ss of [millis].
         */
        @JvmStatic
        fun formatDuration(millis: Long): String {
            // Negative durations count as zero. E.g. 3723500 ms gives 3723 s, shown as 1:02:03;
            // hours do not wrap, so 100 hours shows as 100:00:00.
            val seconds = (millis / 1000).coerceAtLeast(0)
            return "%d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
        }

        /**
         * [metersPerSecond] in km/h with one decimal.
         */
        @JvmStatic
        fun formatSpeed(metersPerSecond: Double): String = "%.1f km/h".format(metersPerSecond * 3.6)
    }
}
