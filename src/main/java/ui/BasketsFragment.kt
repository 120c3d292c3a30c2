package ui

import android.os.Bundle
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.query.BasketsRepositoryQuery
import com.zendelix.showcase.framework.BaseFragment
import datasource.RepositoryQueryDataSource
import fe.ListConfig
import com.zendelix.zugspitzregion.R

/**
 * The list screen of the user's own lists, as the device holds them, with a "create list" item
 * in the toolbar when asked. The search and filter options are kept in the arguments; this screen
 * offers neither.
 */
class BasketsFragment : ListViewFragment() {

    class Builder internal constructor() {
        private var titleResId = 0
        private val options = Bundle()

        fun title(titleResId: Int) = apply { this.titleResId = titleResId }
        fun showCreateButton(show: Boolean) = apply {
            options.putInt(BaseFragment.ARG_MODULE_TOOLBAR_MENU_ID, if (show) R.menu.create_basket_menu else 0)
        }
        fun showSearch(show: Boolean) = apply { options.putBoolean("show_search", show) }
        fun showFilter(show: Boolean) = apply { options.putBoolean("show_filter", show) }

        fun build(): BasketsFragment = BasketsFragment().apply {
            arguments = ListViewFragment.arguments(
                null,
                false,
                0,
                null,
                ListConfig.builder()
                    .setDataSource(RepositoryQueryDataSource(BasketsRepositoryQuery.builder()
                        .excludeIds(BasketsRepository.BasketId.RECENTLY_VIEWED.localId).build()))
            ).apply {
                putAll(options)
                putInt(BaseFragment.ARG_MODULE_TITLE_ID, titleResId)
            }
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
