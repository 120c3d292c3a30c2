/*
 * Prepares a notification builder: it may replace the small icon with one taken from the
 * fragment's arguments, and it always attaches a tap action that opens the track recorder screen.
 * As a (NotificationCompat.Builder) -> Unit, it can be passed wherever such a function is
 * expected.
 */
package app.ui

import android.app.PendingIntent
import app.menu.NavItemType
import com.zendelix.showcase.UriIntentFactory
import com.zendelix.showcase.trackrecorder.TrackRecorderService
import androidx.core.app.NotificationCompat

class NotificationConfigurator(
    private val fragment: TrackRecorderModuleFragment,
    private val service: TrackRecorderService) : (NotificationCompat.Builder) -> Unit {

    override fun invoke(builder: NotificationCompat.Builder) {
        configureNotification(builder)
    }

    fun configureNotification(builder: NotificationCompat.Builder) {
        // Customize icon if defined
        val iconId = fragment.arguments?.getInt(
            "module_menu_item_icon_selected",
            fragment.arguments?.getInt("module_menu_item_icon") ?: 0
        ) ?: 0
        // The selected icon wins over the plain module icon, and missing arguments or keys fall
        // back to 0, which keeps the builder's current icon. For example, if only
        // module_menu_item_icon is set, its id is used.
        if (iconId != 0) {
            builder.setSmallIcon(iconId)
        }

        val intent = UriIntentFactory.createIntent(service, NavItemType.TRACK_RECORDER)
        // Newer Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE. FLAG_UPDATE_CURRENT makes
        // a later call with request code 0 refresh the existing pending intent's extras instead of
        // keeping the old ones.
        builder.setContentIntent(
            PendingIntent.getActivity(
                service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
    }
}
