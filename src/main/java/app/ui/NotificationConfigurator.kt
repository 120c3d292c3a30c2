package app.ui

import android.app.PendingIntent
import app.menu.NavItemType
import com.zendelix.showcase.UriIntentFactory
import com.zendelix.showcase.trackrecorder.TrackRecorderService
import k0.l_2

class NotificationConfigurator(
    private val fragment: TrackRecorderModuleFragment,
    private val service: TrackRecorderService) : (l_2.d_2) -> Unit {

    override fun invoke(builder: l_2.d_2) {
        configureNotification(builder)
    }

    fun configureNotification(builder: l_2.d_2) {
        // Customize icon if defined
        val iconId = fragment.arguments?.getInt(
            "module_menu_item_icon_selected",
            fragment.arguments?.getInt("module_menu_item_icon") ?: 0
        ) ?: 0
        if (iconId != 0) {
            builder.A(iconId)
        }

        val intent = UriIntentFactory.createIntent(service, NavItemType.TRACK_RECORDER)
        builder.m(
            PendingIntent.getActivity(
                service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
    }
}
