/*
 * Module screen with up to two stacked basket lists. Builder packs two DataSources, a divider
 * flag, an auto-hide flag and a title into the argument Bundle. onCreateView reads these back,
 * moves a lone second source into first place, and adds the first list as child fragment
 * "first_fragment". The optional divider and the second list are added later, in
 * onPagerDataChanged, only after the first list reports a non-empty page. So an empty first list
 * means the second never appears. Snippet taps are passed to OoiNavigator.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import binding.ViewBinding as ViewBinder
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.query.BasketsRepositoryQuery
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.api.sync.query.StarredBasketsRepositoryQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.LayoutSettings
import com.zendelix.zugspitzregion.R as AppR
import datasource.DataSource
import datasource.ListDataSource
import datasource.RepositoryQueryDataSource
import errors.FragmentErrorUtils
import fe.ListConfig
import overlayfilter.PagedResult
import purchase.PurchaseManager
import app.menu.OoiNavigator
import utils.FragmentUtils
import divider.DividerFragment

class MyListsFragment : ModuleFragment(), ListConfig.OoiListListener, ListConfig.SnippetSelectionListener {

    /**
     * Filled from the arguments in onCreateView and read again in onPagerDataChanged, so
     * onCreateView must run before any pager callback.
     */
    private var firstSource: DataSource? = null
    private var secondSource: DataSource? = null
    private var showDivider: Boolean = false
    private var hideIfEmpty: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binder = ViewBinder.inflate(AppR.layout.fragment_my_lists_module, inflater, container)

        val toolbar = binder.findView(AppR.id.toolbar) as Toolbar
        setupToolbar(toolbar)

        val arguments = getArguments()
        if (arguments != null) {
            // These keys must match Builder.buildArguments, including the first source's
            // "ARG_SECOND_FIRST_SOURCE".
            firstSource = arguments.getParcelable("ARG_SECOND_FIRST_SOURCE")
            secondSource = arguments.getParcelable("ARG_SECOND_DATA_SOURCE")
            showDivider = arguments.getBoolean("ARG_SHOW_DIVIDER")
            hideIfEmpty = arguments.getBoolean("auto_hide_if_empty")

            // Example: a Builder with only withStarredBaskets(true) stores it as the second
            // source. Here the starred list becomes first and the divider is dropped, since
            // nothing follows it.
            if (secondSource != null && firstSource == null) {
                firstSource = secondSource
                secondSource = null
                showDivider = false
            }
        }

        // Show create list button if allowed
        FragmentErrorUtils.checkCreatePermission(this) { hasPermission: Boolean ->
            if (!hasPermission && !PurchaseManager.isPurchased(requireContext())) {
                // With neither create permission nor a purchase, the toolbar gets no create menu.
                return@checkCreatePermission
            }

            toolbar.inflateMenu(AppR.menu.create_basket_menu)
        }

        // The tag check keeps a re-created view from adding the first list twice, and canAttach
        // guards the fragment state.
        if (FragmentUtils.canAttach(this) && childFragmentManager.findFragmentByTag("first_fragment") == null) {
            // Without a query or snippets there is nothing to show
            if ((firstSource as? RepositoryQueryDataSource)?.query == null) {
                // Example: withMyLists(false) and no other source leaves firstSource null. Both
                // casts then give null, so only the root view is set up and no list is added.
                val hasSnippets = (firstSource as? ListDataSource)?.snippets()?.isNotEmpty() == true
                if (!hasSnippets) {
                    setupRootView(binder.findView(AppR.id.fragment_container))
                    return binder.root()
                }
            }

            // Only the two known source types are passed on. Any other DataSource leaves the
            // builder without one.
            val builder = ListConfig.builder()
            if (firstSource is RepositoryQueryDataSource) {
                builder.setDataSource(firstSource)
            } else if (firstSource is ListDataSource) {
                builder.setDataSource(firstSource)
            }

            // commit is asynchronous, so the list appears after this method returns.
            childFragmentManager.beginTransaction()
                .add(AppR.id.fragment_container, builder.build(), "first_fragment")
                .commit()
        }

        setupRootView(binder.findView(AppR.id.fragment_container))
        return binder.root()
    }

    override fun onSnippetSelected(fragment: ListConfig, snippet: OoiSnippet) {
        OoiNavigator.openSnippetFromFragment(fragment, snippet)
    }

    /**
     * Only "first_fragment" pages matter here. The "second_fragment" lookup makes the extra
     * content get added once.
     */
    override fun onPagerDataChanged(fragment: ListConfig, pagerData: PagedResult<OoiSnippet>) {
        if (!FragmentUtils.canAttach(this)) {
            return
        }
        if ("first_fragment" == fragment.tag) {
            if (!pagerData.items.isEmpty() && childFragmentManager.findFragmentByTag("second_fragment") == null) {
                val transaction = childFragmentManager.beginTransaction()
                if (showDivider) {
                    // Fixed spacing: height 64, margin 16 and no padding.
                    val dividerFragment = DividerFragment.newInstance(
                        LayoutSettings.builder().height(64)
                            .visible(true)
                            .margin(16)
                            .padding(0)
                            .build())
                    transaction.add(AppR.id.fragment_container, dividerFragment)
                }
                var hasRepositoryQuery = false
                if (secondSource is RepositoryQueryDataSource) {
                    val repositoryQuery: RepositoryQuery? = (secondSource as RepositoryQueryDataSource).query
                    hasRepositoryQuery = repositoryQuery != null
                }
                var hasSnippets = false
                if (secondSource is ListDataSource) {
                    val snippetList = (secondSource as ListDataSource).snippets()
                    hasSnippets = snippetList?.isNotEmpty() == true
                }
                // The divider sits in the same uncommitted transaction, so returning here drops it
                // too. The divider never shows without a second list.
                if (!hasRepositoryQuery && !hasSnippets) {
                    return
                }
                val builder = ListConfig.builder()
                if (secondSource is RepositoryQueryDataSource) {
                    builder.setDataSource(secondSource)
                } else if (secondSource is ListDataSource) {
                    builder.setDataSource(secondSource)
                }
                // Added after the divider in the same transaction, into the container that already
                // holds the first list.
                transaction.add(AppR.id.fragment_container, builder.build(), "second_fragment")
                transaction.commit()
            }
        }
    }

    /**
     * Fluent builder. Every setter overwrites, so between withMyLists and withFirstSource, or
     * withStarredBaskets and withSecondSource, the later call wins.
     */
    class Builder {

        private var firstSource: DataSource? = null
        private var secondSource: DataSource? = null
        private var showDivider: Boolean = false
        private var hideIfEmpty: Boolean = false
        /**
         * -1 marks that no title resource is set.
         */
        private var titleId: Int = -1
        private var title: String? = null

        /**
         * true sets a query over all baskets except the recently-viewed one's local id. It goes
         * through a ListConfig builder and is read back with getDataSource. false clears
         * firstSource, even one set earlier.
         */
        fun withMyLists(showMyLists: Boolean): Builder {
            firstSource = when (showMyLists) {
                true -> ListConfig.builder()
                        .setDataSource(RepositoryQueryDataSource(
                            BasketsRepositoryQuery.builder()
                                .excludeIds(BasketsRepository.BasketId.RECENTLY_VIEWED.getLocalId())
                                .build()))
                    .getDataSource()
                false -> null
            }
            return this
        }

        /**
         * true sets a query of the starred baskets as the second source, and false clears it.
         */
        fun withStarredBaskets(showStarredBaskets: Boolean): Builder {
            secondSource = when (showStarredBaskets) {
                true -> ListConfig.builder()
                        .setDataSource(RepositoryQueryDataSource(StarredBasketsRepositoryQuery.builder().build()))
                    .getDataSource()
                false -> null
            }
            return this
        }

        fun withAutoHide(hideIfEmpty: Boolean): Builder {
            this.hideIfEmpty = hideIfEmpty
            return this
        }

        fun withFirstSource(dataSource: DataSource): Builder {
            firstSource = dataSource
            return this
        }

        fun withSecondSource(dataSource: DataSource): Builder {
            secondSource = dataSource
            return this
        }

        fun withDivider(showDivider: Boolean): Builder {
            this.showDivider = showDivider
            return this
        }

        fun withTitleId(titleId: Int): Builder {
            this.titleId = titleId
            return this
        }

        fun withTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun buildArguments(): Bundle {
            val arguments = Bundle()
            // With no title at all, it falls back to R.string.lists. This writes to titleId, so
            // later calls keep the fallback. If both a title and an id are set, both keys are
            // written.
            if (title == null && titleId == -1) {
                titleId = R.string.lists
            }
            if (titleId != -1) {
                arguments.putInt("module_title_id", titleId)
            }
            if (title != null) {
                arguments.putString("module_title", title)
            }
            arguments.putBoolean("ARG_SHOW_DIVIDER", showDivider)
            // Null sources are stored as null, and onCreateView reads them back as null.
            arguments.putParcelable("ARG_SECOND_FIRST_SOURCE", firstSource)
            arguments.putParcelable("ARG_SECOND_DATA_SOURCE", secondSource)
            arguments.putBoolean("auto_hide_if_empty", hideIfEmpty)
            return arguments
        }

        fun build(): MyListsFragment {
            val fragment = MyListsFragment()
            fragment.setArguments(buildArguments())
            return fragment
        }
    }

    companion object {

        /**
         * Entry point for setting up the fragment; call build() or buildArguments() on the result.
         */
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
