/*
 * Shows the busy state while the user profile loads, then fills a vertical list with one text row
 * per zone, or with a single notice when there are none. The profile arrives asynchronously, so
 * the rows are added only if the view still exists.
 */
package privacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import binding.ViewBinding
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.AccountSettings
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.zugspitzregion.R
import com.zendelix.navigation.R as NavigationR
import java.util.Locale

/**
 * The signed-in user's privacy zones, one row each: the centre and the radius in metres.
 */
class PrivateZoneListFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = ViewBinding.inflate(R.layout.fragment_private_zone_list_module, inflater, container)
        setupToolbar(binding.findView(R.id.toolbar) as Toolbar?)
        // Unchecked cast: the layout must contain this list, otherwise this line throws.
        val list = binding.findView(R.id.private_zone_list) as LinearLayout
        val loadingState = binding.findView(R.id.loading_state) as LoadingStateView?
        loadingState?.state = LoadingStateView.State.BUSY

        // When loadProfile gives null, nothing is loaded and only the busy state ends. The result
        // arrives later, so a screen whose view is gone by then is left untouched.
        RepositoryManager.instance(requireContext()).userProfile.loadProfile()?.async { user ->
            if (view == null) return@async
            loadingState?.state = LoadingStateView.State.IDLE
            // A missing user, missing settings or missing zones all give an empty list, which
            // shows the no-zones notice.
            showZones(list, user?.accountSettings?.privateZones.orEmpty())
        } ?: run { loadingState?.state = LoadingStateView.State.IDLE }

        val root = binding.root
        setupRootView(root)
        return root
    }

    private fun showZones(list: LinearLayout, zones: List<AccountSettings.PrivateZone>) {
        list.removeAllViews()
        if (zones.isEmpty()) {
            list.addView(TextView(requireContext()).apply { setText(NavigationR.string.privacy_noZones) })
        }
        zones.forEach { zone ->
            list.addView(TextView(requireContext()).apply {
                // Locale.US keeps a dot as the decimal separator on every device, and a zone
                // without a point shows 0.00000. Example: latitude 47.5, longitude 11.0 and radius
                // 150 give "47.50000, 11.00000 · 150 m".
                text = String.format(Locale.US, "%.5f, %.5f · %d m", zone.point?.latitude ?: 0.0, zone.point?.longitude ?: 0.0, zone.radius)
            })
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): PrivateZoneListFragment = PrivateZoneListFragment().apply {
            arguments = Bundle().apply { putInt("module_title_id", NavigationR.string.title_privacy_privacyZones) }
        }
    }
}
