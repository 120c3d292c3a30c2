/*
 * Builds, in code, a scrolling form for the signpost of the Facility passed to newInstance. It has
 * two number fields for the pole's sizes and four spinners whose choices come from
 * PlatformDataViewModel as LiveData. onCreate must set platformData and facility before
 * onCreateView reads them. Every edit goes only to the Callbacks host, which is looked up anew
 * each time; the form never writes back into the facility itself. A spinner is filled, preselected
 * and wired up again each time its list loads.
 */
package app.edit

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import app.text.SimpleTextWatcher
import app.viewmodel.PlatformDataViewModel
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.platformdata.PlatformDataObject
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.ModuleFragment

/**
 * Edits what a signpost location's signpost stands on: the pole's diameter and length, and its
 * kind, mounting, footing and reachability, chosen from the platform's lists. Each change goes to
 * the [Callbacks] among the hosts.
 */
class ChallengeViewModel : ModuleFragment() {

    interface Callbacks {
        /**
         * value is null when the field is cleared or its text is not a whole number that fits in
         * an Int.
         */
        fun onPoleSizeChanged(key: PoleSize, value: Int?)

        /**
         * data is null when the user picks the leading "none" entry.
         */
        fun onSignpostInfoChanged(key: SignpostProperty, data: PlatformDataObject?)
    }

    enum class PoleSize {
        DIAMETER,
        LENGTH
    }

    enum class SignpostProperty {
        POLE,
        MOUNTING,
        FOOTING,
        REACHABILITY
    }

    private lateinit var platformData: PlatformDataViewModel

    /**
     * Stays null when there are no arguments; every field then starts empty or on "none".
     */
    private var facility: Facility? = null

    /**
     * Looked up on each access rather than stored; when no host implements Callbacks, the change
     * is dropped.
     */
    private val callbacks get() = findListener(this, Callbacks::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        platformData = ViewModelProvider(this).get(PlatformDataViewModel::class.java)
        facility = arguments?.let { BundleUtils.getFacility(it, ARG_FACILITY) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // A null facility, signpost info or pole leaves all four pole fields empty.
        val pole = facility?.signpostInfo?.pole
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
        }
        content.addSize(R.string.pole_diameter, pole?.diameter, PoleSize.DIAMETER)
        content.addSize(R.string.pole_length, pole?.length, PoleSize.LENGTH)
        content.addChoice(R.string.pole_type, platformData.getPoles(), pole?.poleType, SignpostProperty.POLE)
        content.addChoice(R.string.pole_mounting, platformData.getMountings(), pole?.mountingType, SignpostProperty.MOUNTING)
        content.addChoice(R.string.pole_footing, platformData.getFootings(), pole?.footingType, SignpostProperty.FOOTING)
        content.addChoice(R.string.reachability, platformData.getReachabilities(), facility?.signpostInfo?.reachabilityType,
            SignpostProperty.REACHABILITY)
        return ScrollView(context).apply {
            // A clickable root takes touches its children don't use, so they don't reach views
            // behind the form.
            isClickable = true
            setBackgroundColor(0xFFFFFFFF.toInt())
            addView(content)
        }.also { setupRootView(it) }
    }

    /**
     * A number field; a cleared field reports null.
     */
    private fun LinearLayout.addSize(label: Int, value: Int?, key: PoleSize) {
        addView(TextView(context).apply { setText(label) })
        addView(EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            // Both null and 0 start the field empty. Typing "12" reports 1, then 12, because every
            // text change fires the watcher.
            setText(value?.takeIf { it != 0 }?.toString())
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun onAfterTextChanged(editable: Editable) {
                    callbacks?.onPoleSizeChanged(key, editable.toString().toIntOrNull())
                }
            })
        })
    }

    /**
     * A choice among the platform's values (the first entry is "none"), filled once they load.
     */
    private fun LinearLayout.addChoice(label: Int, values: LiveData<List<PlatformDataObject>>, selected: PlatformDataObject?,
                                       key: SignpostProperty) {
        addView(TextView(context).apply { setText(label) })
        val spinner = Spinner(context)
        addView(spinner)
        // Tied to the view's lifecycle, so the observer ends with the view. Each new list rebuilds
        // the adapter and listener.
        values.observe(viewLifecycleOwner) { loaded ->
            val options = listOf<PlatformDataObject?>(null) + loaded.orEmpty()
            spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,
                options.map { it?.title ?: "-" })
            // The entry whose id matches the stored one is selected. If none matches, indexOfFirst
            // gives -1 and coerceAtLeast turns it into 0, "none". The false means no animation.
            spinner.setSelection(options.indexOfFirst { it?.id == selected?.id && it != null }.coerceAtLeast(0), false)
            // Holds the last reported id. For example, if the stored id is at position 3, the
            // spinner's first onItemSelected for position 3 sees the same id and reports nothing.
            // Picking "none" then reports null and sets current to null.
            var current = selected?.id
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (options[position]?.id != current) {
                        current = options[position]?.id
                        callbacks?.onSignpostInfoChanged(key, options[position])
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    companion object {
        private const val ARG_FACILITY = "facility"

        @JvmStatic
        fun newInstance(facility: Facility): ChallengeViewModel = ChallengeViewModel().apply {
            arguments = Bundle().apply {
                // The title resource travels under "module_title_id" next to the facility.
                putInt("module_title_id", R.string.facility_signpost)
                BundleUtils.put(this, ARG_FACILITY, facility)
            }
        }
    }
}
