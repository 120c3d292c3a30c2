package buddybeacon

import androidx.fragment.app.Fragment
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.settings.PreferenceStore

/**
 * Opens the buddy beacon from the map and its menus.
 */
object BuddyBeaconNavigator {

    private const val KNOWLEDGE_PAGES_SHOWN = "buddybeacon_knowledgepages"

    /**
     * The beacon screen watching [userIds] (null: none).
     */
    @JvmStatic
    fun showOverview(fragment: Fragment, userIds: List<String>?) {
        BaseFragment.delegateFor(fragment).showFragment(BuddyBeaconFragment.newInstance(userIds), null)
    }

    /**
     * The beacon screen for sending; with [skipIntro] the knowledge pages about it count as seen.
     */
    @JvmStatic
    fun showSending(fragment: Fragment, userIds: List<String>?, skipIntro: Boolean) {
        if (skipIntro) PreferenceStore(fragment.requireContext()).markShown(KNOWLEDGE_PAGES_SHOWN)
        showOverview(fragment, userIds)
    }

    @JvmStatic
    fun showWatching(fragment: Fragment, skipIntro: Boolean) = showSending(fragment, null, skipIntro)

    @JvmStatic
    fun openBuddyBeacon(fragment: Fragment, userIds: List<String>?, skipIntro: Boolean) =
        showSending(fragment, userIds, skipIntro)

    /**
     * The beacon screen watching the senders [userIds] of a beacon shown on the map.
     */
    @JvmStatic
    fun sendBeacon(fragment: Fragment, userIds: List<String>) = showOverview(fragment, userIds)
}
