/*
 * Builds spacer fragments that put gaps between a page's stacked modules. newSpacer packs an
 * AppConfig into the fragment's arguments, and SpacerFragment unpacks it in onCreateView to build
 * a full-width FrameLayout of the configured height, with an optional light gray divider line. The
 * config travels only through the arguments bundle.
 */
package app.util

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.zendelix.showcase.framework.AppConfig
import ec.DimensionUtils

/**
 * The gaps between the modules a page adds one after another as fragments.
 */
object TransitionUtils {

    /**
     * A fragment that is an empty gap as [config] describes it (height, optional divider line).
     */
    @JvmStatic
    fun newSpacer(config: AppConfig): Fragment = SpacerFragment().apply { arguments = config.toBundle() }

    class SpacerFragment : Fragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = requireContext()
            val config = AppConfig.fromBundle(arguments)
            val layout = FrameLayout(context)
            // The height is config.height passed through DimensionUtils.dpToPx, and the width
            // always fills the parent.
            layout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(context, config.height.toFloat())
            )
            if (config.divider) {
                val line = View(context)
                line.setBackgroundColor(Color.LTGRAY)
                // The divider is 1 pixel tall and is not scaled. It sits near the top of the gap,
                // shifted down by dividerTopMargin and inset by the start and end margins.
                layout.addView(line, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1).apply {
                    marginStart = DimensionUtils.dpToPx(context, config.dividerStartMargin.toFloat())
                    marginEnd = DimensionUtils.dpToPx(context, config.dividerEndMargin.toFloat())
                    topMargin = DimensionUtils.dpToPx(context, config.dividerTopMargin.toFloat())
                })
            }
            return layout
        }
    }
}
