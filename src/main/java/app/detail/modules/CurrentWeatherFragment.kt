/*
 * Detail module that shows an object's weather description as a single text section; the companion
 * reports whether such a description exists, and newInstance sets the module title.
 */
package app.detail.modules

import android.os.Bundle
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import util.DeviceUtils

class CurrentWeatherFragment : DetailFragment() {

    override fun showDetails(ooi: OoiDetailed) {
        // With null texts nothing is added; otherwise weatherDescription is passed on without its
        // own null or empty check, which hasWeatherDescription does instead.
        ooi.texts?.apply {
            DeviceUtils.addTextSection(requireContext(), contentLayout(), R.string.current_weather, weatherDescription)
        }
    }

    // Module Factory

    companion object {

        @JvmStatic
        fun hasWeatherDescription(ooi: OoiDetailed): Boolean {
            val text = ooi.texts?.weatherDescription
            return !text.isNullOrEmpty()
        }

        @JvmStatic
        fun newInstance(): CurrentWeatherFragment {
            val fragment = CurrentWeatherFragment()
            val args = Bundle()
            args.putInt("module_title_id", R.string.current_weather)
            fragment.arguments = args
            return fragment
        }
    }
}
