/*
 * Builds a dialog that explains avalanche danger with a stack of level rows for levels 1 to 6, a
 * sample exposition view and a list of annotation paragraphs. onCreateView inflates the layout and
 * keeps the root and two containers in fields. onViewCreated then fills those containers, so it
 * depends on onCreateView having run first. Level rows go into the levels container and
 * annotations into the content container, each appended in call order. newInstance supplies the
 * module title through the fragment arguments.
 */
package app.detail.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import dialogs.BaseDialogFragment
import binding.ViewBinding
import com.zendelix.sdk.objects.ooi.Exposition
import com.zendelix.showcase.framework.views.ExpositionView
import com.zendelix.zugspitzregion.R
import pe.TextViewUtils
import ec.DimensionUtils
import widget.AvalancheLevelRow

class AvalancheLegendFragment : BaseDialogFragment() {

    /**
     * Set once in onCreateView; onViewCreated looks up the exposition view through it, and that
     * step is skipped if it is null.
     */
    private var rootView: View? = null
    /**
     * Receives the TextViews from addAnnotation; if the id is missing from the layout, every
     * annotation is dropped without error.
     */
    private var contentContainer: LinearLayout? = null
    private var levelsContainer: LinearLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = ViewBinding.inflate(R.layout.fragment_avalanche_legend_module, inflater, container)

        rootView = binding.root
        // Both containers are looked up only through the root; a missing id leaves its field null,
        // and later addView calls on it do nothing because of the safe calls.
        rootView?.let {
            contentContainer = it.findViewById(R.id.avalanche_legend_content_container)
            levelsContainer = it.findViewById(R.id.avalanche_legend_levels_container)
        }

        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Populate avalanche levels

        for (level in 1..6) {
            val levelRow = AvalancheLevelRow(context).apply { setLevel(level) }
            when (level) {
                1 -> levelRow.apply {
                    setTexts(
                        R.string.avalanche_dangerLevel_1,
                        R.string.avalanche_snowpackStability_1,
                        R.string.avalanche_triggeringProbability_1,
                        R.string.avalanche_consequencesForPersons_1,
                        R.string.avalanche_frequencyAndFatalities_1,
                    )
                    setDividerVisible(false)
                }
                2 -> levelRow.apply {
                    setTexts(
                        R.string.avalanche_dangerLevel_2,
                        R.string.avalanche_snowpackStability_2,
                        R.string.avalanche_triggeringProbability_2,
                        R.string.avalanche_consequencesForPersons_2,
                        R.string.avalanche_frequencyAndFatalities_2,
                    )
                    setDividerVisible(false)
                }
                3 -> levelRow.apply {
                    setTexts(
                        R.string.avalanche_dangerLevel_3,
                        R.string.avalanche_snowpackStability_3,
                        R.string.avalanche_triggeringProbability_3,
                        R.string.avalanche_consequencesForPersons_3,
                        R.string.avalanche_frequencyAndFatalities_3,
                    )
                    setDividerVisible(false)
                }
                4 -> levelRow.apply {
                    setTexts(
                        R.string.avalanche_dangerLevel_4,
                        R.string.avalanche_snowpackStability_4,
                        R.string.avalanche_triggeringProbability_4,
                        R.string.avalanche_consequencesForPersons_4,
                        R.string.avalanche_frequencyAndFatalities_4,
                    )
                    setDividerVisible(false)
                }
                5 -> levelRow.apply {
                    setTexts(
                        R.string.avalanche_dangerLevel_5,
                        R.string.avalanche_snowpackStability_5,
                        R.string.avalanche_triggeringProbability_5,
                        R.string.avalanche_consequencesForPersons_5,
                        R.string.avalanche_frequencyAndFatalities_5,
                    )
                    setDividerVisible(false)
                }
                6 -> levelRow.apply {
                    setSingleText(R.string.unknown, true)
                }
            }
            levelsContainer?.addView(levelRow)
        }

        // Show exposition view

        val exposition =
            rootView?.findViewById<ExpositionView>(R.id.avalanche_legend_exposition)
        // A fixed sample that does not depend on any data: five directions are passed as a set
        // together with true.
        exposition?.apply {
            setExpositions(
                setOf(
                    Exposition.NORTH,
                    Exposition.NORTH_WEST,
                    Exposition.NORTH_EAST,
                    Exposition.EAST,
                    Exposition.SOUTH_EAST,
                ),
                true
            )
        }

        // Add annotations

        addAnnotation(R.string.avalanche_legend_table_annotation_1)
        addAnnotation(R.string.avalanche_legend_table_annotation_2)
        addAnnotation(R.string.avalanche_legend_table_info_1)
        addAnnotation(R.string.avalanche_legend_table_info_2)
        addAnnotation(R.string.avalanche_legend_table_info_3)
        addAnnotation(R.string.avalanche_legend_table_info_4)
        addAnnotation(R.string.avalanche_legend_table_info_5)
    }

    /**
     * Creates a TextView for one string resource and appends it to contentContainer. Without a
     * context the string lookup yields null, but the padding step calls requireContext, which
     * throws in that state, so this must run only while the fragment is attached.
     */
    private fun addAnnotation(stringResId: Int) {
        val textView = TextView(context)
        TextViewUtils.setText(textView, context?.resources?.getString(stringResId))
        // Left and right padding of 16, no top padding and 22 at the bottom, each converted by
        // DimensionUtils.toPx, space the paragraphs apart.
        textView.setPadding(
            DimensionUtils.toPx(requireContext(), 16f),
            0,
            DimensionUtils.toPx(requireContext(), 16f),
            DimensionUtils.toPx(requireContext(), 22f)
        )
        contentContainer?.addView(textView)
    }

    // Module Factory

    companion object {

        /**
         * Only the title resource is stored, under module_title_id; this class reads none of its
         * arguments itself.
         */
        @JvmStatic
        fun newInstance(): AvalancheLegendFragment {
            val fragment = AvalancheLegendFragment()
            val args = Bundle()
            args.putInt("module_title_id", R.string.legend)
            fragment.arguments = args
            return fragment
        }
    }
}
