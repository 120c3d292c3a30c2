/*
 * Shows a project page as a discover screen, built from a ProjectPage and a list of campaign ids
 * that arrive together from the view model's combined live data. renderPage swaps the child
 * fragments (a header carousel or gallery, then page widgets) in one transaction. After that
 * transaction commits, it calls showPage, which lets every DiscoverSection found in the layout
 * render the page, or showError when no page came. The hash of the last loaded page survives
 * instance state, so a repeated page keeps its existing child fragments instead of rebuilding
 * them. onCreateView must fill the view references and sections before any render runs.
 */
package app.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import binding.ViewBinding as LayoutBinder
import app.discover.DiscoverAction
import app.discover.DiscoverActionListener
import app.discover.DiscoverSection
import utils.FragmentUtils
import app.extensions.getChildViews
import formatting.OoiFormatter
import app.helpers.AdManager
import util.DeviceUtils
import app.util.ResourceLookup
import gallery.ImageGalleryFragment
import androidx.recyclerview.widget.RecyclerView
import fe.CarouselFragment
import fe.ListConfig
import app.menu.OoiNavigator
import app.pagewidget.PageWidgetFragments
import ec.DimensionUtils
import app.viewmodel.ProjectPageViewModel
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.project.ProjectPage
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.AnalyticsTracker
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.views.AdMobView
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.zugspitzregion.R

/**
 * Besides hosting the page, it serves as the listener that the child carousels, galleries, snippet
 * lists and discover sections call back into.
 */
class DiscoverPageFragment : ModuleFragment(), ListConfig.SnippetSelectionListener, CarouselFragment.Listener,
        ImageGalleryFragment.OnImageClickListener, DiscoverActionListener {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var contentContainer: ViewGroup? = null
    private var adViewTop: AdMobView? = null

    /**
     * Filled in onCreateView with the direct children of the main container that are
     * DiscoverSection views; other children are skipped.
     */
    private var sections: MutableList<DiscoverSection>? = null
    private var mainContainer: LinearLayout? = null

    private lateinit var viewModel: ProjectPageViewModel
    private lateinit var formatter: OoiFormatter

    private var discoverPage: ProjectPage? = null
    /**
     * Zero means nothing loaded yet; it is compared against the next page's hashCode to decide
     * whether child fragments are rebuilt.
     */
    private var lastLoadedHashCode: Int = 0

    private var loadingStateView: LoadingStateView? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observing with the view lifecycle owner stops delivery once the view is destroyed, so
        // renderPage does not touch released views.
        viewModel.combinedLiveData.observe(viewLifecycleOwner) { pair -> renderPage(pair.first, pair.second) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(ProjectPageViewModel::class.java)
        formatter = OoiFormatter.create(requireContext())

        // Arguments are created if absent so later code can read or write them without a null
        // check.
        if (arguments == null) {
            arguments = Bundle()
        }

        lastLoadedHashCode = savedInstanceState?.getInt(STATE_LAST_LOADED_HASH_CODE, 0) ?: 0

        // The impression is tracked only when the fragment is first created, not when it is restored.
        if (savedInstanceState == null) {
            AnalyticsTracker.trackImpression(AnalyticsTracker.FeatureImpression.DISCOVER)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = LayoutBinder.inflate(R.layout.fragment_discover_page_module, inflater, container)

        val toolbar = layout.findView(R.id.toolbar) as Toolbar
        setupToolbar(toolbar)

        // The lookup is by name, so a build without that drawable gets 0 and keeps the plain
        // toolbar title.
        val headerLogoId = ResourceLookup.getResourceId(requireContext(), "discover__header_logo", "drawable")
        if (headerLogoId != 0) {
            toolbar.title = ""
            val logoImageView = ImageView(context)
            logoImageView.setImageResource(headerLogoId)
            logoImageView.adjustViewBounds = true
            toolbar.addView(logoImageView, Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }

        swipeRefreshLayout = layout.findView(R.id.swipe_refresh_layout) as SwipeRefreshLayout?
        swipeRefreshLayout?.setDistanceToTriggerSync(DimensionUtils.dpToPx(requireContext(), 180F))
        swipeRefreshLayout?.setOnRefreshListener(::onRefreshRequested)

        loadingStateView = layout.findView(R.id.loading_state) as LoadingStateView?
        loadingStateView?.setOnReloadClickListener(::onReloadClicked)
        // Stays busy until the first render reaches showPage or showError.
        loadingStateView?.setState(LoadingStateView.State.BUSY)

        contentContainer = layout.findView(R.id.discover_content_container) as ViewGroup?
        sections = mutableListOf()

        mainContainer = layout.findView(R.id.discover_content_main_container) as LinearLayout?
        mainContainer?.also {
            // The same horizontal padding is applied on both sides, while top and bottom padding
            // from the layout are kept.
            val horizontalPadding = DeviceUtils.getScreenPadding(requireActivity())
            it.setPadding(horizontalPadding, it.paddingTop, horizontalPadding, it.paddingBottom)
        }

        mainContainer?.getChildViews()?.forEach {
            (it as? DiscoverSection)?.also { section -> sections?.add(section) }
        }

        adViewTop = layout.findView(R.id.ad_view_top) as AdMobView?
        AdManager.initAdViews(mainContainer)

        return layout.contentView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Persisting the hash lets a restored fragment recognise the same page and keep the child
        // fragments the fragment manager restored.
        outState.putInt(STATE_LAST_LOADED_HASH_CODE, lastLoadedHashCode)

        super.onSaveInstanceState(outState)
    }

    private fun showPage(page: ProjectPage) {

        loadingStateView?.setState(LoadingStateView.State.IDLE)
        swipeRefreshLayout?.isRefreshing = false

        contentContainer?.visibility = View.VISIBLE

        // Each section gets the same page and formatter, then is attached so its actions call back
        // into onDiscoverAction.
        sections?.forEach {
            it.render(oax(), formatter, page)
            it.attachTo(this@DiscoverPageFragment)
        }
        // The top ad is loaded once per render, not once per section.
        AdManager.loadAds(this@DiscoverPageFragment, adViewTop)
    }

    /**
     * Hides content rather than removing it, so a later successful render only needs to make it
     * visible again.
     */
    private fun showError() {

        contentContainer?.visibility = View.GONE

        loadingStateView?.setState(LoadingStateView.State.ERRONEOUS_ICON)
        swipeRefreshLayout?.isRefreshing = false
    }

    /**
     * Runs for every emission, including a null page, which takes the error path after the
     * transaction commits.
     */
    private fun renderPage(page: ProjectPage?, campaignsIds: List<String>?) {
        if (!FragmentUtils.isAlive(this)) {
            return
        }

        val childFragmentManager = childFragmentManager
        var transaction = childFragmentManager.beginTransaction()

        // A null page yields a null hash, which never equals the stored Int, so a null page always
        // counts as changed. Example: stored 0 and a null page give true, then the stored value is
        // reset to 0.
        val pageChanged = page?.hashCode() != lastLoadedHashCode

        lastLoadedHashCode = page?.hashCode() ?: 0
        discoverPage = page

        // Removing all existing children before adding new ones keeps a page change from stacking
        // headers or widgets from the old page.
        if (pageChanged) {
            for (fragment in childFragmentManager.fragments.filterNotNull()) {
                transaction.remove(fragment)
            }
        }

        if (page != null) {
            // Header: featured items, campaign items, the single primary image or an image carousel
            if (page.featured.isNotEmpty()) {
                // Page size 7 and horizontal orientation are shared by all three carousel
                // variants.
                val fragment = CarouselFragment.builder()
                        .listArguments(ListConfig.builder()
                                .setPageSize(7)
                                .setIds(CollectionUtils.asIdList(page.featured))
                                .setOrientation(RecyclerView.HORIZONTAL))
                        .build()

                if (pageChanged) {
                    transaction.add(R.id.discover_content_header_container, fragment, "featured")
                }
            } else if (!campaignsIds.isNullOrEmpty()) {
                val fragment = CarouselFragment.builder()
                        .listArguments(ListConfig.builder()
                                .setPageSize(7)
                                .setIds(campaignsIds)
                                .setOrientation(RecyclerView.HORIZONTAL))
                        .build()

                if (pageChanged) {
                    transaction.add(R.id.discover_content_header_container, fragment, "adsCampaign")
                }
            } else if (page.primaryImage != null && page.images.size == 1) {
                val fragment = ImageGalleryFragment.newInstance(
                        CollectionUtils.wrap(Image.builder()
                                .id(page.primaryImage.id)
                                .build()))

                if (pageChanged) {
                    transaction.add(R.id.discover_content_header_container, fragment, "primaryImage")
                }
            } else if (page.images.size > 1) {
                val fragment = CarouselFragment.builder()
                        .listArguments(ListConfig.builder()
                                .setPageSize(7)
                                .setIds(CollectionUtils.asIdList(page.images))
                                .setOrientation(RecyclerView.HORIZONTAL))
                        .build()

                if (pageChanged) {
                    transaction.add(R.id.discover_content_header_container, fragment, "images")
                }
            }

            // Add widgets
            if (pageChanged) {
                for ((pageIndex, pageContent) in page.basic.withIndex()) {
                    mainContainer?.let {
                        // The helper returns the transaction to continue with, so the variable is
                        // reassigned rather than reused. The tag prefix combines page hash and
                        // block index, for example "12345_2_" for the third block, which keeps
                        // tags distinct across blocks and pages.
                        transaction = PageWidgetFragments.addWidgetsTo(
                                requireContext(),
                                pageContent.items,
                                page.type,
                                childFragmentManager,
                                transaction,
                                it,
                                "${page.hashCode()}_${pageIndex}_")
                    }
                }
            }

            // Deferring to commit makes sections render only after the header and widget fragments
            // are in place.
            transaction.runOnCommit { showPage(page) }
        } else {
            transaction.runOnCommit(::showError)
        }

        // One commit applies removals, additions and the completion callback together.
        transaction.commit()
    }

    override fun onSnippetSelected(fragment: ListConfig, snippet: OoiSnippet) {
        OoiNavigator.openSnippetFromFragment(fragment, snippet)
    }

    /**
     * Called from the error view's reload button; the busy state is set at once and cleared by the
     * next render.
     */
    private fun onReloadClicked(v: View) {
        viewModel.load()

        loadingStateView?.setState(LoadingStateView.State.BUSY)
    }

    /**
     * The swipe spinner is cleared when the resulting render reaches showPage or showError.
     */
    private fun onRefreshRequested() {
        viewModel.refresh()
    }

    fun isHeaderVisible(): Boolean {
        return false
    }

    override fun onImageClick(fragment: ImageGalleryFragment, images: List<Image>, image: Image) {
        ImageGalleryFragment.openImage(this@DiscoverPageFragment, fragment, images, image)
    }

    override fun onFragmentAttached(fragment: CarouselFragment) {
        OoiNavigator.showNavigationList(this@DiscoverPageFragment, fragment)
    }

    /**
     * Actions are ignored until a page has been loaded, since they need the current page to act
     * on.
     */
    override fun onDiscoverAction(action: DiscoverAction) {
        discoverPage?.also {
            action.perform(this, it)
        }
    }

    companion object {

        /**
         * Bundle key for lastLoadedHashCode; read in onCreate with 0 as the fallback.
         */
        private const val STATE_LAST_LOADED_HASH_CODE = "state_last_loaded-project_page_hash_code"
    }
}
