/*
 * Converts SDK menu objects into MenuItemConfig values (title, NavItemType and a Jackson JSON
 * configuration) by handing a MenuConfigVisitor to menu.apply and reading back what its handle
 * overload stored. toItemConfig builds a fresh visitor for every call, so group menus can recurse
 * through toItemConfig for each child and nest the results under "items". isSearchOrRoutePlanner
 * runs the same conversion and checks only the resulting type. App menus with a null app type
 * produce no config, and such children are left out of their group.
 */
package app.menu

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.project.ProjectBasketsQuery
import com.zendelix.sdk.objects.project.menu.AppMenu
import com.zendelix.sdk.objects.project.menu.AppMenu.Type
import com.zendelix.sdk.objects.project.menu.CategoryMenu
import com.zendelix.sdk.objects.project.menu.ContentMenu
import com.zendelix.sdk.objects.project.menu.GroupMenu
import com.zendelix.sdk.objects.project.menu.LinkMenu
import com.zendelix.sdk.objects.project.menu.Menu
import com.zendelix.sdk.objects.project.menu.MenuAction
import com.zendelix.sdk.objects.search.SearchType
import com.zendelix.sdk.utils.UriBuilder

object MenuConfigMapper {

    @JvmStatic
    fun isSearchOrRoutePlanner(menu: Menu): Boolean {
        // A menu that yields no config gives a null type, which this list never contains, so the
        // answer is false.
        val potentialSearchTypes = listOf(NavItemType.SEARCH, NavItemType.ROUTE_PLANNER)
        return potentialSearchTypes.contains(toItemConfig(menu)?.type)
    }

    @JvmStatic
    fun toItemConfig(menu: Menu): MenuItemConfig? {
        // A new visitor per call keeps a child's recursive conversion from overwriting the
        // parent's menuItemConfig.
        val visitor = MenuConfigVisitor()
        menu.apply(visitor)
        // Null when no handle overload assigned a value, or when an AppMenu has a null appType.
        return visitor.menuItemConfig
    }

    /**
     * Basic description of a menu item: its title, navigation type and configuration
     */
    class MenuItemConfig(
        val title: String,
        val type: NavItemType,
        val configuration: JsonNode
    )

    /**
     * Each handle overload builds a fresh JSON object and replaces menuItemConfig, so one visitor
     * holds only the last menu it handled.
     */
    class MenuConfigVisitor : MenuAction {

        /**
         * Starts null and is read by toItemConfig only after menu.apply returns.
         */
        var menuItemConfig: MenuItemConfig? = null

        override fun handle(menu: GroupMenu) {
            val configuration = ObjectMappers.sharedMapper.createObjectNode()
            val items = configuration.putArray("items")
            for (item in menu.items) {
                // Children whose conversion returns null are skipped, so "items" can be shorter
                // than menu.items, and an empty group still yields an empty "items" array.
                toItemConfig(item)?.let {
                    // For example, a link child titled "Web" becomes
                    // {"name":"Web","type":<WEB_PAGE raw value>,"config":{"url":...}}.
                    items
                        .addObject()
                        .put("name", it.title)
                        .put("type", it.type.rawValue)
                        .replace("config", it.configuration)
                }
            }

            menuItemConfig = MenuItemConfig(
                title = menu.title,
                type = NavItemType.SUBMENU,
                configuration = configuration
            )
        }

        override fun handle(menu: ContentMenu) {
            val configuration = ObjectMappers.sharedMapper.createObjectNode()
            configuration.put("object_id", menu.reference.id)

            menuItemConfig = MenuItemConfig(
                title = menu.title,
                type = NavItemType.OOI_DETAILS,
                configuration = configuration
            )
        }

        override fun handle(menu: CategoryMenu) {
            val configuration = ObjectMappers.sharedMapper.createObjectNode()
            // Always a one-element array holding the referenced category's type and id.
            val categories = configuration.putArray("categories")
            categories
                .addObject()
                .put("ooi_type", menu.reference.type.mRawValue)
                .put("id", menu.reference.id)

            menuItemConfig = MenuItemConfig(
                title = menu.title,
                type = NavItemType.CATEGORY_TREE,
                configuration = configuration
            )
        }

        override fun handle(menu: LinkMenu) {
            val configuration = ObjectMappers.sharedMapper.createObjectNode()
            configuration.put("url", menu.menuUrl)

            menuItemConfig = MenuItemConfig(
                title = menu.title,
                type = NavItemType.WEB_PAGE,
                configuration = configuration
            )
        }

        override fun handle(menu: AppMenu) {
            val configuration = ObjectMappers.sharedMapper.createObjectNode()

            // The query parameters are put into a mutable map because the branches below remove
            // the keys they consume. Any keys left over become generic search parameters in the
            // search branch.
            var params = menu.params?.let { UriBuilder.parseQuery(it).toMutableMap() } ?: mutableMapOf()

            menuItemConfig = when (menu.appType) {
                // A null app type clears menuItemConfig, and toItemConfig then returns null.
                null -> null
                Type.TOUR,
                Type.CONDITION,
                Type.STORY,
                Type.HUT,
                Type.SKIRESORT,
                Type.OFFER,
                Type.POI,
                Type.LODGING,
                Type.GASTRONOMY,
                Type.WEBCAM,
                Type.LITERATURE,
                Type.EVENT,
                Type.MAP -> {
                    // If SearchType.from gives null, no "type" parameter is added below.
                    val searchType = SearchType.from(menu.appType.mRawValue)

                    val views = params.remove("views")
                    // Null or blank views add no "views" key. "map,list" becomes ["map","list"].
                    // split does not trim, so "map, list" keeps the leading space on " list".
                    if (!views.isNullOrBlank()) {
                        val viewsArray = configuration.putArray("views")
                        for (view in views.split(",")) {
                            viewsArray.add(view)
                        }
                    }

                    val searchInVisibleBounds = params.remove("search_in_visible_bounds")
                    if (!searchInVisibleBounds.isNullOrBlank()) {
                        // toBoolean gives true only for "true" in any letter case, and any other
                        // non-blank text stores false.
                        configuration.put("search_in_visible_bounds", searchInVisibleBounds.toBoolean())
                    }

                    // arrayNode builds a detached array, which is attached only when non-empty, so
                    // there is never an empty "parameters" key.
                    val parameters = configuration.arrayNode()
                    // Only keys not removed above remain here. For example, query
                    // "views=map&foo=1" leaves foo, producing {"name":"foo","value":"1"}.
                    for (entry in params.entries) {
                        parameters.addObject()
                            .put("name", entry.key)
                            .put("value", entry.value)
                    }
                    // The search type is appended last and marked "multiValue", unlike the plain
                    // query parameters.
                    searchType?.let {
                        parameters.addObject()
                            .put("name", "type")
                            .put("value", it.mRawValue)
                            .put("type", "multiValue")
                    }
                    if (!parameters.isEmpty) {
                        configuration.replace("parameters", parameters)
                    }

                    MenuItemConfig(
                        title = menu.title,
                        type = NavItemType.SEARCH,
                        configuration = configuration,
                    )
                }
                Type.BASKET -> {
                    // The selection key is removed before lookup. A missing or unrecognised value
                    // yields null and no "selection" key. All other query parameters are ignored
                    // for baskets.
                    val selection = ProjectBasketsQuery.Selection.from(params.remove("selection"))
                    if (selection != null) {
                        configuration.put("selection", selection.rawValue)
                    }

                    MenuItemConfig(
                        title = menu.title,
                        type = NavItemType.PROJECT_BASKETS,
                        configuration = configuration,
                    )
                }
                // This branch and the other branches without parameter handling keep an empty
                // configuration object and ignore every query parameter.
                Type.TOURPLANNER -> {
                    MenuItemConfig(
                        title = menu.title,
                        type = NavItemType.ROUTE_PLANNER,
                        configuration = configuration,
                    )
                }
                Type.TRACKRECORDER -> {
                    MenuItemConfig(
                        title = menu.title,
                        type = NavItemType.TRACK_RECORDER,
                        configuration = configuration,
                    )
                }
                Type.AVALANCHE_REPORT -> {
                    // The views are parsed the same way as in the search branch, but
                    // search_in_visible_bounds and the remaining parameters are not copied into
                    // the configuration.
                    val views = params.remove("views")
                    if (!views.isNullOrBlank()) {
                        val viewsArray = configuration.putArray("views")
                        for (view in views.split(",")) {
                            viewsArray.add(view)
                        }
                    }

                    MenuItemConfig(
                        title = menu.title,
                        type = NavItemType.AVALANCHE_REPORTS,
                        configuration = configuration,
                    )
                }
                Type.GUIDE -> {
                    MenuItemConfig(
                        title = menu.title,
                        type = NavItemType.DISCOVER_PAGE,
                        configuration = configuration,
                    )
                }
                Type.CHALLENGES -> {
                    MenuItemConfig(
                        title = menu.title,
                        type = NavItemType.CHALLENGES_PAGE,
                        configuration = configuration,
                    )
                }
                Type.SOCIAL_GROUP -> {
                    MenuItemConfig(
                        title = menu.title,
                        type = NavItemType.SOCIAL_GROUPS_PAGE,
                        configuration = configuration,
                    )
                }
                Type.JOINT_TRIP -> {
                    MenuItemConfig(
                        title = menu.title,
                        type = NavItemType.TEAM_ACTIVITIES_PAGE,
                        configuration = configuration,
                    )
                }
            }
        }

    }
}
