/*
 * Shows an item's elevation profile, expanded, inside an AlertDialog with a close button. The
 * profile data comes from the nearest DetailFragment.Listener's getOoiDetailed at creation time,
 * not from the arguments. When no listener or item is found, the view is still shown, expanded but
 * unbound.
 */
package elevation

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.detail.modules.DetailFragment
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.content.verbose.views.elevationprofile.OoiElevationProfileView
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import dialogs.AppDialogFragment
import formatting.OoiFormatter

/**
 * The elevation profile of the item on the hosting detail page, expanded, in a dialog titled with
 * the item's title.
 */
class ElevationProfileDialog : AppDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val profile = OoiElevationProfileView(context)
        BaseFragment.findListener(this, DetailFragment.Listener::class.java)?.getOoiDetailed()?.let { ooi ->
            profile.bind(OAX(context), OAGlide.with(this), OoiFormatter.create(context), ooi)
        }
        profile.setExpanded(true)
        // Falls back to the generic elevation_profile string when the stored title is null, for
        // example when the item had no title.
        return AlertDialog.Builder(context)
            .setTitle(arguments?.getString(ARG_TITLE) ?: getString(R.string.elevation_profile))
            .setView(profile)
            .setPositiveButton(R.string.close, null)
            .create()
    }

    companion object {
        private const val ARG_TITLE = "title"

        @JvmStatic
        fun newInstance(ooi: OoiDetailed): ElevationProfileDialog = ElevationProfileDialog().apply {
            // Only the title is saved, so after recreation the item is fetched again from the
            // listener.
            arguments = Bundle().apply { putString(ARG_TITLE, ooi.title) }
        }
    }
}
