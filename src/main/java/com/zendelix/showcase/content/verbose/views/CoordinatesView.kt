package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zendelix.navigation.R as NavigationR
import com.zendelix.sdk.objects.ooi.CoordinatesItem
import com.zendelix.sdk.utils.StringUtils
import com.zendelix.zugspitzregion.R

/**
 * A place's coordinates, one row per format that the server gives (decimal degrees, degrees with
 * minutes and seconds, UTM, MGRS, what3words), under an optional description and a "location" row
 * that leads to the map. A long press copies a row's value.
 */
class CoordinatesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val locationRow: TextView
    private val descriptionText: TextView
    private val rows: LinearLayout
    private var locationClickable = true

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_coordinates, this, true)
        locationRow = findViewById(R.id.coordinates_location)
        descriptionText = findViewById(R.id.coordinates_description)
        rows = findViewById(R.id.coordinates_rows)
    }

    /**
     * Shows the location row; a [clickable] one shows the map when tapped.
     */
    fun showLocation(show: Boolean, clickable: Boolean) {
        locationRow.visibility = if (show) View.VISIBLE else View.GONE
        locationClickable = clickable
        locationRow.isClickable = clickable
    }

    fun setOnLocationClickListener(listener: (View) -> Unit) {
        locationRow.setOnClickListener { if (locationClickable) listener(it) }
        locationRow.isClickable = locationClickable
    }

    fun setDescription(description: String) {
        descriptionText.text = description
        descriptionText.visibility = if (description.isBlank()) View.GONE else View.VISIBLE
    }

    /**
     * One row per item with a value, in the given order; the fragment's context shows the copy
     * message.
     */
    fun setCoordinates(coordinates: List<CoordinatesItem>, fragment: Fragment) {
        rows.removeAllViews()
        coordinates.forEach { item ->
            val type = item.type ?: return@forEach
            val value = item.value?.takeIf { it.isNotBlank() } ?: return@forEach
            val row = LayoutInflater.from(context).inflate(R.layout.view_coordinates_row, rows, false)
            row.findViewById<TextView>(R.id.coordinates_format).setText(labelOf(type))
            row.findViewById<TextView>(R.id.coordinates_value).text = value
            row.setOnLongClickListener {
                StringUtils.copyToClipboardAndShowToast(fragment.requireContext(), value)
                true
            }
            rows.addView(row)
        }
        rows.visibility = if (rows.childCount > 0) View.VISIBLE else View.GONE
    }

    private fun labelOf(type: CoordinatesItem.Type): Int = when (type) {
        CoordinatesItem.Type.DD -> NavigationR.string.coordinates_dd
        CoordinatesItem.Type.DMS -> NavigationR.string.coordinates_dms
        CoordinatesItem.Type.UTM -> NavigationR.string.coordinates_utm
        CoordinatesItem.Type.MGRS -> NavigationR.string.coordinates_mgrs
        CoordinatesItem.Type.W3W -> NavigationR.string.coordinates_w3w
    }
}
