/*
 * Builds its screen in code: a switch for sending the user's own beacon and, below it, the last
 * known positions of the buddies whose ids came in the arguments, fetched once. Switching on first
 * asks BuddyBeaconStarter whether location can be used; only then is the state stored and the
 * beacon service started, otherwise the switch flips back off.
 */
package buddybeacon

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage
import com.zendelix.showcase.buddybeacon.BuddyBeaconService
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R

/**
 * The buddy beacon: a switch that starts and stops sending the user's position, and the last
 * positions of the buddies watched ([ARG_USER_IDS]).
 */
class BuddyBeaconFragment : ModuleFragment() {

    /**
     * Cleared in onDestroyView, so a position answer that arrives after the view is gone finds
     * null and is dropped.
     */
    private var buddiesView: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL

        val sending = Switch(context)
        sending.setText(R.string.buddybeacon_send_my_beacon)
        val store = SendingIntervalStore(context)
        // Set from the stored state before the listener is attached, so this assignment starts or
        // stops nothing.
        sending.isChecked = store.isEnabled()
        sending.setOnCheckedChangeListener { view, checked ->
            if (checked) {
                // Flipping the switch back to false runs this listener again with checked false,
                // which stores sending as off and sends the service a stop action.
                BuddyBeaconStarter.start(context) { possible ->
                    if (possible) setSending(true) else view.isChecked = false
                }
            } else {
                setSending(false)
            }
        }
        layout.addView(sending)

        val buddies = LinearLayout(context)
        buddies.orientation = LinearLayout.VERTICAL
        layout.addView(buddies)
        buddiesView = buddies
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // No user ids in the arguments means no request and an empty list.
        val userIds = arguments?.getStringArrayList(ARG_USER_IDS).orEmpty()
        if (userIds.isNotEmpty()) {
            oax().buddyBeacon().fetchLastLocations(userIds).async { result -> showBuddies(result?.data.orEmpty()) }
        }
    }

    override fun onDestroyView() {
        buddiesView = null
        super.onDestroyView()
    }

    private fun setSending(sending: Boolean) {
        val context = requireContext()
        SendingIntervalStore(context).setEnabled(sending)
        val action = if (sending) BuddyBeaconService.ACTION_START else BuddyBeaconService.ACTION_STOP
        context.startService(Intent(context, BuddyBeaconService::class.java).setAction(action))
    }

    private fun showBuddies(messages: List<BuddyBeaconMessage>) {
        val list = buddiesView ?: return
        list.removeAllViews()
        messages.forEach { message ->
            val row = TextView(list.context)
            val point = message.point
            // A row reads like "user · 47.42100, 10.98500 · time"; a missing id, point or
            // timestamp is left out together with its separator.
            row.text = listOfNotNull(message.userId, point?.let { "%.5f, %.5f".format(it.latitude, it.longitude) },
                message.timestamp).joinToString(" · ")
            list.addView(row)
        }
    }

    companion object {
        const val ARG_USER_IDS = "user_ids"

        /**
         * The beacon screen, watching the buddies [userIds] (null: none).
         */
        @JvmStatic
        fun newInstance(userIds: List<String>?): BuddyBeaconFragment = BuddyBeaconFragment().apply {
            arguments = Bundle().apply { userIds?.let { putStringArrayList(ARG_USER_IDS, ArrayList(it)) } }
        }
    }
}
