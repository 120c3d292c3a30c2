package dialogs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Hears, through the app's local broadcasts, that a dialog of one class was closed.
 */
abstract class DialogClosedReceiver : BroadcastReceiver() {

    abstract fun onDialogClosed()

    override fun onReceive(context: Context, intent: Intent) {
        onDialogClosed()
    }

    companion object {
        private const val ACTION_PREFIX = "com.zendelix.showcase.DIALOG_CLOSED:"

        /**
         * The filter for the closing of dialogs of [dialogClass].
         */
        @JvmStatic
        fun filterFor(dialogClass: Class<*>): IntentFilter = IntentFilter(ACTION_PREFIX + dialogClass.name)

        /**
         * Tells the receivers that a dialog of [dialogClass] was closed.
         */
        @JvmStatic
        fun sendClosed(context: Context, dialogClass: Class<*>) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_PREFIX + dialogClass.name))
        }
    }
}
