package app

import androidx.fragment.app.Fragment
import com.zendelix.navigation.R
import content.ProFeatureDialog

/**
 * The features only Pro members get, and the notice that explains one to a member who has not
 * got Pro.
 */
object ProFeatures {

    const val PAYWALL_TAG = "pro_paywall"

    private const val INFO_TAG = "pro_feature_info"

    enum class Feature(val descriptionRes: Int) {
        SAVE_OFFLINE(R.string.pro_feature_save_offline)
    }

    @JvmStatic
    fun showInfo(fragment: Fragment, config: ProFeatureDialog.Config) {
        if (fragment.childFragmentManager.findFragmentByTag(INFO_TAG) != null) return
        ProFeatureDialog.newInstance(config).show(fragment.childFragmentManager, INFO_TAG)
    }
}
