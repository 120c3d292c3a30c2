/*
 * Detail module that lists up to four descriptive text sections of an object, in the order rooms,
 * kitchen, wellness and surroundings. hasDescription decides whether the module has anything to
 * show, and showDetails adds a section for each text that is present.
 */
package app.detail.modules

import android.os.Bundle
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import content.OoiUtils
import util.DeviceUtils
import com.zendelix.sdk.utils.StringUtils

class DescriptionFragment : DetailFragment() {

    override fun showDetails(ooi: OoiDetailed) {
        // Returns without adding anything once the fragment is detached or its state has been
        // saved.
        if (isDetached || isStateSaved) {
            return
        }

        val texts = ooi.texts ?: return
        // Each section is added only when its text is non-null; hasDescription checks the same
        // four texts with StringUtils.hasText instead.
        texts.roomsDescription?.let { text ->
            DeviceUtils.addTextSection(requireContext(), contentLayout(), R.string.poi_roomsDescription, text)
        }
        texts.kitchenDescription?.let { text ->
            DeviceUtils.addTextSection(requireContext(), contentLayout(), R.string.poi_kitchenDescription, text)
        }
        texts.wellnessDescription?.let { text ->
            DeviceUtils.addTextSection(requireContext(), contentLayout(), R.string.poi_wellnessDescription, text)
        }
        texts.surroundingsDescription?.let { text ->
            DeviceUtils.addTextSection(requireContext(), contentLayout(), R.string.poi_surroundingsDescription, text)
        }
    }

    // Module Factory

    companion object {

        @JvmStatic
        fun hasDescription(detailed: OoiDetailed): Boolean {
            // Hidden objects and objects without texts never get this module; otherwise one of the
            // four texts passing StringUtils.hasText is enough.
            return !OoiUtils.isHidden(detailed) && detailed.texts != null &&
                (StringUtils.hasText(detailed.texts.surroundingsDescription) ||
                    StringUtils.hasText(detailed.texts.wellnessDescription) ||
                    StringUtils.hasText(detailed.texts.roomsDescription) ||
                    StringUtils.hasText(detailed.texts.kitchenDescription))
        }

        @JvmStatic
        fun newInstance(): DescriptionFragment {
            val fragment = DescriptionFragment()
            val args = Bundle()
            args.putInt("module_title_id", R.string.description)
            fragment.arguments = args
            return fragment
        }
    }
}
