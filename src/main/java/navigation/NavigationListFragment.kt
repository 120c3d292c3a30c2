/*
 * Observes the map-layer features from OverlayController's factory and rebuilds a scrollable list
 * each time they change: one tappable row per base-map style, then one check box per named
 * overlay. A tapped row passes the base map's name and the style's raw name to the LayerController
 * and pops the back stack. A check box sends its overlay's new state to the same controller.
 */
package navigation

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.category.LayerController
import app.category.OverlayController
import com.zendelix.showcase.framework.ModuleFragment
import maps.MapLayerFeatures

/**
 * The choice of map layers: each base map in each of its styles (a tap draws it) and the
 * overlays, switched on and off.
 */
class NavigationListFragment : ModuleFragment() {

    private val layers: LayerController
        get() = LayerController.getInstance(requireContext().applicationContext as Application)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context)
        list.orientation = LinearLayout.VERTICAL
        val scroll = ScrollView(inflater.context)
        scroll.addView(list)
        OverlayController.factory.create(requireContext().applicationContext as Application)
            .observe(lifecycleOwner()) { features -> features?.let { showLayers(list, it) } }
        return scroll
    }

    private fun showLayers(list: LinearLayout, features: MapLayerFeatures) {
        // Each new features value replaces every row, so repeated updates never duplicate rows.
        list.removeAllViews()
        val context = list.context
        // Converts 12 dp to pixels; at a density of 3 this gives 36 px.
        val padding = (12 * resources.displayMetrics.density).toInt()
        features.baseMaps.forEach { baseMap ->
            baseMap.styles.forEach { style ->
                val row = TextView(context)
                // The row shows the base map's title, or its name if it has no title, joined to
                // the style's title, as in "A · B"; a style with no title shows only the map's
                // label.
                row.text = listOfNotNull(baseMap.title ?: baseMap.name, style.title).joinToString(" · ")
                row.setPadding(padding, padding, padding, padding)
                row.setOnClickListener {
                    layers.setBaseMap(baseMap.name, style.styleName?.rawValue)
                    parentFragmentManager.popBackStack()
                }
                list.addView(row)
            }
        }
        // Check boxes take their first state from the controller's current value, read once per
        // rebuild; with no value, every box starts unchecked.
        val state = layers.value
        features.overlays.forEach { overlay ->
            val name = overlay.overlayName ?: return@forEach
            val row = CheckBox(context)
            row.text = overlay.title ?: name.rawValue
            row.isChecked = state?.isOverlayEnabled(name) == true
            row.setOnCheckedChangeListener { _, checked -> layers.setOverlayEnabled(name, checked) }
            list.addView(row)
        }
    }

    companion object {
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(context: Context): NavigationListFragment = NavigationListFragment()
    }
}
