package app.util

import android.view.View
import androidx.fragment.app.Fragment
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.views.AdMobView

/**
 * Ads on content pages. This build has no ad network (a plain stand-in): no ad is ever loaded, so
 * the ad places of the page stay hidden.
 */
object AdMobUtils {

    @JvmStatic
    fun loadAds(fragment: Fragment, ooi: OoiDetailed, adViews: List<AdMobView>) {
        for (view in adViews) {
            view.visibility = View.GONE
        }
    }
}
