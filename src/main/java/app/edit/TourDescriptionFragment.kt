/*
 * Shows editable text sections of a detailed object and reports each edit back, section by
 * section. The companion turns the object's Texts into a map of non-null strings, and newInstance
 * stores each entry in the arguments under the TextSection constant's name. onCreateView reads
 * those strings back into the matching fields and only then attaches one watcher per field, each
 * bound to its section. Every later edit reaches the listener as the section plus the field's
 * complete current text.
 */
package app.edit

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import binding.ViewBinding as ViewBinder
import com.zendelix.sdk.objects.ooi.Texts
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R
import app.text.SimpleTextWatcher
import pe.setTextValue

class TourDescriptionFragment : ModuleFragment() {

    @BaseFragment.Listener
    var listener: TextChangeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binder = ViewBinder.create(R.layout.fragment_edit_tour_description_module, inflater, container)
        with(binder) {
            (findView(R.id.toolbar) as Toolbar?).also { toolbar ->

                setupToolbar(toolbar)
            }

            // Each field pairs with one TextSection constant used below. Adding a section needs a
            // field, an argument read, a watcher and an entry in toTextMap.
            val shortTextView = findEditText(R.id.edit_text_short)
            val longTextView = findEditText(R.id.edit_text_long)
            val directionsTextView = findEditText(R.id.edit_text_directions)
            val startingPointTextView = findEditText(R.id.edit_text_starting_point)
            val destinationTextView = findEditText(R.id.edit_text_destination)
            val termsTextView = findEditText(R.id.edit_text_terms)
            val tipTextView = findEditText(R.id.edit_text_tip)
            val safetyGuidelinesTextView = findEditText(R.id.edit_text_safety_guidelines)
            val equipmentTextView = findEditText(R.id.edit_text_equipment)
            val additionalInfoTextView = findEditText(R.id.edit_text_additional_info)

            // A section missing from the arguments, such as one whose text was null in toTextMap,
            // yields null from getString.
            shortTextView.setTextValue(arguments?.getString(TextSection.SHORT.name))
            longTextView.setTextValue(arguments?.getString(TextSection.LONG.name))
            directionsTextView.setTextValue(arguments?.getString(TextSection.DIRECTIONS.name))
            startingPointTextView.setTextValue(arguments?.getString(TextSection.STARTING_POINT.name))
            destinationTextView.setTextValue(arguments?.getString(TextSection.DESTINATION.name))
            termsTextView.setTextValue(arguments?.getString(TextSection.TERMS.name))
            tipTextView.setTextValue(arguments?.getString(TextSection.TIP.name))
            safetyGuidelinesTextView.setTextValue(arguments?.getString(TextSection.SAFETY_GUIDELINES.name))
            equipmentTextView.setTextValue(arguments?.getString(TextSection.EQUIPMENT.name))
            additionalInfoTextView.setTextValue(arguments?.getString(TextSection.ADDITIONAL_INFO.name))


            // Watchers are attached only after the initial values are set, so filling the fields
            // above is not reported to the listener as an edit.
            shortTextView?.addTextChangedListener(createTextWatcher(TextSection.SHORT))
            longTextView?.addTextChangedListener(createTextWatcher(TextSection.LONG))
            directionsTextView?.addTextChangedListener(createTextWatcher(TextSection.DIRECTIONS))
            startingPointTextView?.addTextChangedListener(createTextWatcher(TextSection.STARTING_POINT))
            destinationTextView?.addTextChangedListener(createTextWatcher(TextSection.DESTINATION))
            termsTextView?.addTextChangedListener(createTextWatcher(TextSection.TERMS))
            tipTextView?.addTextChangedListener(createTextWatcher(TextSection.TIP))
            safetyGuidelinesTextView?.addTextChangedListener(createTextWatcher(TextSection.SAFETY_GUIDELINES))
            equipmentTextView?.addTextChangedListener(createTextWatcher(TextSection.EQUIPMENT))
            additionalInfoTextView?.addTextChangedListener(createTextWatcher(TextSection.ADDITIONAL_INFO))

        }
        return binder.rootView().also { root ->
            setupRootView(root)
        }
    }

    /**
     * Each watcher captures its own section, so one listener can tell the fields apart. The text
     * sent is the field's whole content after the change, not just the changed part.
     */
    fun createTextWatcher(section: TextSection): TextWatcher {
        return object : SimpleTextWatcher() {
            override fun onAfterTextChanged(editable: Editable) {
                listener?.onTextChanged(section, editable.toString())
            }
        }
    }

    interface TextChangeListener {
        fun onTextChanged(key: TextSection, text: String)
    }

    companion object DescriptionFactory {

        /**
         * Builds the map with nullable values first, then drops null entries, so the !! cannot
         * fail. For Texts with short = "A" and long = null the result is {SHORT: "A"}, and a null
         * Texts gives an empty map.
         */
        fun toTextMap(texts: Texts?) = mutableMapOf<TextSection, String?>().also {
            if (texts != null) {
                it[TextSection.SHORT] = texts.short
                it[TextSection.LONG] = texts.long
                it[TextSection.DIRECTIONS] = texts.directions
                it[TextSection.STARTING_POINT] = texts.startingPoint
                it[TextSection.DESTINATION] = texts.destination
                it[TextSection.TERMS] = texts.terms
                it[TextSection.TIP] = texts.tip
                it[TextSection.SAFETY_GUIDELINES] = texts.safetyGuidelines
                it[TextSection.EQUIPMENT] = texts.equipment
                it[TextSection.ADDITIONAL_INFO] = texts.additionalInformation
            }
        }.filterValues { it != null }.mapValues { it.value!! }

        /**
         * Accepts any map, including one not built by toTextMap. A section absent from the map is
         * simply not stored, so its field receives null from the arguments.
         */
        @JvmStatic
        fun newInstance(textValues: Map<TextSection, String>) =
            TourDescriptionFragment().apply {
                arguments = Bundle().apply {
                    putInt("module_title_id", com.zendelix.navigation.R.string.description)

                    // Keys are enum constant names, the same strings onCreateView passes to
                    // getString.
                    for (textValue in textValues) {
                        putString(textValue.key.name, textValue.value)
                    }

                }
            }

        /**
         * Runs the object's texts through toTextMap before building the fragment, so null sections
         * are left out of the arguments.
         */
        @JvmStatic
        fun fromOoi(ooi: OoiDetailed) =
            newInstance(toTextMap(ooi.texts))
    }
}
