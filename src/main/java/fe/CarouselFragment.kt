package fe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import datasource.LocalIdsDataSource
import app.menu.OoiNavigator
import overlayfilter.PagedResult

/**
 * One list under a header: the title, an optional subtitle and the buttons "more", "edit" and
 * "help". The list is a [ListConfig] built from the same arguments, so the arguments hold both the
 * list's keys and the header's. The nearest parent fragment, target fragment or activity that
 * implements one of the listeners below hears of the buttons and of taps on snippets; without
 * one, a tap opens the snippet.
 */
open class CarouselFragment : BaseFragment(), ListConfig.OoiListListener, ListConfig.SnippetSelectionListener {

    /**
     * Hears of the buttons of a carousel; each method stands for the "more" button unless named
     * otherwise.
     */
    interface Listener {
        fun onFragmentAttached(fragment: CarouselFragment) {}
        fun onShowMoreRequested(fragment: CarouselFragment) {}
        fun onShowAllClicked(fragment: CarouselFragment) {}
        /** The "edit" button. */
        fun showEditMenu(carouselFragment: CarouselFragment) {}
        /** The "help" button. */
        fun onHelpClicked(sender: CarouselFragment?) {}
    }

    interface MoreClickListener {
        fun onMoreClicked(fragment: CarouselFragment)
    }

    interface FragmentSelectedListener {
        fun onFragmentSelected(fragment: CarouselFragment)
    }

    interface CarouselListener {
        fun onMoreRequested(fragment: CarouselFragment) {}
        fun onShowMoreClick(fragment: CarouselFragment) {}
    }

    interface OoiListListener {
        fun onSnippetSelected(fragment: CarouselFragment, snippet: OoiSnippet)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val args = arguments ?: Bundle()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

        val header = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        val title = TextView(context).apply { text = args.getString(KEY_TITLE) }
        header.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        if (args.getBoolean(KEY_HAS_HELP)) {
            header.addView(ImageButton(context).apply {
                setImageResource(android.R.drawable.ic_menu_help)
                contentDescription = args.getInt(KEY_HELP_TITLE).takeIf { it != 0 }?.let { getString(it) }
                setOnClickListener { onHelpClick() }
            })
        }
        if (args.getBoolean(KEY_SHOW_EDIT)) {
            header.addView(Button(context).apply {
                setText(R.string.edit)
                setOnClickListener { onEditClick() }
            })
        }
        if (args.getBoolean(KEY_SHOW_MORE)) {
            header.addView(Button(context).apply {
                text = args.getString(KEY_SHOW_ALL_TEXT)
                    ?: getString(args.getInt(KEY_MORE_TEXT).takeIf { it != 0 } ?: R.string.show_more)
                setOnClickListener { onMoreClick() }
            })
        }
        header.isVisible = args.getBoolean(KEY_SHOW_HEADER, true) && !title.text.isNullOrEmpty()
        root.addView(header)

        val subtitleText = args.getString(KEY_SUBTITLE)
        if (!subtitleText.isNullOrEmpty()) {
            root.addView(TextView(context).apply { text = subtitleText })
        }

        val list = FrameLayout(context).apply { id = R.id.carousel_list_container }
        root.addView(list)

        if (args.getBoolean(KEY_SHOW_DIVIDER)) {
            root.addView(View(context).apply {
                setBackgroundColor(ContextCompat.getColor(context, R.color.oa_gray_divider))
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
        }

        val backgroundColor = args.getInt(KEY_BACKGROUND_COLOR)
        if (backgroundColor != 0) {
            root.setBackgroundColor(ContextCompat.getColor(context, backgroundColor))
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.carousel_list_container) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.carousel_list_container, ListConfig.builder(arguments).build())
                .commit()
        }
    }

    /**
     * Without a listener, "more" opens the whole list as a screen of its own.
     */
    private fun onMoreClick() {
        var heard = false
        findListener(this, Listener::class.java)?.let {
            it.onFragmentAttached(this)
            it.onShowMoreRequested(this)
            it.onShowAllClicked(this)
            heard = true
        }
        findListener(this, MoreClickListener::class.java)?.let { it.onMoreClicked(this); heard = true }
        findListener(this, FragmentSelectedListener::class.java)?.let { it.onFragmentSelected(this); heard = true }
        findListener(this, CarouselListener::class.java)?.let {
            it.onMoreRequested(this)
            it.onShowMoreClick(this)
            heard = true
        }
        if (!heard) {
            OoiNavigator.showNavigationList(this, this)
        }
    }

    private fun onEditClick() {
        findListener(this, Listener::class.java)?.showEditMenu(this)
    }

    private fun onHelpClick() {
        findListener(this, Listener::class.java)?.onHelpClicked(this)
    }

    /**
     * With "hide if empty" the whole carousel is gone while its list has no items.
     */
    override fun onPagerDataChanged(fragment: ListConfig, pagerData: PagedResult<OoiSnippet>) {
        if (arguments?.getBoolean(KEY_HIDE_IF_EMPTY) == true) {
            view?.isGone = pagerData.items.isNullOrEmpty()
        }
        findListener(this, ListConfig.OoiListListener::class.java)?.onPagerDataChanged(fragment, pagerData)
    }

    override fun onSnippetSelected(fragment: ListConfig, snippet: OoiSnippet) {
        val listener = findListener(this, OoiListListener::class.java)
        val listListener = findListener(this, ListConfig.SnippetSelectionListener::class.java)
        when {
            listener != null -> listener.onSnippetSelected(this, snippet)
            listListener != null -> listListener.onSnippetSelected(fragment, snippet)
            else -> OoiNavigator.openSnippetFromFragment(fragment, snippet)
        }
    }

    /**
     * The arguments of a carousel (or of a fragment built like one): the header's keys and the
     * list's. [B] is the builder itself, so that every setter returns it.
     */
    abstract class Builder<B : Builder<B, F>, F : Fragment> {

        private val header = Bundle()
        private var listArguments: ListConfig.OoiListArguments? = null
        private var ids: List<String>? = null
        private var limit = 0

        abstract fun self(): B

        open fun createArguments(): Bundle {
            val list = listArguments ?: ListConfig.builder()
            ids?.let { list.setDataSource(LocalIdsDataSource(it)) }
            if (limit > 0) {
                list.setPageSize(limit)
            }
            return list.toBundle().apply {
                putAll(header)
                // The list's own cap on its items, which its data source keeps to.
                if (limit > 0) putInt(KEY_LIMIT, limit)
            }
        }

        fun title(title: String?): B = self().also { header.putString(KEY_TITLE, title) }
        fun subtitle(subtitle: String?): B = self().also { header.putString(KEY_SUBTITLE, subtitle) }

        fun showHeader(show: Boolean): B = self().also { header.putBoolean(KEY_SHOW_HEADER, show) }

        fun showMoreButton(show: Boolean): B = self().also { header.putBoolean(KEY_SHOW_MORE, show) }
        fun moreButtonText(textResId: Int): B = self().also { header.putInt(KEY_MORE_TEXT, textResId) }
        fun showAllText(text: String?): B = self().also { header.putString(KEY_SHOW_ALL_TEXT, text) }
        fun showEditButton(show: Boolean): B = self().also { header.putBoolean(KEY_SHOW_EDIT, show) }
        fun setHasHelp(hasHelp: Boolean): B = self().also { header.putBoolean(KEY_HAS_HELP, hasHelp) }
        fun setHelpTitle(titleResId: Int): B = self().also { header.putInt(KEY_HELP_TITLE, titleResId) }

        fun hideIfEmpty(hide: Boolean): B = self().also { header.putBoolean(KEY_HIDE_IF_EMPTY, hide) }
        fun backgroundColor(colorResId: Int): B = self().also { header.putInt(KEY_BACKGROUND_COLOR, colorResId) }
        /** A thin line below the list. */
        fun showDivider(show: Boolean): B = self().also { header.putBoolean(KEY_SHOW_DIVIDER, show) }

        /** Options of the layout around the list that this carousel draws the same way. */
        fun fullWidth(fullWidth: Boolean): B = self()
        fun showFooter(show: Boolean): B = self()
        fun setShowIndicator(show: Boolean): B = self()
        fun expanded(expanded: Boolean): B = self()

        /** The most items the carousel shows. */
        fun limit(limit: Int): B = self().also { this.limit = limit }

        fun listArguments(arguments: ListConfig.OoiListArguments): B = self().also { listArguments = arguments }

        /** The items of the list, by id and in this order. */
        fun ooiIds(ids: List<String>): B = self().also { this.ids = ids }

        /** How the list lays out its rows; the list here is one column of rows. */
        fun displayType(type: Int): B = self()
        fun rowCount(rows: Int): B = self()
        fun compact(): B = self()
        fun lazyLoading(enabled: Boolean, immediate: Boolean): B = self()
        fun swipeRefreshEnabled(enabled: Boolean): B = self()
        fun showEmptyState(show: Boolean): B = self()
    }

    class CarouselBuilder : Builder<CarouselBuilder, CarouselFragment>() {
        override fun self() = this

        fun build(): CarouselFragment = CarouselFragment().also { it.arguments = createArguments() }
    }

    companion object {
        const val KEY_TITLE = "header_title"
        const val KEY_SUBTITLE = "header_subtitle"
        const val KEY_SHOW_MORE = "header_show_button"
        const val KEY_HIDE_IF_EMPTY = "auto_hide_if_empty"
        const val KEY_BACKGROUND_COLOR = "background_color_res_id"
        private const val KEY_SHOW_HEADER = "header_visible"
        private const val KEY_MORE_TEXT = "more_button_text_res_id"
        private const val KEY_SHOW_ALL_TEXT = "show_all_text"
        private const val KEY_SHOW_EDIT = "show_edit_button"
        private const val KEY_HAS_HELP = "has_help"
        private const val KEY_HELP_TITLE = "help_title_res_id"
        private const val KEY_SHOW_DIVIDER = "show_divider"
        private const val KEY_LIMIT = "limit"

        @JvmStatic
        fun builder() = CarouselBuilder()
    }
}
