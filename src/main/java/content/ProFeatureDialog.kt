/*
 * Builds an alert dialog that describes one Pro feature and, on the positive button, opens the
 * paywall carousel in the parent fragment manager. The feature travels as its enum name in the
 * fragment arguments, so the dialog has to be created through newInstance.
 */
package content

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.ProFeatures
import app.paywall.PaywallCarouselDialogFragment
import com.zendelix.navigation.R
import dialogs.AppDialogFragment

/**
 * Tells what a Pro feature offers and leads to the Pro membership paywall.
 */
class ProFeatureDialog : AppDialogFragment() {

    /**
     * Which feature the dialog is about.
     */
    class Config(val feature: ProFeatures.Feature)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        /**
         * Reads back the name that newInstance stored, with valueOf. A dialog created without
         * those arguments throws here, from requireArguments or from the null check.
         */
        val feature = ProFeatures.Feature.valueOf(requireArguments().getString(ARG_FEATURE)!!)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.pro_feature_title)
            .setMessage(feature.descriptionRes)
            .setPositiveButton(R.string.become_pro) { _, _ ->
                PaywallCarouselDialogFragment.newInstance().show(parentFragmentManager, ProFeatures.PAYWALL_TAG)
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        private const val ARG_FEATURE = "pro_feature"

        @JvmStatic
        fun newInstance(config: Config): ProFeatureDialog = ProFeatureDialog().apply {
            // Stores the enum name rather than the Config, so the argument is a plain string in
            // the Bundle and is restored with the fragment's arguments.
            arguments = Bundle().apply { putString(ARG_FEATURE, config.feature.name) }
        }
    }
}
