/*
 * Lists the kinds of navigation item, each tied to a lowercase string, and maps such a string back
 * to its constant.
 */
package app.menu

enum class NavItemType(val rawValue: String) {
    MAP("map"),
    TRACK_RECORDER("track_recorder"),
    DISCOVER_PAGE("discover_page"),
    COMMUNITY("community"),
    OOI_DETAILS("ooi_details"),
    SNIPPETS("snippets"),
    WEB_PAGE("web_page"),
    CATEGORY_TREE("category_tree"),
    SUBMENU("submenu"),
    SEARCH("search"),
    AVALANCHE_REPORTS("avalanche_reports"),
    PROJECT_BASKETS("project_baskets"),
    CONTENT_TYPES("content_types"),
    ROUTE_PLANNER("route_planner"),
    CHALLENGES_PAGE("challenges_page"),
    SOCIAL_GROUPS_PAGE("social_groups_page"),
    TEAM_ACTIVITIES_PAGE("team_activities_page"),
    PORTAL_PAGES_STATIC("portal_pages_static"),
    SETTINGS_STATIC("settings_static"),
    EMERGENCY_CALL_STATIC("emergency_call_static");

    companion object {
        @JvmStatic
        fun fromRawValue(value: String?): NavItemType? {
            // Exact, case-sensitive scan of all constants: "map" gives MAP, while "Map", null or
            // an unknown string gives null.
            return values().firstOrNull { it.rawValue == value }
        }
    }
}
