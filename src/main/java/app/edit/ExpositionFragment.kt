/*
 * Hosts an EditExpositionView for editing a tour's set of Exposition values and keeps the current
 * selection in step with the caller. newInstance packs the exposition ordinals and the
 * ResolvableView ordinals into the arguments. onCreateView rebuilds the set from saved state or
 * from those arguments, reveals the requested edit blocks and seeds the view. Each change from the
 * view goes to the listener and is kept as the fragment's own copy, which onSaveInstanceState
 * writes back as ordinals so the selection survives recreation.
 */
package app.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import binding.ViewBinding as ViewBinder
import com.zendelix.sdk.objects.ooi.Exposition
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.platformdata.ResolvableView
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.views.EditExpositionView
import com.zendelix.zugspitzregion.R
import logging.AppLogger

class ExpositionFragment : ModuleFragment(), EditExpositionView.OnExpositionChangeListener {

    /**
     * Current selection, or null when neither saved state nor arguments carried an exposition
     * array. While it is null the view is not seeded and the saved entry is a null array.
     */
    private var expositions: HashSet<Exposition>? = null

    @BaseFragment.Listener
    var listener: ExpositionListener? = null

    private var editView: EditExpositionView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binder = ViewBinder.create(R.layout.fragment_edit_specific_details_module, inflater, container)
        with(binder) {
            (findView(R.id.toolbar) as Toolbar?).also { toolbar ->
                setupToolbar(toolbar)
            }
            editView = findView(R.id.edit_details_exposition) as EditExpositionView?
            editView?.setListener(this@ExpositionFragment)

            // Saved state takes precedence; the arguments are only read on first creation
            expositions = if (savedInstanceState != null) {
                // Each stored int is an enum ordinal, so [0, 2] becomes the first and third
                // Exposition constants; an ordinal outside the enum's range throws.
                savedInstanceState.getIntArray(KEY_EXPOSITION)?.map { Exposition.values()[it] }?.toHashSet()
            } else {
                arguments?.getIntArray(KEY_EXPOSITION)?.map { Exposition.values()[it] }?.toHashSet()
            }

            // Block visibility comes only from the arguments, not from saved state, so the same
            // blocks are shown on every creation; unsupported views are logged and skipped.
            arguments?.getIntArray(KEY_RESOLVABLE_VIEWS)
                ?.map { ResolvableView.values()[it] }
                ?.forEach {
                when (it) {
                    ResolvableView.EXPOSITION_AND_RISK_POTENTIAL_EDIT -> {
                        findView<View>(R.id.edit_details_exposition_block)?.visibility = View.VISIBLE
                    }

                    ResolvableView.BELAY_BLOCK_EDIT -> {
                        findView<View>(R.id.edit_details_belay_block)?.visibility = View.VISIBLE
                    }

                    else -> AppLogger.log(
                        ExpositionFragment::class.java.name,
                        "Current Block not supported: ${it.mRawValue}"
                    )
                }
            }

            expositions?.let {
                editView?.setExpositions(it, true)
            }
            editView?.setListener(this@ExpositionFragment)
        }
        return binder.rootView().also { root ->
            setupRootView(root)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes ordinals in the same format newInstance uses, so onCreateView decodes saved state
        // and arguments the same way.
        outState.putIntArray(KEY_EXPOSITION, expositions?.map { it.ordinal }?.toIntArray())
    }

    override fun onExpositionsChanged(expositions: Set<Exposition>) {
        listener?.onExpositionsUpdated(expositions)
        // The listener receives the view's set as given, while the fragment keeps its own HashSet
        // copy for saving state.
        this.expositions = expositions.toHashSet()
    }

    interface ExpositionListener {
        fun onExpositionsUpdated(expositions: Set<Exposition>)
    }

    companion object ExpositionFragmentFactory {

        private const val KEY_EXPOSITION = "exposition"
        private const val KEY_RESOLVABLE_VIEWS = "resolvable_views"

        @JvmStatic
        fun newInstance(ooi: OoiDetailed, resolvableViews: List<ResolvableView>) =
            ExpositionFragment().apply {
                arguments = Bundle().apply {
                    putInt("module_title_id", com.zendelix.navigation.R.string.details)
                    putString("ooi_id", ooi.id)

                    // For any other type both arrays are missing, so expositions stay null and no
                    // block visibility is changed. A TOUR object that is not a Tour instance still
                    // gets the view array, but its exposition array is null.
                    if (ooi.type == OoiType.TOUR) {
                        val exposition = (ooi as? Tour)?.exposition?.map { it.ordinal }?.toIntArray()
                        putIntArray(KEY_EXPOSITION, exposition)
                        putIntArray(KEY_RESOLVABLE_VIEWS, resolvableViews.map { it.ordinal }.toIntArray())
                    }
                }
            }
    }
}
