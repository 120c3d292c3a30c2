/*
 * Hosts a child picker fragment in a container layout without a toolbar and turns a picked type
 * into a search. onCreateView adds the picker under a fixed tag. If the child fragment manager
 * already holds a fragment with that tag, as after it restores its fragments, no second picker is
 * stacked. When the picker reports a selection, only the first type is used: it is mapped to a
 * search type and passed to the navigator. When the picker finishes, this fragment closes too.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import binding.ViewBinding
import utils.FragmentUtils
import app.menu.OoiNavigator
import app.picker.OoiPicker
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.search.SearchType
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R

class OoiPickerFragment : ModuleFragment(),
    OoiPicker.Listener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = ViewBinding.inflate(R.layout.fragment_container_module_without_toolbar, inflater, container)

        if (childFragmentManager.findFragmentByTag(OOI_PICKER_MODULE_TAG) == null && FragmentUtils.canAttach(this)) {
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the risk of the add not being restored later.
            childFragmentManager.beginTransaction()
                .add(R.id.fragment_container,
                    OoiPicker.newInstance(setOf(), false, true, setOf()),
                    OOI_PICKER_MODULE_TAG)
                .commitAllowingStateLoss()
        }

        setupRootView(binding.root)

        return binding.root
    }

    override fun onOoiTypesSelected(fragment: OoiPicker?, selectedOoiTypes: List<OoiType>?) {
        // A null or empty list does nothing, and a type for which SearchType.from returns null is
        // ignored, so no navigation happens.
        selectedOoiTypes?.firstOrNull()?.let { ooiType ->
            SearchType.from(ooiType)?.let {
                OoiNavigator.showSearchResults(this, it)
            }
        }
    }

    override fun onFragmentFinished(fragment: BaseFragment) {
        closeFragment()
    }

    companion object Factory {
        private const val OOI_PICKER_MODULE_TAG = "ooi_picker_module_fragment"

        @JvmStatic
        fun newInstance(title: String? = null): OoiPickerFragment {
            return OoiPickerFragment().apply {
                arguments = Bundle().apply {
                    // The title key is written only when a title is given, so a null title leaves
                    // an empty arguments bundle.
                    title?.let { putString("module_title", it) }
                }
            }
        }
    }
}
