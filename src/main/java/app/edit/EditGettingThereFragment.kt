/*
 * Edit screen for how to reach a place, with three free-text fields (public transit, getting
 * there, parking) and a public-transport-friendly switch. The companion turns an OOI's texts and,
 * for tours, its label into fragment arguments keyed by the field enum names. onCreateView reads
 * those arguments back into the views. Each later edit goes to the listener together with the
 * field it came from, so the host keeps the edited values and this fragment holds no copy of its
 * own.
 */
package app.edit

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.appcompat.widget.Toolbar
import binding.ViewBinding as ViewBinder
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.Texts
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R
import app.text.SimpleTextWatcher
import pe.TextViewUtils

class EditGettingThereFragment : ModuleFragment() {

    /**
     * The host receives the full current text of one field per call, not just the part that
     * changed.
     */
    interface GettingThereListener {
        fun onTextChanged(key: GettingThereField, text: String)
        fun onPublicTransportChanged(publicTransportFriendly: Boolean)
    }

    /**
     * The enum names double as argument keys in the bundle, so renaming a constant changes which
     * stored text newInstance and onCreateView pair up.
     */
    enum class GettingThereField {
        PUBLIC_TRANSIT,
        GETTING_THERE,
        PARKING
    }

    companion object {
        private const val ARG_RESOURCE_TITLE = "module_title_id"
        private const val ARG_PUBLIC_TRANSPORT_FRIENDLY = "public_transport_friendly"

        /**
         * Extract the texts from the OOI we are currently updating in order to initialize this
         * fragment with the values.
         */
        fun extractTexts(texts: Texts?): Map<GettingThereField, String> {
            // Nullable values are collected first so that absent texts can be dropped in one step.
            // A null Texts gives an empty map, and a field with no text simply has no key.
            val map = mutableMapOf<GettingThereField, String?>()
            if (texts != null) {
                map[GettingThereField.PUBLIC_TRANSIT] = texts.publicTransit
                map[GettingThereField.GETTING_THERE] = texts.gettingThere
                map[GettingThereField.PARKING] = texts.parking
            }
            return map.filterValues { it != null }.mapValues { it.value!! }
        }

        @JvmStatic
        fun newInstance(
            textValues: Map<GettingThereField, String>,
            publicTransportFriendly: Boolean
        ): EditGettingThereFragment {
            val args = Bundle().apply {
                // The title is always the same string resource id, whatever the input.
                putInt(ARG_RESOURCE_TITLE, com.zendelix.navigation.R.string.gettingThereAndApproaches)
                putBoolean(ARG_PUBLIC_TRANSPORT_FRIENDLY, publicTransportFriendly)

                // Only fields present in the map get a key; onCreateView then reads null for the
                // others.
                for ((key, value) in textValues) {
                    putString(key.name, value)
                }
            }

            return EditGettingThereFragment().apply {
                arguments = args
            }
        }

        @JvmStatic
        fun fromOoi(ooi: OoiDetailed): EditGettingThereFragment {
            val texts = extractTexts(ooi.texts)
            // Only a Tour can carry the public-transport label; any other OOI type gives false.
            val tourSnippet = (ooi as? Tour)
            val publicTransportFriendly = tourSnippet != null &&
                tourSnippet.hasLabel(Label.PUBLIC_TRANSPORT_FRIENDLY)
            return newInstance(texts, publicTransportFriendly)
        }
    }

    @BaseFragment.Listener
    private var listener: GettingThereListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binder = ViewBinder.inflate(R.layout.fragment_edit_getting_there_module, inflater, container)
        setupToolbar(binder.findView<Toolbar>(R.id.toolbar))

        // Find views
        val publicTransportView = binder.findEditText(R.id.edit_text_public_transport)
        val publicTransportFriendlyView =
            binder.findView<Switch>(R.id.switch_public_transport_friendly)
        val gettingThereView = binder.findEditText(R.id.edit_text_getting_there)
        val parkingView = binder.findEditText(R.id.edit_text_parking)

        // Assign values from arguments
        arguments?.let { args ->
            publicTransportFriendlyView?.isChecked = args.getBoolean(ARG_PUBLIC_TRANSPORT_FRIENDLY, false)
            TextViewUtils.setEditText(publicTransportView, args.getString(GettingThereField.PUBLIC_TRANSIT.name))
            TextViewUtils.setEditText(gettingThereView, args.getString(GettingThereField.GETTING_THERE.name))
            TextViewUtils.setEditText(parkingView, args.getString(GettingThereField.PARKING.name))
        }

        // Listen to switch changes
        publicTransportFriendlyView?.setOnCheckedChangeListener { _, isChecked ->
            listener?.onPublicTransportChanged(isChecked)
        }

        // Listen to text changes
        publicTransportView?.addTextChangedListener(createTextWatcher(GettingThereField.PUBLIC_TRANSIT))
        gettingThereView?.addTextChangedListener(createTextWatcher(GettingThereField.GETTING_THERE))
        parkingView?.addTextChangedListener(createTextWatcher(GettingThereField.PARKING))

        val view = binder.root
        setupRootView(view)

        return view
    }

    /**
     * Each watcher carries its own field, so one watcher type serves all three edit texts; it
     * reads the whole text after every change.
     */
    private fun createTextWatcher(field: GettingThereField): TextWatcher {
        return object : SimpleTextWatcher() {
            override fun onAfterTextChanged(editable: Editable) {
                listener?.onTextChanged(field, editable.toString())
            }
        }
    }
}
