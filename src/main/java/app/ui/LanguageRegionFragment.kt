/*
 * Builds a settings screen that inflates a layout with a toolbar and hosts one PreferencesFragment
 * in its child container. If the child manager already holds that child, it is reused rather than
 * added again. newInstance stores the title string resource in the arguments under
 * "module_title_id".
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import binding.ViewBinding
import com.zendelix.showcase.framework.ModuleFragment as ToolbarFragment
import com.zendelix.showcase.settings.PreferencesFragment
import com.zendelix.zugspitzregion.R

class LanguageRegionFragment : ToolbarFragment() {
    private var preferencesFragment: PreferencesFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = ViewBinding.inflate(R.layout.fragment_edit_user_preference_module, inflater, container)
        setupToolbar(layout.findView(R.id.toolbar) as Toolbar?)

        // After recreation the child FragmentManager restores fragments it added before, so
        // looking one up first avoids adding a second PreferencesFragment to the same container.
        preferencesFragment = childFragmentManager.findFragmentById(
            R.id.fragment_container
        ) as PreferencesFragment?

        if (preferencesFragment == null) {
            preferencesFragment = PreferencesFragment()
            childFragmentManager.beginTransaction()
                .add(
                    R.id.fragment_container,
                    preferencesFragment!!
                ).commit()
        }

        return layout.rootView().also {
            setupRootView(it)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): LanguageRegionFragment {
            return LanguageRegionFragment().apply {
                // The title is passed as a resource id under "module_title_id", not as resolved
                // text.
                arguments = Bundle().apply {
                    putInt(
                        "module_title_id",
                        com.zendelix.navigation.R.string.settings_language_and_region
                    )
                }
            }
        }
    }
}
