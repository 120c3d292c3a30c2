/*
 * Turns inflated Android menus into navigation entries and creates the fragment each entry opens.
 * An item is paired with a string-array resource that has the same entry name as the item id.
 * Element 0 of that array is a type string, and the optional element 1 is a JSON object with
 * settings. registerMenu must run before any lookup, because menusById is the only place the
 * lookups search. registerMenu also keeps a second menu per resource, which overrideItems uses to
 * restore titles and icons. Fragments are built by createFragmentForMenuItem or
 * createFragmentForMenu, through createFragmentForType, while setItemsVisible changes item
 * visibility and tells each MenuChangeListener about it.
 */
package app.menu

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.MainThread
import androidx.annotation.MenuRes
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.annotation.UiThread
import androidx.core.util.Pair
import androidx.core.view.iterator
import app.ui.BaseWebFragment
import app.ui.CategoryTreeFragment
import app.ui.ChallengesFragment
import app.ui.DiscoverPageFragment
import app.ui.MyPageFragment
import app.ui.OoiDetailFragment
import app.ui.OoiPickerFragment
import app.ui.PrivacyPolicyFragment
import app.ui.SearchModuleFragment
import app.ui.SocialGroupsFragment
import app.ui.TeamActivitiesFragment
import app.ui.TourPlannerModuleFragment
import app.ui.TrackRecorderModuleFragment
import ui.ListViewFragment as ViewsFragment
import app.deeplink.ContainerFragment
import app.deeplink.EmergencyCallDialogFragment
import fe.ListConfig
import purchase.PurchaseManager
import app.util.ResourceLookup
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.avalanchereport.AvalancheReportQuery
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.api.project.ProjectBasketsQuery
import com.zendelix.sdk.modules.ProjectModuleX
import com.zendelix.sdk.objects.filter.Parameter
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.showcase.AnalyticsTracker
import com.zendelix.showcase.UriIntentFactory
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ItemListFragment
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.settings.SettingsFragment
import java.io.IOException

class MainMenuController(val context: Context) {

    /**
     * Registered menus keyed by menu resource id. mutableMapOf keeps insertion order, so lookups
     * search menus in registration order and an id found in two menus resolves to the first one
     * registered.
     */
    private val menusById: MutableMap<Int, Menu> = mutableMapOf()
    /**
     * Menu obtained from PopupMenuHolder for each registered resource. Nothing here changes it;
     * overrideItems reads the title or icon back from it when null is passed.
     */
    private val defaultMenus: MutableMap<Int, Menu> = mutableMapOf()

    /**
     * Listeners notified by setItemsVisible. addListener stops the same listener from being added
     * twice.
     */
    private val listeners: MutableList<MenuChangeListener> = mutableListOf()

    /**
     * Bind a [BaseFragment.MapDelegate] to obtain the current [MapBoxFragment.MapInteraction]
     */
    var mapDelegate: BaseFragment.MapDelegate? = null

    /**
     * Adds a menu resource mapping for later lookup.
     *
     * This allows to locate menus by a menu item id.
     *
     * @param menuResourceId an int menu resource id
     * @param menu the already inflated menu that belongs to 'menuResourceId'.
     */
    fun registerMenu(@MenuRes menuResourceId: Int, menu: Menu) {
        // Apply default icons if items are "empty", hide items of unknown type
        for (item in menu.iterator()) {
            // Only items that are enabled and visible are checked. Items that are already hidden,
            // and items without a config array (id 0), keep their state.
            if (item.isEnabled && item.isVisible) {
                val configArrayId = getConfigArrayId(item.itemId)
                if (configArrayId != 0) {
                    val config = context.resources.getStringArray(configArrayId)
                    // A missing or unknown type string gives null. The item is then disabled and
                    // hidden, so findItemByType and the bottom bar can no longer show it. "map" is
                    // accepted as SEARCH.
                    val type = parseType(config.getOrNull(0))
                    if (type != null) {
                        applyDefaultIcon(item, type)
                    } else {
                        item.isEnabled = false
                        item.isVisible = false
                    }
                }
            }
        }

        // The menu is stored after these changes, so later lookups see the hidden items.
        // Registering the same resource id again replaces the stored menu.
        menusById[menuResourceId] = menu
        defaultMenus[menuResourceId] = PopupMenuHolder(context)
                .setMenuResource(menuResourceId)
                .getMenu()
    }

    /**
     * Creates a [BaseFragment] based on the item with the provided menu id.
     *
     * @param menuItemId an int menu item id, i.e. a R.id.*
     * @return a BaseFragment or null
     */
    fun createFragmentForMenuItem(@IdRes menuItemId: Int): BaseFragment? {
        // The first registered menu that has the id and a parseable type decides the result. A
        // missing config array or an unknown type falls through to the next menu. If buildFragment
        // returns null, that null is returned without trying the remaining menus.
        for (menu in menusById.values) {
            val item = menu.findItem(menuItemId) ?: continue
            val configArrayId = getConfigArrayId(item.itemId)
            if (configArrayId != 0) {
                val config = context.resources.getStringArray(configArrayId)
                val typeString = config.getOrNull(0)
                val type = parseType(typeString) ?: continue

                // Element 1 is optional. parseConfig gives null when it is absent, blank, not a
                // JSON object, or not readable.
                return buildFragment(
                        item,
                        type,
                        parseConfig(config.getOrNull(1))
                )
            }
        }

        // Failed
        return null
    }

    /**
     * Attempts to associate an application-enabled menu item with a given project [com.zendelix.sdk.objects.project.menu.Menu].
     */
    @UiThread
    fun findItemForProjectMenu(menu: com.zendelix.sdk.objects.project.menu.Menu): MenuItem? {
        // isAppMenu accepts only menus that MenuConfigMapper calls search or route planner. Such a
        // menu must also have type APP before it is mapped.
        if (!isAppMenu(menu)) {
            return null
        }

        val menuType = menu.menuType
        if (menuType != com.zendelix.sdk.objects.project.menu.Menu.MenuType.APP) {
            return null
        }

        // No item config means no matching item.
        val itemConfig = MenuConfigMapper.toItemConfig(menu)
        if (itemConfig == null) {
            return null
        }

        // Only accept matching bottom bar items
        return findBottomBarItem(itemConfig.type)
    }

    /**
     * Attempts to find the first registered bottom bar item for the given nav item type.
     */
    @UiThread
    fun findBottomBarItem(type: NavItemType?): MenuItem? {
        if (type == null) {
            return null
        }

        // Only the bottom bar resource is searched. The result is null until that menu has been
        // registered.
        val menuResource = R.menu.appbuilder__menu__bottom_bar
        val menu = menusById[menuResource] ?: return null

        for (item in menu.iterator()) {
            // Each item's type comes from getItemType, which reads the config array named after
            // the item id. Hidden or disabled items can still be returned here, unlike in
            // findItemByType.
            if (type == getItemType(item.itemId)) {
                return item
            }
        }

        return null
    }

    /**
     * Searches a menu item by its id.
     *
     * @param menuItemId an int menu item id, i.e. R.id.*
     * @return a MenuItem or null
     */
    fun findMenuItem(@IdRes menuItemId: Int): MenuItem? {
        // The `continue` skips menus whose findItem gives null. The first menu that has the id
        // returns its item.
        for (menu in menusById.values) {
            return menu.findItem(menuItemId) ?: continue
        }
        return null
    }

    /**
     * Given a menu item id [menuItemId] (i.e. an R.id.*), look up our config array for the item type.
     *
     * @param menuItemId an int menu item id, i.e. R.id.*
     * @return a NavItemType or null
     */
    fun getItemType(@IdRes menuItemId: Int): NavItemType? {
        // An id that is in no registered menu gives null, even when a config array exists for it.
        val menuItem = findMenuItem(menuItemId) ?: return null

        val configArrayId = getConfigArrayId(menuItem.itemId)
        if (configArrayId == 0) {
            return null
        }

        val config = context.resources.getStringArray(configArrayId)
        // The array element is passed on as it is, so an empty array sends null to parseType.
        return config.getOrNull(0).let {
            parseType(it)
        }
    }

    /**
     * Matches a menu item id to a config array resource [name].array
     */
    fun getConfigArrayId(@IdRes menuItemId: Int): Int {
        // The array is found by name: an item whose entry name is foo is paired with the array
        // resource foo in the app package. getIdentifier returns 0 when there is no such array.
        val menuItemName = context.resources.getResourceEntryName(menuItemId)
        return context.resources.getIdentifier(menuItemName, "array", context.packageName)
    }

    /**
     * Searches the first enabled and visible menu item for the type provided.
     *
     * @param type a [NavItemType]
     * @return a MenuItem or null
     */
    fun findItemByType(type: NavItemType): MenuItem? {
        // Disabled or hidden items are skipped. Items hidden by registerMenu or setItemsVisible
        // are therefore never found here.
        for (menu in menusById.values) {
            for (item in menu.iterator()) {
                if (item.isEnabled && item.isVisible) {
                    val configArrayId = getConfigArrayId(item.itemId)
                    if (configArrayId != 0) {
                        val config = context.resources.getStringArray(configArrayId)
                        val currentType = parseType(config.getOrNull(0))
                        if (currentType == type) {
                            return item
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Creates a fragment for a given [item] that can be handled by our
     * type map below.
     *
     * @param item the current MenuItem
     * @param type a [NavItemType]
     * @param configuration our current JSON configuration
     */
    @MainThread
    fun buildFragment(item: MenuItem, type: NavItemType, configuration: JsonNode?): BaseFragment? {
        // Bottom bar membership changes how SEARCH and WEB_PAGE are built, and it is also stored
        // in the arguments.
        val isBottomBarItem = isBottomBarItem(item.itemId)
        // Types without a branch in createFragmentForType give null, and so does this method.
        val f = createFragmentForType(item.title.toString(), type, configuration, isBottomBarItem) ?: return null
        // Every branch of createFragmentForType makes sure the arguments are non-null, so this
        // exception only fires if that rule is broken.
        val args = f.arguments ?: throw IllegalStateException("lookupFragment must create a fragment with arguments")

        // Make sure we always have this information
        args.putBoolean("module_is_bottom_bar_item", isBottomBarItem)

        // The icon ids come from the item's position in its menu. Index 0 is the normal icon and
        // index 1 the selected one. A zero id is not stored.
        val icons = getIconResIds(item)
        icons?.getOrNull(0)?.let { primaryIconResId ->
            if (primaryIconResId != 0) {
                args.putInt("module_menu_item_icon", primaryIconResId)
            }
        }
        icons?.getOrNull(1)?.let { secondaryIconResId ->
            if (secondaryIconResId != 0) {
                args.putInt("module_menu_item_icon_selected", secondaryIconResId)
            }
        }

        f.arguments = args
        return f
    }

    /**
     * This method creates a fragment for a [com.zendelix.sdk.objects.project.menu.Menu],
     * driven by the project menu configuration.
     */
    @MainThread
    fun createFragmentForMenu(menu: com.zendelix.sdk.objects.project.menu.Menu): BaseFragment? {
        // Title, type and config all come from MenuConfigMapper. isBottomBarItem is false, so
        // SEARCH always builds a results list and WEB_PAGE can give a ContainerFragment.
        val itemConfig = MenuConfigMapper.toItemConfig(menu) ?: return null

        return createFragmentForType(itemConfig.title, itemConfig.type, itemConfig.configuration, false)
    }

    /**
     * Create a fragment for [type], respecting our current [configuration] map from our JSON config.
     *
     * @param type a [NavItemType]
     * @param configuration our current JSON configuration
     */
    @MainThread
    fun createFragmentForType(
            title: String,
            type: NavItemType,
            configuration: JsonNode?,
            isBottomBarItem: Boolean
    ): BaseFragment? {
        // args collects the title and the type-specific keys. Each branch merges it into the
        // fragment's own arguments with putAll, so keys set by the factory stay unless a key here
        // has the same name, which overwrites them.
        val args = Bundle()
        args.putString("module_title", title)

        val fragment: BaseFragment?
        when (type) {
            // Map
            NavItemType.SEARCH -> {
                // Special case for bottom bar items
                if (isBottomBarItem) {
                    // A bottom bar search ignores the configuration: views and filter parameters
                    // are not read.
                    fragment = SearchModuleFragment.newInstance(null)

                    // Each branch makes the arguments non-null before merging, which buildFragment
                    // relies on.
                    if (fragment.arguments == null) {
                        fragment.arguments = Bundle()
                    }
                    val fargs = fragment.requireArguments()
                    fargs.putAll(args)
                    return fragment
                }

                // Otherwise build search results with the configured filter
                val views = parseViews(configuration)

                val filterBuilder = FilterQueryX.builder()

                // path never returns null, so null here means there is no configuration. A
                // "parameters" node that is not an array is ignored, and the filter stays unset.
                val parametersNode = configuration?.path("parameters")
                if (parametersNode != null && parametersNode.isArray) {
                    val parameters = ObjectMappers.getSharedValidatingMapper().convertValue(parametersNode, object : TypeReference<List<Parameter>>() {})

                    for (parameter in parameters?.filterNotNull().orEmpty()) {
                        // MULTI_VALUE parameters go through addMultiValueParameterValue, and every
                        // other type goes through set, by name.
                        when (parameter.type) {
                            Parameter.Type.MULTI_VALUE -> {
                                filterBuilder.addMultiValueParameterValue(
                                        parameter.name,
                                        parameter.value
                                )
                            }
                            else -> {
                                filterBuilder.set(parameter.name, parameter.value)
                            }
                        }
                    }
                }

                // See if we have a map interaction available
                var interactionPendingCallback: MapBoxFragment.MapInteraction? = null
                // The callback only fills the local variable. The value passed below is whatever
                // was assigned before that call, so it stays null unless the delegate runs the
                // callback at once.
                this.mapDelegate?.setInteractionListener { interactionPendingCallback = it }

                val filter = filterBuilder.build()
                fragment = OoiNavigator.createSearchResultsFragmentWithItems(
                        interactionPendingCallback,
                        filter,
                        views.toTypedArray()
                )
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            // Record
            NavItemType.TRACK_RECORDER -> {
                fragment = TrackRecorderModuleFragment.create(context)

                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            // Newsfeed
            NavItemType.DISCOVER_PAGE -> {
                fragment = DiscoverPageFragment()

                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            // My Page
            NavItemType.COMMUNITY -> {
                fragment = MyPageFragment()

                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            // Arbitrary settings
            NavItemType.SETTINGS_STATIC -> {
                fragment = SettingsFragment()

                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            // Emergency calls
            NavItemType.EMERGENCY_CALL_STATIC -> {
                fragment = EmergencyCallDialogFragment()

                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            // OOI details
            NavItemType.OOI_DETAILS -> {
                fragment = OoiDetailFragment()

                // A missing "object_id", a JSON null, or no configuration at all gives the text
                // "unknown".
                val oid = configuration?.path("object_id")?.asText("unknown") ?: "unknown"
                args.putString("ooi_id", oid)
                // asText(null) returns null for a missing or JSON-null node, so "start_tab" is
                // only stored when it is present.
                val startTab = configuration?.path("start_tab")?.asText(null)
                if (startTab != null) {
                    args.putString("start_tab", startTab)
                }

                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            // Multiple snippets
            NavItemType.SNIPPETS -> {
                val views = parseViews(configuration)
                // Unlike path, get returns null for a missing key. The id list then becomes empty
                // through orEmpty.
                val ids = configuration?.get("object_ids")?.mapNotNullTo(mutableListOf()) {
                    it.asText()
                }

                fragment = ViewsFragment.create(
                        title,
                        false,
                        views.toTypedArray(),
                        ListConfig.builder().setIds(ids.orEmpty())
                )
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            // Simple web page or Intent
            NavItemType.WEB_PAGE -> {
                // A missing url becomes an empty string, and UriIntentFactory decides whether it
                // becomes an intent.
                val url = configuration?.get("url")?.asText("") ?: ""
                val intent = UriIntentFactory.createIntent(context, url)
                // Bottom bar items always get a web page, even when an intent exists.
                // ContainerFragment is used only for items off the bottom bar whose url gives an
                // intent.
                if (intent == null || isBottomBarItem) {
                    // "Simple" web page
                    fragment = BaseWebFragment()
                    args.putString("url", url)

                    if (fragment.arguments == null) {
                        fragment.arguments = Bundle()
                    }
                    val fargs = fragment.requireArguments()
                    fargs.putAll(args)
                    return fragment
                }

                fragment = ContainerFragment()

                args.putParcelable("intent", intent)

                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            // Category tree
            NavItemType.CATEGORY_TREE -> {
                fragment = CategoryTreeFragment()

                // An entry needs an ooi_type that OoiType.from recognises and a text id. Entries
                // without one of them are dropped. Without configuration, null is passed on to
                // putCategories.
                val categories = configuration?.path("categories")?.mapNotNullTo(mutableListOf()) {
                    val ooiType = OoiType.from(it.path("ooi_type").asText(null))
                            ?: return@mapNotNullTo null

                    val categoryId = it.path("id").asText(null) ?: return@mapNotNullTo null

                    Pair.create(ooiType, categoryId)
                }

                CategoryTreeFragment.putCategories(args, categories)

                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            // Legal information
            NavItemType.PORTAL_PAGES_STATIC -> {
                // Create a list fragment with our legal options
                val portalLinks: MutableMap<String, ProjectModuleX.PortalPage> = mutableMapOf()
                // The map is keyed by the translated title and keeps insertion order, so the list
                // shows these pages in this order. Two equal titles would collapse into one entry.
                portalLinks[context.getString(R.string.menu_imprint)] = ProjectModuleX.PortalPage.IMPRINT
                portalLinks[context.getString(R.string.menu_privacy)] = ProjectModuleX.PortalPage.PRIVACY
                portalLinks[context.getString(R.string.menu_terms_and_conditions)] = ProjectModuleX.PortalPage.TERMS_AND_CONDITIONS
                portalLinks[context.getString(R.string.menu_map_copyright)] = ProjectModuleX.PortalPage.MAP_COPYRIGHT
                portalLinks[context.getString(R.string.menu_image_handling)] = ProjectModuleX.PortalPage.IMAGE_HANDLING
                // The three purchase-related pages are listed only when PurchaseManager is
                // enabled.
                if (PurchaseManager.isEnabled(context)) {
                    portalLinks[context.getString(R.string.menu_customer_information)] = ProjectModuleX.PortalPage.CUSTOMER_INFORMATION
                    portalLinks[context.getString(R.string.menu_right_of_revocation)] = ProjectModuleX.PortalPage.RIGHT_OF_REVOCATION
                    portalLinks[context.getString(R.string.menu_terms_of_payment)] = ProjectModuleX.PortalPage.TERMS_OF_PAYMENT
                }

                // The OAX instance only builds the portal page URLs here, and cancel is called
                // once all of them exist.
                val oax = OAX(context)
                val items = portalLinks.map { (title, portalPage) ->
                    val itemArgs = Bundle()
                    itemArgs.putString(
                            "url",
                            oax.projectX().portalPageUrl(portalPage)
                    )

                    // The privacy page opens PrivacyPolicyFragment and every other page opens
                    // BaseWebFragment. Each one gets its URL under "url".
                    if (portalPage == ProjectModuleX.PortalPage.PRIVACY) {
                        ItemListFragment.createItem(title, null, PrivacyPolicyFragment::class.java, itemArgs, false)
                    } else {
                        ItemListFragment.createItem(title, null, BaseWebFragment::class.java, itemArgs, false)
                    }
                }
                oax.cancel()

                fragment = ItemListFragment()
                args.putParcelableArray("items", items.toTypedArray())

                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            // Each sub item is built by calling createFragmentForType again, so a SUBMENU can nest
            // another SUBMENU. Example: items
            // [{"type":"map","name":"Explore","config":{"views":["list"]}}] give SEARCH off the
            // bottom bar, which is a results list with the LIST view, titled Explore.
            NavItemType.SUBMENU -> {
                // Parse a list of sub items, where title and type need to be set (similar to the main map menu)
                val items = configuration?.path("items")?.mapNotNullTo(mutableListOf()) { element ->
                    if (!element.isObject) {
                        return@mapNotNullTo null
                    }

                    // textValue returns null for nodes that are not text, so a numeric type or
                    // name drops the element.
                    val subType = parseType(element.path("type").textValue()) ?: return@mapNotNullTo null

                    val subTitle = element.path("name").textValue()
                            ?: return@mapNotNullTo null

                    // The sub fragment is created only to take its class and arguments for the
                    // list item. isBottomBarItem is false for every sub item.
                    val subFragment: BaseFragment = createFragmentForType(
                            subTitle,
                            subType,
                            element.path("config"),
                            false
                    ) ?: return@mapNotNullTo null

                    ItemListFragment.createItem(
                            subTitle,
                            null,
                            subFragment.javaClass,
                            subFragment.arguments,
                            true
                    )
                }.orEmpty()

                fragment = ItemListFragment()
                args.putParcelableArray("items", items.toTypedArray())

                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            NavItemType.AVALANCHE_REPORTS -> {
                // The impression is tracked each time this fragment is created.
                AnalyticsTracker.trackFeatureImpression(AnalyticsTracker.FeatureImpression.AVALANCHE_REPORT)

                fragment = ViewsFragment()
                val query = AvalancheReportQuery
                        .builder()
                        .build()

                val arguments = ListConfig.builder()
                        .load(query, 2500)
                        .execute()

                // The list arguments are merged first, so the view items written next are added to
                // the same bundle.
                args.putAll(arguments.toBundle())

                val views = parseViews(configuration)
                // The view items are stored only when the configuration names at least one known
                // view.
                if (views.isNotEmpty()) {
                    ViewsFragment.putViewItems(args, "navigation_view_items", views)
                }

                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            NavItemType.PROJECT_BASKETS -> {
                // Without configuration the selection string is null. Any value that
                // Selection.from does not map falls back to RECOMMENDED.
                val selectionString = configuration?.path("selection")?.asText("")
                val selection = ProjectBasketsQuery.Selection.from(selectionString)
                        ?: ProjectBasketsQuery.Selection.RECOMMENDED

                fragment = ViewsFragment()
                val query = ProjectBasketsQuery.builder().selection(selection).build()
                val arguments = ListConfig.builder()
                        .fetchBaskets(query)
                        .execute()

                args.putAll(arguments.toBundle())
                // The view mode here is always LIST, whatever the configuration says.
                ViewsFragment.putViewItems(args, "navigation_view_items", setOf(ViewsFragment.ListViewMode.LIST))

                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            NavItemType.CONTENT_TYPES -> {
                fragment = OoiPickerFragment.newInstance()

                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            NavItemType.CHALLENGES_PAGE -> {
                fragment = ChallengesFragment()

                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            NavItemType.SOCIAL_GROUPS_PAGE -> {
                fragment = SocialGroupsFragment.newInstance()
            
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            NavItemType.TEAM_ACTIVITIES_PAGE -> {
                fragment = TeamActivitiesFragment.newInstance()
            
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            NavItemType.ROUTE_PLANNER -> {
                fragment = TourPlannerModuleFragment.newInstance()
            
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                val fargs = fragment.requireArguments()
                fargs.putAll(args)
                return fragment
            }
            else -> {
                // Types without a branch give no fragment.
                return null
            }
        }
    }

    /**
     * Searches for a known icon resource id pair for a given [item].
     */
    fun getIconResIds(item: MenuItem): IntArray? {
        val bottomBarMenuRes = R.menu.appbuilder__menu__bottom_bar
        // Up to three menus are searched: the bottom bar through its R constant, and the main and
        // activities menus by resource name. Menus that are not registered are left out.
        val bottomBarMenu = menusById[bottomBarMenuRes]

        val menuRes = ResourceLookup.findIdentifierOrNull(context, "appbuilder__menu__main", "menu")
        val menu: Menu? = menusById[menuRes]

        val activitiesMenuRes = ResourceLookup.findIdentifierOrNull(context, "appbuilder__menu__activities", "menu")
        val activitiesMenu: Menu? = menusById[activitiesMenuRes]

        val searchMenus: MutableMap<String, Menu> = mutableMapOf()
        if (bottomBarMenu != null) {
            searchMenus["bottom_bar"] = bottomBarMenu
        }
        if (menu != null) {
            searchMenus["main"] = menu
        }
        if (activitiesMenu != null) {
            searchMenus["activities"] = activitiesMenu
        }

        // Iterate over all our configured menus
        for ((menuName, currentMenu) in searchMenus) {
            // Match the item against each position of the menu
            for (index in 0..(currentMenu.size() - 1)) {
                val currentItem = currentMenu.getItem(index)
                if (currentItem.itemId == item.itemId) {
                    // Icon resources are named after the menu and the item position
                    val iconResId = "menu__${menuName}__${index}__icon"
                    return intArrayOf(
                            ResourceLookup.getIdentifier(context, iconResId, "drawable"),
                            ResourceLookup.getIdentifier(context, "${iconResId}_selected", "drawable")
                    )
                }
            }
        }
        return null
    }

    /**
     * Parses a [String] [config] to an [ObjectNode]. Returns NULL for blank strings.
     */
    fun parseConfig(config: String?): ObjectNode? {
        // Null or blank input gives null without any parsing.
        if (config.isNullOrBlank()) {
            return null
        }

        try {
            // A new ObjectMapper is created for each call. JSON that parses to an array or a
            // scalar is not an ObjectNode, so it gives null.
            val configNode = ObjectMapper()
                    .readTree(config)

            if (configNode is ObjectNode) {
                return configNode
            }
        } catch (e: IOException) {
            // Unreadable JSON is printed, and the method returns null instead of throwing.
            e.printStackTrace()
        }

        return null
    }

    /**
     * Allows to lookup a menu item that is of [type], and has a configuration equal to [configToMatch]
     * and set item visibility to [visible].
     */
    fun setItemsVisible(@NonNull type: NavItemType, @Nullable configToMatch: ObjectNode?, visible: Boolean) {
        // Each menu is handled on its own: requireSync is reset per menu, and listeners get only
        // the menus where at least one item's visibility changed.
        for (menu in menusById.values) {
            var requireSync = false

            for (item in menu.iterator()) {
                val configArrayId = getConfigArrayId(item.itemId)

                if (configArrayId != 0) {
                    val config = context.resources.getStringArray(configArrayId)
                    val currentType = parseType(config.getOrNull(0))

                    // Items hidden by registerMenu for an unknown type never match, because their
                    // type parses to null.
                    if (currentType != null && currentType == type) {
                        if (configToMatch != null) {
                            // An item without element 1 never matches a non-null configToMatch.
                            if (config.size > 1) {
                                // Parse the configuration
                                var mapConfigToMatch: ObjectNode? = parseConfig(config[1])

                                // Configurations must be equal.
                                if (configToMatch == mapConfigToMatch) {
                                    // Only a change of visibility requires a sync.
                                    if (item.isVisible != visible) {
                                        requireSync = true
                                    }

                                    item.isVisible = visible
                                    // Hiding also disables the item, so findItemByType and
                                    // registerMenu's check skip it afterwards.
                                    item.isEnabled = visible
                                }
                            }
                        } else {
                            // Apply to all items of the type, there is no config check to be done.
                            if (item.isVisible != visible) {
                                requireSync = true
                            }

                            item.isVisible = visible
                            item.isEnabled = visible
                        }
                    }
                }
            }

            // Warn all listeners, that at least one item has changed its visibility state.
            if (requireSync) {
                for (listener in listeners) {
                    // Listeners are called synchronously, once per changed menu, with that menu.
                    listener.onMenuChanged(menu)
                }
            }
        }
    }

    /**
     * Checks for [menuItemId] already matching a search or route planner action.
     */
    fun isSearchOrPlannerItem(@IdRes menuItemId: Int): Boolean {
        // "map" in the config also counts as SEARCH, through parseType.
        val type = getItemType(menuItemId)
        return NavItemType.SEARCH == type || NavItemType.ROUTE_PLANNER == type
    }

    /**
     * Applies a default configured icon to [item], of type [type].
     *
     * If the [item] already has an icon (a [Drawable] in whatsoever) this function will have no effect.
     * There is no callback to signal whether [item] changed at all.
     */
    fun applyDefaultIcon(item: MenuItem, type: NavItemType) {
        // Anything to do?
        if (item.icon != null) {
            return
        }

        val defaultIcon = getIconRes(type)
        // getIconRes gives 0 for every type without a default, and then the icon is left unset.
        if (defaultIcon != 0) {
            item.setIcon(defaultIcon)
        }
    }

    /**
     * Attempts to change both icon and/or title of all registered menu items that are mapped to [type].
     *
     * Note that this will have no effect while no menus have been registered yet.
     */
    @SuppressLint("Range")
    fun overrideItems(type: NavItemType, newTitle: String?, newIcon: Drawable?) {
        // Visibility is not checked here, so hidden items are updated too. Listeners are not
        // notified of these changes.
        for ((resourceMenuId, menu) in menusById.entries) {
            for (item in menu.iterator()) {
                val configArrayId = getConfigArrayId(item.itemId)

                if (configArrayId != 0) {
                    val config = context.resources.getStringArray(configArrayId)
                    val currentType = parseType(config.getOrNull(0))

                    if (currentType != null && currentType == type) {
                        // A null title restores the title from the defaultMenus copy with the same
                        // resource and item id. Without such a copy, the current title stays.
                        if (newTitle == null) {
                            // Restore default title
                            val defaultMenu = defaultMenus[resourceMenuId]
                            val defaultItem = defaultMenu?.findItem(item.itemId)
                            if (defaultItem != null) {
                                item.title = defaultItem.title
                            }
                        } else {
                            item.title = newTitle
                        }

                        // A null icon restores the default item's icon. `continue` then skips
                        // setting newIcon.
                        if (newIcon == null) {
                            // Restore default icon
                            val defaultMenu = defaultMenus[resourceMenuId]
                            val defaultItem = defaultMenu?.findItem(item.itemId)
                            if (defaultItem != null) {
                                item.setIcon(defaultItem.icon)
                            }
                            continue
                        }

                        item.setIcon(newIcon)
                    }
                }
            }
        }
    }

    /**
     * Adds a listener that will inform you about state changes in the menu visibility or availability state.
     */
    fun addListener(@NonNull listener: MenuChangeListener) {
        // contains compares with equals, so an equal listener is not added a second time.
        if (listeners.contains(listener).not()) {
            listeners.add(listener)
        }
    }

    /**
     * Attempts to find the first registered bottom bar item for the given menu item id.
     */
    @UiThread
    fun findBottomBarItemById(@IdRes menuItemId: Int): MenuItem? {
        // The id is first reduced to its type, so the item returned can be a different bottom bar
        // item of the same type.
        return findBottomBarItem(getItemType(menuItemId))
    }

    /**
     * Returns true if [itemId] belongs to the bottom bar configuration, false otherwise.
     */
    fun isBottomBarItem(itemId: Int): Boolean {
        // This is false until the bottom bar menu has been registered. Menu.findItem also searches
        // submenus.
        return menusById[R.menu.appbuilder__menu__bottom_bar]?.findItem(itemId) != null
    }

    /**
     * Implemented by code that must react when setItemsVisible changes item visibility in a menu.
     */
    interface MenuChangeListener {
        /**
         * Triggered whenever the item visibility state of any item in [menu] has changed.
         */
        fun onMenuChanged(menu: Menu?)
    }

    /**
     * Simple method to get a default drawable resource (by [type]), or zero if none exists.
     */
    @DrawableRes
    fun getIconRes(type: NavItemType): Int {
        // These default icons come from another package's R class. Every other type gives 0.
        return when (type) {
            NavItemType.SEARCH -> com.zendelix.zugspitzregion.R.drawable.ic_main_menu_map
            NavItemType.TRACK_RECORDER -> com.zendelix.zugspitzregion.R.drawable.ic_main_menu_record
            NavItemType.DISCOVER_PAGE -> com.zendelix.zugspitzregion.R.drawable.ic_main_menu_marker
            NavItemType.COMMUNITY -> com.zendelix.zugspitzregion.R.drawable.ic_main_menu_user
            else -> 0
        }
    }

    /**
     * Parse and map type strings before handing things over to [NavItemType.fromRawValue].
     */
    fun parseType(type: String?): NavItemType? {
        // Special case for the "map" string.
        return if ("map" == type) {
            // Only the exact, case-sensitive string "map" is mapped here. Everything else,
            // including null, goes to fromRawValue.
            NavItemType.SEARCH
        } else {
            NavItemType.fromRawValue(type)
        }
    }

    fun isAppMenu(menu: com.zendelix.sdk.objects.project.menu.Menu): Boolean {
        // The result is whatever MenuConfigMapper.isSearchOrRoutePlanner returns for the menu.
        return MenuConfigMapper.isSearchOrRoutePlanner(menu)
    }

    companion object {

        @JvmStatic
        internal fun parseViews(configuration: JsonNode?): Set<ViewsFragment.ListViewMode> {
            // path never returns null: a missing "views" key gives a missing node, and iterating
            // it yields nothing, so the set is empty.
            val viewsNode = configuration?.path("views") ?: return emptySet()

            val views = mutableSetOf<ViewsFragment.ListViewMode>()

            for (node in viewsNode) {
                // Elements that are JSON null are skipped, and so are missing ones.
                val mode = node.asText(null)
                if (mode == null) {
                    continue
                }

                // The match ignores case, unknown strings are ignored, and repeated entries
                // collapse into one. For example, ["Map","list","grid"] gives {MAP, LIST}.
                if (mode.equals("map", true)) {
                    views += ViewsFragment.ListViewMode.MAP
                } else if (mode.equals("list", true)) {
                    views += ViewsFragment.ListViewMode.LIST
                }
            }

            return views
        }
    }
}
