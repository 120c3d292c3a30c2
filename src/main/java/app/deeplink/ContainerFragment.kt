/*
 * Hosts a screen whose only job is to launch an Intent passed in through its arguments and then
 * close itself. onCreateView inflates the container layout, wires up the toolbar and the root
 * container, and keeps a reference to the loading view. Each onResume then starts the stored
 * Intent, if one is present, and calls closeFragment.
 */
package app.deeplink

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.zugspitzregion.R
import binding.ViewBinding as LayoutBinder

class ContainerFragment : ModuleFragment() {
    lateinit var loadingStateView: LoadingStateView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = LayoutBinder.inflate(R.layout.fragment_container_module, inflater, container)
        setupToolbar(view.findView(R.id.toolbar) as Toolbar)

        loadingStateView = view.findView(R.id.loading_state) as LoadingStateView

        setupRootView(view.findView(R.id.fragment_container))

        return view.rootView()
    }

    override fun onResume() {
        super.onResume()

        // A missing arguments Bundle and a missing entry both give null. In that case nothing is
        // started, but the fragment still closes on the next line.
        val intent = arguments?.getParcelable<Intent>(EXTRA_INTENT)
        if (intent != null) {
            activity?.startActivity(intent)
        }

        closeFragment()
    }

    companion object {

        /**
         * Parcelable("intent", Intent)
         */
        const val EXTRA_INTENT = "intent"
    }
}
