package app.ui

/**
 * The server's page that takes over a partner profile with its merge token.
 */
class ViewrangerMergeFragment : WebPageFragment() {

    companion object {
        @JvmStatic
        fun newInstance(token: String?, title: String?, url: String?): ViewrangerMergeFragment =
            ViewrangerMergeFragment().apply {
                arguments = arguments(url, title).apply { putString("viewranger_merge_token", token) }
            }
    }
}
