package app.helpers

import android.view.ViewGroup
import app.extensions.getChildViews
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.AdMobView

/**
 * Stand-in for loading ads (the ad service is not part of this build): the ad places stay empty
 * and hidden.
 */
object AdManager {

    @JvmStatic
    fun loadAds(fragment: BaseFragment, adView: AdMobView?) {
        adView?.visibility = android.view.View.GONE
    }

    /**
     * Hides the ad places among the children of [container].
     */
    @JvmStatic
    fun initAdViews(container: ViewGroup?) {
        container?.getChildViews()?.filterIsInstance<AdMobView>()?.forEach { it.visibility = android.view.View.GONE }
    }
}
