/*
 * Builds a vertical layout with a switch for offline mode and a text showing how many maps are
 * downloaded. The switch starts from the state stored by OfflineManager and writes each change
 * back immediately. The count is read once, when the view is created.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R
import data.MapDownloads
import offlinemode.OfflineManager

/**
 * The offline mode: a switch that makes the map draw only the maps saved on the device, and how
 * many are saved.
 */
class OfflineModeFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL

        val manager = OfflineManager(context)
        val enabled = Switch(context)
        enabled.setText(R.string.offline_mode_p2)
        // The checked state is set before the listener is attached, so setting the initial value
        // does not write it back to the manager.
        enabled.isChecked = manager.isOfflineModeEnabled()
        enabled.setOnCheckedChangeListener { _, checked -> manager.setOfflineModeEnabled(checked) }
        layout.addView(enabled)

        val saved = TextView(context)
        // The count is shown as a bare number, with no label text around it.
        saved.text = MapDownloads.countDownloadedMaps(context, false).toString()
        layout.addView(saved)
        return layout
    }

    companion object {
        @JvmStatic
        fun newInstance(): OfflineModeFragment = OfflineModeFragment()
    }
}
