/*
 * Builds a divider view in code from the DividerOptions that newInstance nests in the arguments.
 * The view is a full-width FrameLayout whose height is options.size dp, with options.padding dp of
 * padding on every side. When drawDivider is set, it holds a 1dp gray line placed by
 * options.gravity and inset by options.margin at both ends. Missing arguments fall back to options
 * read from an empty Bundle.
 */
package divider

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.DividerOptions
import com.zendelix.zugspitzregion.R
import ec.DimensionUtils

/**
 * Space between two parts of a screen, optionally with a thin line in it.
 */
class DividerFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val options = DividerOptions.fromBundle(arguments?.getBundle(ARG_OPTIONS) ?: Bundle())
        // Rounds to the nearest pixel; for example, 1dp at density 2.75 gives 2.75, which becomes
        // 3px.
        fun px(dp: Int) = DimensionUtils.dpToPx(context, dp.toFloat())
        val root = FrameLayout(context)
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(options.size))
        root.setPadding(px(options.padding), px(options.padding), px(options.padding), px(options.padding))
        if (options.drawDivider) {
            val line = View(context)
            line.setBackgroundColor(ContextCompat.getColor(context, R.color.oa_gray_divider))
            // The gravity places the line inside the padded frame, so the frame's padding and the
            // line's margins add up.
            root.addView(line, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(1), options.gravity).apply {
                marginStart = px(options.margin)
                marginEnd = px(options.margin)
            })
        }
        return root
    }

    companion object {
        private const val ARG_OPTIONS = "divider_options"

        @JvmStatic
        fun newInstance(options: DividerOptions): DividerFragment = DividerFragment().apply {
            // The options travel as one nested bundle under ARG_OPTIONS and are rebuilt in
            // onCreateView.
            arguments = Bundle().apply { putBundle(ARG_OPTIONS, options.toBundle()) }
        }
    }
}
