/*
 * Shows a plain text dump of the recorder's stored state and the tracking settings, one key=value
 * line per entry. onCreateView inflates the debug layout, wires the toolbar, reads
 * RecordingStateStore and TrackingSettings once and writes the lines. The text is not refreshed
 * while the screen stays open.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import binding.ViewBinding
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R
import recording.RecordingStateStore
import tracking.TrackingSettings

/**
 * The recorder's debug page: the state the recorder keeps and its settings.
 */
class NavigationDebugFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ViewBinding.create(R.layout.fragment_navigation_debug, inflater, container)
        setupToolbar(binding.findView<Toolbar?>(R.id.toolbar))
        val context = requireContext()
        // Both objects are created fresh from the context on each view creation, so the values are
        // a snapshot of this moment.
        val store = RecordingStateStore(context)
        val settings = TrackingSettings(context)
        // The text view is looked up as nullable, so a layout without it simply shows no dump.
        binding.findView<TextView?>(R.id.navigation_debug_text)?.text = buildString {
            appendLine("state=${store.state()}")
            appendLine("trackId=${store.currentId()}")
            appendLine("templateId=${store.templateId()}")
            appendLine("templateMode=${settings.getTemplateMode()}")
            appendLine("autoReroute=${settings.isAutoRerouteEnabled()}")
            appendLine("tts=${settings.isTtsEnabled()}")
            appendLine("cycling=${settings.isCyclingMode()}")
        }
        return binding.root
    }
}
