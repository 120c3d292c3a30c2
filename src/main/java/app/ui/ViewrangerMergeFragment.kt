package app.ui

import android.os.Bundle
import com.zendelix.showcase.framework.BaseFragment

/**
 * The server's page that takes over a partner profile with its merge token.
 */
class ViewrangerMergeFragment : BaseWebFragment() {

    companion object {
        @JvmStatic
        fun newInstance(token: String?, title: String?, url: String?): ViewrangerMergeFragment =
            ViewrangerMergeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putString(BaseFragment.ARG_MODULE_TITLE, title)
                    putString("viewranger_merge_token", token)
                }
            }
    }
}
