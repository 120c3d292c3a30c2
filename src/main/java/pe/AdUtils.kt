package pe

import android.content.Context
import android.view.View
import com.zendelix.showcase.framework.views.AdMobView

object AdUtils {

    /**
     * Pro members see no ads: the ad views are hidden for them and shown to everyone else.
     */
    @JvmStatic
    fun applyProStatus(context: Context?, isProUser: Boolean, adViews: List<AdMobView>) {
        adViews.forEach { it.visibility = if (isProUser) View.GONE else View.VISIBLE }
    }
}
