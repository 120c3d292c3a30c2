/*
 * Builds a vertical layout in code that holds a switch and a line of text. The switch starts from
 * AudioGuideManager's stored state and, when toggled, sends a start or stop action to
 * AudioGuideService. The text follows the view model's list of nearby audio guide ids.
 */
package ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.viewModels
import app.viewmodel.AudioGuideViewModel
import audioguide.AudioGuideManager
import com.zendelix.showcase.content.audioguide.player.AudioGuideService
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R

/**
 * The audio guide: a switch that starts and stops the guide (which plays the items' audio when
 * the user comes near them) and how many items with audio are around.
 */
class AudioGuideFragment : ModuleFragment() {

    private val viewModel: AudioGuideViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL

        val enabled = Switch(context)
        enabled.setText(R.string.audio_guide)
        // Set before the listener is attached, so showing the initial state sends no start or stop
        // to the service.
        enabled.isChecked = AudioGuideManager(context).isEnabled()
        enabled.setOnCheckedChangeListener { _, checked ->
            val action = if (checked) AudioGuideService.ACTION_START else AudioGuideService.ACTION_STOP
            context.startService(Intent(context, AudioGuideService::class.java).setAction(action))
        }
        layout.addView(enabled)

        val nearby = TextView(context)
        layout.addView(nearby)
        // A null list counts as zero. With 3 ids, the plural form for 3 is chosen and the number 3
        // is filled in.
        viewModel.audioGuideIds().observe(lifecycleOwner()) { ids ->
            val count = ids?.size ?: 0
            nearby.text = resources.getQuantityString(R.plurals.audio_guides_nearby, count, count)
        }
        return layout
    }

    companion object {
        @JvmStatic
        fun newInstance(): AudioGuideFragment = AudioGuideFragment()
    }
}
