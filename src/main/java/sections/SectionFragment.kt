/*
 * Builds a spacer view for a page from a SectionConfig passed in the arguments: newInstance stores
 * the config as a nested bundle, and onCreateView restores it. The view is a vertical layout whose
 * margins and inner empty view take their sizes in dp from the config, with a divider added first
 * when the config is collapsible.
 */
package sections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zendelix.showcase.content.verbose.views.DividerView
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.SectionConfig
import ec.DimensionUtils

/**
 * The space between two widgets of a page, as its [SectionConfig] says; after a part that can be
 * collapsed it also draws a line.
 */
class SectionFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // With no arguments, fromBundle receives null.
        val config = SectionConfig.fromBundle(arguments?.getBundle(ARG_CONFIG))
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = DimensionUtils.dpToPx(context, config.marginTop.toFloat())
                bottomMargin = DimensionUtils.dpToPx(context, config.marginBottom.toFloat())
            }
            if (config.collapsible) addView(DividerView(context, true, true))
            // The empty child carries the config's height, converted from dp like the margins, and
            // sits below any divider.
            addView(View(context), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(context, config.height.toFloat())))
        }
    }

    companion object {
        private const val ARG_CONFIG = "section_config"

        @JvmStatic
        fun newInstance(config: SectionConfig): SectionFragment = SectionFragment().apply {
            arguments = Bundle().apply { putBundle(ARG_CONFIG, config.toBundle()) }
        }
    }
}
