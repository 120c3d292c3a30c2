/*
 * Turns a list of page widget items into fragments and stacks them, in list order, into one
 * vertical container through a single fragment transaction. createFragment hands each item to a
 * fresh WidgetFragmentCreator, whose handle overload for the item's concrete kind builds the
 * matching fragment and stores it in its fragment field. buildWidgetTransaction walks the items
 * and adds, for each one, an optional section header, the widget fragment and an optional ad
 * placeholder, in that order. addWidgets and addWidgetsTo only adapt arguments for
 * buildWidgetTransaction and return its transaction without committing it.
 */
package app.pagewidget

import android.content.Context
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.project.PageWidgetButtonItem
import com.zendelix.sdk.objects.project.PageWidgetDatalistItem
import com.zendelix.sdk.objects.project.PageWidgetDividerItem
import com.zendelix.sdk.objects.project.PageWidgetGalleryItem
import com.zendelix.sdk.objects.project.PageWidgetImageItem
import com.zendelix.sdk.objects.project.PageWidgetItem
import com.zendelix.sdk.objects.project.PageWidgetItemAction
import com.zendelix.sdk.objects.project.PageWidgetMapItem
import com.zendelix.sdk.objects.project.PageWidgetTeaserItem
import com.zendelix.sdk.objects.project.PageWidgetTextItem
import com.zendelix.sdk.objects.project.ProjectPage
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.SectionConfig
import fe.CarouselFragment
import fe.ListConfig
import modules.TextModuleFragment
import sections.AdFragment
import sections.AdIndicatorFragment
import sections.SectionFragment
import widgets.ButtonWidgetFragment
import widgets.DividerWidgetFragment
import widgets.MapWidgetFragment
import widgets.TeaserWidgetFragment

object PageWidgetFragments {

    /**
     * Return a fragment for the specified [PageWidgetItem]. This uses the
     * [PageWidgetItemAction]/[WidgetFragmentCreator] pattern to create the appropriate
     * fragment. Since [WidgetFragmentCreator.fragment] may be null, the return value
     * of this method may be null as well.
     */
    fun createFragment(
        item: PageWidgetItem,
        projectPageType: ProjectPage.Type?
    ): BaseFragment? {
        // A new creator per call keeps the fragment built for one item from carrying over to the
        // next. If no handle overload assigns it, the result stays null.
        val creator = WidgetFragmentCreator(projectPageType)
        // The item passes itself to the creator's handle overload for its kind, and that overload
        // writes the result into creator.fragment.
        item.apply(creator)
        return creator.fragment
    }

    /**
     * Append widgets specified by [items] to the [FragmentTransaction] [reuseTransaction].
     * If no [FragmentTransaction] is supplied in [reuseTransaction], then a new transaction
     * will be created.
     *
     * Each widget will be given a tag by the [fragmentTagPrefix] and its index, i.e.,
     * `${fragmentTagPrefix}_${widgetIndex}`. If [fragmentTagPrefix] is `null`, then the
     * widget index will be used as tag. Widgets that already exist in the [FragmentManager]
     * will be ignored.
     *
     * If [enableAds] is set, an [AdIndicatorFragment] will be inserted after every 3rd item,
     * of type [AdFragment.Type.DISCOVER] for [ProjectPage.Type.DISCOVER_PAGE] and
     * [AdFragment.Type.EXTERNAL] otherwise.
     *
     * Every widget will be preceded by a [SectionFragment], unless the previous item in
     * [items] is of type [PageWidgetItem.Type.TEXT] and does not have
     * [PageWidgetItem.isCollapsible] set.
     */
    fun buildWidgetTransaction(
        context: Context,
        items: List<PageWidgetItem>,
        projectPageType: ProjectPage.Type? = null,
        fragmentManager: FragmentManager,
        reuseTransaction: FragmentTransaction?,
        linearLayoutId: Int,
        fragmentTagPrefix: String?,
        enableAds: Boolean = context.resources.getBoolean(R.bool.firebase__admob__enabled)
    ): FragmentTransaction {
        // Reusing the caller's transaction lets these adds join other pending operations, so they
        // are committed together.
        val fragmentTransaction = reuseTransaction ?: fragmentManager.beginTransaction()

        // Add the widget fragments to the transaction if necessary
        var externalAdCount = 1

        // Tags depend only on the position in items: with prefix "home" the third item gets
        // "home_2", and with a null prefix it gets "2".
        items.forEachIndexed { index, item ->
            val tag = if (fragmentTagPrefix != null) "${fragmentTagPrefix}_$index" else index.toString()
            // An item whose tag is already in the manager adds nothing at all: no header, no
            // widget and no ad. Running this again on the same manager therefore adds only
            // positions it has not seen before.
            if (fragmentManager.findFragmentByTag(tag) == null) {
                val fragment = createFragment(item, projectPageType)

                // getOrNull yields null for index 0, so the first item has no previous item.
                val prevItem = items.getOrNull(index - 1)

                // The first item always gets a header. For example, for [TEXT (not collapsible),
                // IMAGE] the IMAGE gets no header and sits directly under the text. For [TEXT
                // (collapsible), IMAGE] or [MAP, IMAGE] it gets one.
                if (index == 0 || prevItem?.type != PageWidgetItem.Type.TEXT || prevItem.isCollapsible) {
                    // The header's collapsible flag comes from the previous item, not from the
                    // current one, and is false for the first item. The header has no tag, so the
                    // findFragmentByTag check never matches it.
                    val isCollapsed = prevItem?.isCollapsible ?: false
                    fragmentTransaction.add(
                        linearLayoutId,
                        SectionFragment.newInstance(
                            SectionConfig.builder()
                                .height(0x40)
                                .collapsible(isCollapsed)
                                .marginTop(0x10)
                                .marginBottom(0)
                                .build()
                        )
                    )
                }

                // When no fragment could be built, the header decided above has already been
                // added, so it still appears without a widget below it.
                if (fragment != null) {
                    fragmentTransaction.add(linearLayoutId, fragment, tag)
                }

                if (enableAds) {
                    // Add ad placeholders
                    if ((index + 1).rem(3) == 0) {
                        // Only the discover page gets the DISCOVER ad type. Any other page type,
                        // including null, gets EXTERNAL.
                        val type = when (projectPageType) {
                            ProjectPage.Type.DISCOVER_PAGE -> AdFragment.Type.DISCOVER
                            else -> AdFragment.Type.EXTERNAL
                        }
                        // externalAdCount numbers the placeholders 1, 2, 3 in the order they are
                        // added. Positions skipped because their tag already exists do not advance
                        // it.
                        fragmentTransaction.add(linearLayoutId, AdIndicatorFragment.newInstance(type, externalAdCount))
                        externalAdCount++
                    }
                }
            }
        }

        // Nothing here commits the transaction. The caller must commit it, or the fragments never
        // attach.
        return fragmentTransaction
    }

    /**
     * Passes a null page type, so any ads get the EXTERNAL type and datalists use their
     * non-challenge settings. It always starts a new transaction, and whether ads are shown comes
     * from the boolean resource default.
     */
    @JvmStatic
    fun addWidgets(
        context: Context,
        items: List<PageWidgetItem>,
        fragmentManager: FragmentManager,
        linearLayoutId: Int,
        fragmentTagPrefix: String?,
    ): FragmentTransaction {
        return buildWidgetTransaction(
            context,
            items,
            null,
            fragmentManager,
            null,
            linearLayoutId,
            fragmentTagPrefix
        )
    }

    /**
     * Requires a non-null page type and prefix, and uses the id of the given LinearLayout as the
     * container for all added fragments.
     */
    @JvmStatic
    fun addWidgetsTo(
        context: Context,
        items: List<PageWidgetItem>,
        projectPageType: ProjectPage.Type,
        fragmentManager: FragmentManager,
        reuseTransaction: FragmentTransaction?,
        linearLayout: LinearLayout,
        fragmentTagPrefix: String,
        enableAds: Boolean = context.resources.getBoolean(R.bool.firebase__admob__enabled)
    ): FragmentTransaction {
        return buildWidgetTransaction(
            context,
            items,
            projectPageType,
            fragmentManager,
            reuseTransaction,
            linearLayout.id,
            fragmentTagPrefix,
            enableAds
        )
    }

    /**
     * The slider styles (tiles 3, large snippets 6, single slider 7) run sideways, the others down.
     */
    private fun orientationOf(listStyle: Int): Int =
        if (listStyle == 3 || listStyle == 6 || listStyle == 7) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL

    /**
     * Implements PageWidgetItemAction with one handle overload per widget kind. Each overload
     * replaces fragment, so an instance holds the result for the last item applied to it.
     */
    class WidgetFragmentCreator(
        private val pageType: ProjectPage.Type?
    ) : PageWidgetItemAction {

        /**
         * Stays null until a handle overload runs. createFragment reads it right after apply.
         */
        var fragment: BaseFragment? = null

        override fun handle(imageItem: PageWidgetImageItem) {
            // The single image is wrapped into a collection before it is handed to the image
            // variant of the text module.
            fragment = TextModuleFragment.newImageInstance(
                true,
                imageItem.title,
                imageItem.htmlText,
                CollectionUtils.wrap(imageItem.image),
                5,
                imageItem.isCollapsible
            )
        }

        override fun handle(textItem: PageWidgetTextItem) {
            fragment = TextModuleFragment.newTextInstance(
                true,
                textItem.title,
                textItem.htmlText,
                null,
                textItem.isCollapsible
            )
        }

        override fun handle(datalistItem: PageWidgetDatalistItem) {
            // Style 5 is the starting value and is not in orientationOf's sideways set, so an
            // appearance that no branch matches gives a vertical list.
            var listStyle = 5
            var showHeader = true
            var showFooter = false
            var hasImages = false
            var compact = false
            var sortModeId = 0

            // A list with exactly one data id ignores its appearance. It uses style 9 (vertical),
            // hides the header and shows the footer.
            if (datalistItem.dataIds.size == 1) {
                listStyle = 9
                showHeader = false
                showFooter = true
            } else {
                // Styles 3, 6 and 7 become horizontal sliders in orientationOf. Styles 8, 10 and 1
                // become vertical lists.
                when (datalistItem.appearance) {
                    PageWidgetDatalistItem.Appearance.SINGLE_SLIDER,
                    PageWidgetDatalistItem.Appearance.IMAGE_SNIPPET -> {
                        listStyle = 7
                        showHeader = false
                        compact = true
                    }

                    PageWidgetDatalistItem.Appearance.TILE_SLIDER,
                    PageWidgetDatalistItem.Appearance.TILE_SNIPPET ->
                        listStyle = 3

                    PageWidgetDatalistItem.Appearance.SNIPPET_SLIDER_LARGE ->
                        listStyle = 6

                    PageWidgetDatalistItem.Appearance.FLAT_SNIPPET -> {
                        listStyle = 8
                        showHeader = false
                        compact = true
                    }

                    // On a challenges page a list snippet uses style 1 with no header. Other pages
                    // use style 10 and keep the header.
                    PageWidgetDatalistItem.Appearance.LIST_SNIPPET ->
                        if (pageType == ProjectPage.Type.CHALLENGES_PAGE) {
                            listStyle = 1
                            showHeader = false
                            sortModeId = 1
                        } else {
                            listStyle = 10
                            hasImages = true
                            sortModeId = 1
                        }

                    else -> {}
                }
            }

            val menuIds = if (pageType == ProjectPage.Type.CHALLENGES_PAGE) {
                intArrayOf()
            } else {
                intArrayOf(com.zendelix.zugspitzregion.R.menu.bookmark_menu)
            }

            // Only the title, subtitle, header and footer flags, the orientation derived from the
            // style, and the data ids reach the carousel.
            fragment = CarouselFragment.builder()
                .title(datalistItem.title)
                .subtitle(datalistItem.htmlText)
                .showHeader(showHeader)
                .showFooter(showFooter)
                .listArguments(
                    ListConfig.builder()
                        .setOrientation(orientationOf(listStyle))
                        .setIds(CollectionUtils.asIdList(datalistItem.dataIds))
                )
                .build()
        }

        override fun handle(pageWidgetTeaserItem: PageWidgetTeaserItem) {
            fragment = TeaserWidgetFragment.newInstance(pageWidgetTeaserItem)
        }

        override fun handle(pageWidgetMapItem: PageWidgetMapItem) {
            fragment = MapWidgetFragment.newInstance(pageWidgetMapItem)
        }

        override fun handle(pageWidgetDividerItem: PageWidgetDividerItem) {
            fragment = DividerWidgetFragment.newInstance(pageWidgetDividerItem)
        }

        override fun handle(pageWidgetButtonItem: PageWidgetButtonItem) {
            fragment = ButtonWidgetFragment.newInstance(pageWidgetButtonItem)
        }

        override fun handle(pageWidgetGalleryItem: PageWidgetGalleryItem) {
            // The when must cover every case, so each gallery appearance, and also a null one,
            // maps to a style. Sliders and large teasers use 7, medium sliders use 6, and the
            // square grid uses 3.
            val (listStyle, compact) = when (pageWidgetGalleryItem.appearance) {
                null,
                PageWidgetGalleryItem.Appearance.DEFAULT,
                PageWidgetGalleryItem.Appearance.GALLERY_SINGLE_SLIDER,
                PageWidgetGalleryItem.Appearance.GALLERY_TEASER_LARGE ->
                    7 to true
                PageWidgetGalleryItem.Appearance.GALLERY_SLIDER_MEDIUM ->
                    6 to true
                PageWidgetGalleryItem.Appearance.GALLERY_SQUARE_GRID ->
                    3 to false
            }

            // Galleries never show a header or a subtitle. Every style they map to is in
            // orientationOf's sideways set, so each gallery scrolls horizontally.
            fragment = CarouselFragment.builder()
                .title(pageWidgetGalleryItem.title)
                .showHeader(false)
                .listArguments(
                    ListConfig.builder()
                        .setOrientation(orientationOf(listStyle))
                        .setIds(CollectionUtils.asIdList(pageWidgetGalleryItem.dataIds))
                )
                .build()
        }
    }
}
