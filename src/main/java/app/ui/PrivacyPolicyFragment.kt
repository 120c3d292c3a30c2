package app.ui

import android.os.Bundle
import com.zendelix.sdk.OAX
import com.zendelix.sdk.modules.ProjectModuleX

/**
 * The project's privacy policy as a web page; without a "url" argument it opens the project's
 * privacy portal page.
 */
class PrivacyPolicyFragment : BaseWebFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val arguments = arguments ?: Bundle().also { arguments = it }
        if (arguments.getString(ARG_URL) == null) {
            arguments.putString(ARG_URL, OAX(requireContext()).projectX().portalPageUrl(ProjectModuleX.PortalPage.PRIVACY))
        }
        super.onCreate(savedInstanceState)
    }
}
