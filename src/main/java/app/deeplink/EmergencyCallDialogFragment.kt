/*
 * Opens the phone dialer with an emergency number and closes itself, showing only an empty
 * placeholder view. onCreate obtains the EmergencyCallViewModel, and onActivityCreated observes
 * its emergencyNumber value. Each emission closes the fragment and then starts a dial intent from
 * the hosting activity.
 */
package app.deeplink

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.zendelix.showcase.api.viewmodel.EmergencyCallViewModel
import com.zendelix.showcase.framework.ModuleFragment as BaseModuleFragment

class EmergencyCallDialogFragment : BaseModuleFragment() {

    private lateinit var viewModel: EmergencyCallViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.emergencyNumber().observe(lifecycleOwner()) { emergencyNumber ->
            closeFragment()
            val activity = requireActivity()
            val intent = Intent(Intent.ACTION_DIAL).apply {
                // Prefers the emergency number and falls back to the medical one. If both are
                // null, the intent carries no data and the dialer opens empty.
                if (emergencyNumber?.emergency != null) {
                    data = Uri.parse("tel:${emergencyNumber.emergency}")
                } else {
                    emergencyNumber?.medical?.let {
                        data = Uri.parse("tel:${it}")
                    }
                }
            }
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(EmergencyCallViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A bare View is enough because nothing is displayed, but setupRootView still receives it.
        val view = View(inflater.context)
        setupRootView(view)
        return view
    }

}
