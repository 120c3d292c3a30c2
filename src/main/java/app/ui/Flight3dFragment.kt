/*
 * Shows one centered line of text naming a tour or track and its length in kilometres.
 * onCreateView builds a single padded TextView, and onViewCreated reads back the id and optional
 * type that newInstance stored. It then asks OoiDetailViewModel2 to load the item and rewrites the
 * text each time the loaded value changes.
 */
package app.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.OoiDetailViewModel2
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Route
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R
import ec.DimensionUtils

/**
 * The 3D flight along a tour or track. The 3D renderer cannot run here, so the screen is a plain
 * stand-in: it loads the content and names the flight and its length.
 */
class Flight3dFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(requireContext())
        text.gravity = Gravity.CENTER
        // The 24dp padding is converted to pixels so it scales with screen density.
        val padding = DimensionUtils.dpToPx(requireContext(), 24f)
        text.setPadding(padding, padding, padding, padding)
        return text
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an id nothing is loaded and the text stays empty.
        val id = arguments?.getString(ARG_ID) ?: return
        // A missing or differently typed value becomes null through the safe cast, and that null
        // is passed on to loadDetail as is.
        @Suppress("DEPRECATION")
        val type = arguments?.getSerializable(ARG_TYPE) as? OoiType
        // The view model is scoped to this fragment, and observing with viewLifecycleOwner stops
        // updates once the view is gone. Only a Route yields a length, which is divided by 1000:
        // 12500 becomes 12.5. Any other result, or a null one, shows 0.0.
        ViewModelProvider(this).get(OoiDetailViewModel2::class.java).loadDetail(id, type)
            .observe(viewLifecycleOwner) { detailed ->
                val kilometres = (detailed as? Route)?.length?.div(1000.0) ?: 0.0
                (view as TextView).text = getString(R.string.flight_3d_title, detailed?.title.orEmpty(), kilometres)
            }
    }

    /**
     * newInstance writes the id and type under these keys, and onViewCreated reads them back.
     */
    companion object {
        private const val ARG_ID = "ooi_id"
        private const val ARG_TYPE = "ooi_type"

        @JvmStatic
        fun newInstance(id: String, type: OoiType?): Flight3dFragment = Flight3dFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ID, id)
                putSerializable(ARG_TYPE, type)
            }
        }
    }
}
