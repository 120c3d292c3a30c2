package widgets

import android.app.Activity
import com.zendelix.showcase.content.verbose.views.elevationprofile.OoiElevationProfileView

/**
 * Lays the activity's screen out again whenever the elevation profile expands or collapses, so
 * the views around it make room for it.
 */
fun registerElevationProfile(activity: Activity?, view: OoiElevationProfileView?) {
    view ?: return
    view.addListener(object : OoiElevationProfileView.Listener(null) {
        override fun onExpanded() {
            activity?.window?.decorView?.requestLayout()
        }

        override fun onCollapsed() {
            activity?.window?.decorView?.requestLayout()
        }
    })
}
