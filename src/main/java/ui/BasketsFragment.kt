package ui

import android.os.Bundle
import com.zendelix.sdk.api.sync.query.BasketsRepositoryQuery
import com.zendelix.showcase.framework.BaseFragment
import datasource.RepositoryQueryDataSource
import fe.ListConfig

/**
 * The list screen of the user's own lists, as the device holds them.
 */
class BasketsFragment : ListViewFragment() {

    class Builder internal constructor() {
        private var titleResId = 0
        private val options = Bundle()

        fun title(titleResId: Int) = apply { this.titleResId = titleResId }
        fun showCreateButton(show: Boolean) = apply { options.putBoolean("show_create_button", show) }
        fun showSearch(show: Boolean) = apply { options.putBoolean("show_search", show) }
        fun showFilter(show: Boolean) = apply { options.putBoolean("show_filter", show) }

        fun build(): BasketsFragment = BasketsFragment().apply {
            arguments = ListViewFragment.arguments(
                null,
                false,
                0,
                null,
                ListConfig.newArgumentsBuilder()
                    .setDataSource(RepositoryQueryDataSource(BasketsRepositoryQuery.builder().build()))
            ).apply {
                putInt(BaseFragment.ARG_MODULE_TITLE_ID, titleResId)
                putAll(options)
            }
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
