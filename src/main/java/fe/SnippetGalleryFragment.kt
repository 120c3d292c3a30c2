/*
 * Hosts two stacked snippet lists, each a ListConfig child fragment, under one shared header.
 * onCreateView reads the argument keys, sets up the header title, subtitle, padding, header button
 * and an optional large see-all button, then finds or creates the top and bottom lists with the
 * tags "fragment_top" and "fragment_bottom". Those tags let onPagerDataChanged tell which section
 * reported data. When autoHideIfEmpty is set, an empty section hides itself, and once both are
 * gone the header and the see-all container are hidden too. See-all clicks go first to a parent
 * fragment or activity that implements Listener, and otherwise to the saved seeAllListener.
 */
package fe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import bh.Exported
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.AnalyticsTracker
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.zugspitzregion.R
import ec.DimensionUtils
import binding.ViewBinding
import pe.TextViewUtils
import overlayfilter.PagedResult
import utils.FragmentUtils
import app.menu.OoiNavigator

class SnippetGalleryFragment : BaseFragment(), ListConfig.OoiListListener,
    ListConfig.SnippetSelectionListener {

    /**
     * The companion is named Callbacks and holds both the builder factory and the see-all listener
     * interface.
     */
    companion object Callbacks {
        /**
         * Creates a new Builder.
         */
        @Exported
        fun newBuilder(): SnippetGalleryFragment.Builder {
            // The Builder's createArguments adds the bottom list's bundle, so a fragment built
            // here carries the configuration for both lists.
            return SnippetGalleryFragment.Builder()
        }

        /**
         * Fallback receiver of see-all clicks, used only when neither the parent fragment nor the
         * activity implements Listener.
         */
        interface OnSeeAllClickListener {

            fun onSeeAllRequested(fragment: SnippetGalleryFragment)

        }
    }

    /**
     * A parent or activity that opens the gallery itself; it is asked before the see-all listener.
     */
    interface Listener {
        fun onCarouselItemClick(carouselFragment: SnippetGalleryFragment)
    }

    /**
     * Consulted on the fragment passed to the click handlers, and only after the Listener lookup
     * finds nobody.
     */
    @BaseFragment.Saved
    protected var seeAllListener: OnSeeAllClickListener? = null

    /**
     * Both lists are assigned in onCreateView and stay null before it; they are looked up by
     * container id first, so restored children are reused.
     */
    private var topFragment: ListConfig? = null
    private var bottomFragment: ListConfig? = null

    private var headerLayout: ViewGroup? = null
    private var seeAllButtonContainer: View? = null
    /**
     * Read from the arguments in onCreateView; while false, sections stay visible even when they
     * have no items.
     */
    private var autoHideIfEmpty = false
    /**
     * A value of 0 means there is no large button, and it also decides whether the container
     * reappears when data arrives.
     */
    private var largeButtonTextResId = 0

    /**
     * Path used by the header button: it records a collections impression, then dispatches exactly
     * like the large button.
     */
    private fun onSeeAllClick(fragment: SnippetGalleryFragment, v: View) {
        AnalyticsTracker.trackImpression(AnalyticsTracker.FeatureImpression.COLLECTIONS)
        onLargeSeeAllClick(fragment, v)
    }

    private fun onLargeSeeAllClick(fragment: SnippetGalleryFragment, v: View) {
        // The parent fragment wins; the activity is asked only when the parent does not implement
        // Listener.
        val listener = parentFragment as? Listener ?: activity as? Listener
        if (listener != null) listener.onCarouselItemClick(fragment) else fragment.seeAllListener?.onSeeAllRequested(fragment)
    }

    /**
     * other is the sibling section, so the header is hidden only once both sections are empty.
     */
    private fun updateSnippetSection(
        fragment: ListConfig,
        pagerData: PagedResult<OoiSnippet>?,
        other: ListConfig?
    ) {
        if (autoHideIfEmpty) {
            // A null pagerData and a null item list both count as empty.
            if (pagerData?.items.isNullOrEmpty()) {
                fragment.view?.isGone = true
                // This depends on the order of reports: if top reports empty while bottom is still
                // visible, the header stays; when bottom later reports empty, both are gone and
                // the header hides.
                if (other?.view?.isGone == true) {
                    headerLayout?.isGone = true
                    seeAllButtonContainer?.isGone = true
                }
            } else {
                fragment.view?.isVisible = true
                headerLayout?.isVisible = true
                // The container comes back only when a large button text was configured.
                seeAllButtonContainer?.isVisible = largeButtonTextResId != 0
            }
        }
    }

    override fun onPagerDataChanged(fragment: ListConfig, pagerData: PagedResult<OoiSnippet>) {
        // These tags match the ones given in the commit transactions in onCreateView; any other
        // tag is ignored.
        when (fragment.tag) {
            "fragment_top" -> updateSnippetSection(fragment, pagerData, bottomFragment)
            "fragment_bottom" -> updateSnippetSection(fragment, pagerData, topFragment)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = ViewBinding.inflate(R.layout.fragment_user_baskets_gallery_snippets, inflater, container)

        headerLayout = binding.findViewById(R.id.header_layout)
        seeAllButtonContainer = binding.findViewById(R.id.large_see_all_button_container)

        val textViewTitle = binding.findViewById<TextView>(R.id.header_text_title)
        val textViewSubtitle = binding.findViewById<TextView>(R.id.header_text_subtitle)
        val buttonHeader = binding.findViewById<View>(R.id.header_button)
        val seeAllButton = binding.findViewById<StandardButton>(R.id.large_see_all_button)

        var title: String? = null
        var subtitle: String? = null
        var headerShowButton = true
        // without arguments the large header padding is used
        var useLargeHeaderPadding = true
        var backgroundColorResId = 0
        var secondSnippetArguments: Bundle? = null

        arguments?.let { args ->
            title = args.getString("header_title")
            subtitle = args.getString("header_subtitle")
            // The header button is shown unless the argument explicitly sets it to false.
            headerShowButton = args.getBoolean("header_show_button", true)
            autoHideIfEmpty = args.getBoolean("auto_hide_if_empty", false)
            // When arguments exist but lack this key, the default here is false, unlike the true
            // used when there are no arguments at all.
            useLargeHeaderPadding = args.getBoolean("use_large_header_padding", false)
            backgroundColorResId = args.getInt("background_color_res_id", 0)
            largeButtonTextResId = args.getInt("large_button_text_res_id", 0)
            // This bundle is written by Builder.createArguments; if the arguments were made some
            // other way it is null and the bottom list is built from null.
            secondSnippetArguments = args.getBundle("ARG_SECOND_SNIPPET_BUILDER")
        }

        TextViewUtils.setText(textViewTitle, title)
        TextViewUtils.setText(textViewSubtitle, subtitle)

        if (useLargeHeaderPadding) {
            // 16dp is converted to pixels and applied as the title's top padding and the
            // subtitle's bottom padding; all other sides keep their values.
            val top = DimensionUtils.dpToPx(requireContext(), 16f)
            textViewTitle.setPadding(
                textViewTitle.paddingLeft,
                top,
                textViewTitle.paddingRight,
                textViewTitle.paddingBottom
            )

            textViewSubtitle.setPadding(
                textViewSubtitle.paddingLeft,
                textViewSubtitle.paddingTop,
                textViewSubtitle.paddingRight,
                top
            )
        }

        if (!headerShowButton) {
            buttonHeader.isGone = true
        } else {
            buttonHeader.setOnClickListener { v: View -> onSeeAllClick(this, v) }
            // When the title is gone, the subtitle is placed below the header button instead; the
            // cast requires a RelativeLayout parent.
            if (textViewTitle.isGone) {
                val layoutParams = textViewSubtitle.layoutParams as RelativeLayout.LayoutParams
                layoutParams.addRule(RelativeLayout.BELOW, R.id.header_button)
                textViewSubtitle.layoutParams = layoutParams
            }
        }

        // The large button uses the same dispatch as the header button but records no analytics
        // impression.
        if (largeButtonTextResId != 0) {
            seeAllButtonContainer?.isVisible = true
            seeAllButton.setOnClickListener {
                onLargeSeeAllClick(this, it)
            }
            seeAllButton.setText(largeButtonTextResId)
        } else {
            seeAllButtonContainer?.isGone = true
        }

        // updateSnippetSection can show this header again once either section has items.
        if (textViewTitle.isGone && textViewSubtitle.isGone && buttonHeader.isGone) {
            headerLayout?.isGone = true
        }

        // 0 keeps the layout's own background.
        if (backgroundColorResId != 0) {
            binding.root.setBackgroundColor(ContextCompat.getColor(requireContext(), backgroundColorResId))
        }

        // After recreation the child fragment manager already holds the restored list, so it is
        // reused rather than added a second time.
        topFragment =
            childFragmentManager.findFragmentById(R.id.fragment_container_top) as ListConfig?
        if (topFragment == null && FragmentUtils.isAlive(this)) {
            // The top list is built from this fragment's own arguments, so the header keys and the
            // list settings share one bundle.
            topFragment = ListConfig.builder(arguments).build()
            topFragment?.let {
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_top, it, "fragment_top")
                    .commit()
            }
        }

        bottomFragment =
            childFragmentManager.findFragmentById(R.id.fragment_container_bottom) as ListConfig?
        if (bottomFragment == null && FragmentUtils.isAlive(this)) {
            // The bottom list is built from the nested bundle read out of the arguments above.
            bottomFragment = ListConfig.builder(secondSnippetArguments).build()
            bottomFragment?.let {
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bottom, it, "fragment_bottom")
                    .commit()
            }
        }

        return binding.root
    }

    /**
     * Item taps from either list are opened through OoiNavigator, using the child fragment that
     * reported them.
     */
    override fun onSnippetSelected(fragment: ListConfig, snippet: OoiSnippet) {
        OoiNavigator.openSnippetFromFragment(fragment, snippet)
    }

    /**
     * self returns this so the base builder's setters can chain with the concrete type.
     */
    class Builder : CarouselFragment.Builder<Builder, SnippetGalleryFragment>() {
        override fun self() = this

        /**
         * Starts as a fresh ListConfig.builder(), so the bottom list gets a bundle even if
         * setSnippetBuilder is never called.
         */
        private var snippetBuilder: ListConfig.OoiListArguments = ListConfig.builder()

        /**
         * Takes the base arguments and adds the bottom list's bundle under the key that
         * onCreateView reads back.
         */
        override fun createArguments(): Bundle {
            val args = super.createArguments()
            args.putBundle("ARG_SECOND_SNIPPET_BUILDER", snippetBuilder.toBundle())

            return args
        }

        /**
         * The arguments are attached before the fragment is returned, so onCreateView can read
         * them.
         */
        fun build(): SnippetGalleryFragment {
            val fragment = SnippetGalleryFragment()
            fragment.arguments = createArguments()

            return fragment
        }

        /**
         * Sets a [ListConfig.OoiListArguments] for the second fragment.
         *
         * Defaults to the builder from [ListConfig.builder].
         */
        fun setSnippetBuilder(snippetBuilder: ListConfig.OoiListArguments): Builder {
            this.snippetBuilder = snippetBuilder

            return self()
        }
    }


}
