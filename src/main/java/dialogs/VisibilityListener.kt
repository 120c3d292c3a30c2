package dialogs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Hears when a screen of a given class is shown and hidden: the screen tells it with [notify],
 * the listener is registered (local broadcasts) for [keyFor] that class.
 */
abstract class VisibilityListener : BroadcastReceiver() {

    abstract fun onShown()

    abstract fun onHidden()

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getBooleanExtra(EXTRA_SHOWN, false)) onShown() else onHidden()
    }

    companion object {
        private const val ACTION_PREFIX = "dialogs.VISIBILITY_CHANGED:"
        private const val EXTRA_SHOWN = "shown"

        @JvmStatic
        fun keyFor(screen: Class<*>): IntentFilter = IntentFilter(ACTION_PREFIX + screen.name)

        /**
         * Tells the listeners of [screen]'s class that it is now [shown] or hidden.
         */
        @JvmStatic
        fun notify(context: Context, screen: Class<*>, shown: Boolean) {
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent(ACTION_PREFIX + screen.name).putExtra(EXTRA_SHOWN, shown))
        }
    }
}
