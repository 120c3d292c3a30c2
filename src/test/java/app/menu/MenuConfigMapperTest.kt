/*
 * Checks how MenuConfigMapper turns server menu entries into navigation item configs, each pairing
 * a NavItemType with a Jackson JSON tree that the tests read by path. Entries are built directly
 * in code, so no server or activity is involved; Robolectric only supplies the plain Application.
 * One test traces a query string into views, bounds and parameters, one maps each app screen type,
 * and one checks nested group entries and unknown or absent children.
 */
package app.menu

import android.app.Application
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.project.menu.AppMenu
import com.zendelix.sdk.objects.project.menu.CategoryMenu
import com.zendelix.sdk.objects.project.menu.ContentMenu
import com.zendelix.sdk.objects.project.menu.GroupMenu
import com.zendelix.sdk.objects.project.menu.LinkMenu
import com.zendelix.sdk.objects.project.menu.Menu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Server-defined menu entries mapped to the app's screens and their settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MenuConfigMapperTest {

    @Test
    fun searchEntryCarriesItsViewsBoundsAndParametersWithTheTypeLast() {
        // The query string splits into known settings and plain parameters: views becomes a list,
        // the bounds flag reads as true even from upper-case TRUE, and region and q stay
        // parameters in their order, with %20 decoded to a space.
        val config = MenuConfigMapper.toItemConfig(
            AppMenu("Tours", AppMenu.Type.TOUR, "views=list,map&search_in_visible_bounds=TRUE&region=zugspitze&q=via%20ferrata"))!!
        assertEquals(NavItemType.SEARCH, config.type)
        assertEquals("Tours", config.title)
        assertEquals(listOf("list", "map"), config.configuration.path("views").map { it.asText() })
        assertTrue(config.configuration.path("search_in_visible_bounds").asBoolean())
        val parameters = config.configuration.path("parameters").map {
            // asText(null) yields null where a parameter has no type field, so plain parameters
            // compare as null and only the appended type parameter carries multiValue.
            Triple(it.path("name").asText(), it.path("value").asText(), it.path("type").asText(null))
        }
        assertEquals(listOf(
            Triple("region", "zugspitze", null),
            Triple("q", "via ferrata", null),
            Triple("type", "tour", "multiValue")
        ), parameters)

        // A map entry searches no type of its own; without parameters there is no list.
        val map = MenuConfigMapper.toItemConfig(AppMenu("Map", AppMenu.Type.MAP, null))!!
        assertEquals(NavItemType.SEARCH, map.type)
        // isMissingNode tells an absent key from an empty array, so this proves that no parameters
        // array is written at all.
        assertTrue(map.configuration.path("parameters").isMissingNode)
        assertTrue(MenuConfigMapper.isSearchOrRoutePlanner(AppMenu("Map", AppMenu.Type.MAP, null)))
    }

    @Test
    fun screensOfTheAppMapToTheirNavigationTypes() {
        // The safe call turns an unmapped entry into a null type instead of throwing, so each line
        // below checks only the resulting NavItemType.
        fun typeOf(type: AppMenu.Type, params: String? = null) = MenuConfigMapper.toItemConfig(AppMenu("x", type, params))?.type
        assertEquals(NavItemType.ROUTE_PLANNER, typeOf(AppMenu.Type.TOURPLANNER))
        assertEquals(NavItemType.TRACK_RECORDER, typeOf(AppMenu.Type.TRACKRECORDER))
        assertEquals(NavItemType.DISCOVER_PAGE, typeOf(AppMenu.Type.GUIDE))
        assertEquals(NavItemType.CHALLENGES_PAGE, typeOf(AppMenu.Type.CHALLENGES))
        assertEquals(NavItemType.SOCIAL_GROUPS_PAGE, typeOf(AppMenu.Type.SOCIAL_GROUP))
        assertEquals(NavItemType.TEAM_ACTIVITIES_PAGE, typeOf(AppMenu.Type.JOINT_TRIP))
        assertEquals(NavItemType.AVALANCHE_REPORTS, typeOf(AppMenu.Type.AVALANCHE_REPORT, "views=map"))

        // The selection is lowercased, Recommended to recommended; the extra key x is passed in
        // but not checked.
        val baskets = MenuConfigMapper.toItemConfig(AppMenu("Lists", AppMenu.Type.BASKET, "selection=Recommended&x=1"))!!
        assertEquals(NavItemType.PROJECT_BASKETS, baskets.type)
        assertEquals("recommended", baskets.configuration.path("selection").asText())
        // A selection of mine writes no selection key at all, rather than storing the value.
        assertTrue(MenuConfigMapper.toItemConfig(AppMenu("Lists", AppMenu.Type.BASKET, "selection=mine"))!!
            .configuration.path("selection").isMissingNode)

        assertTrue(MenuConfigMapper.isSearchOrRoutePlanner(AppMenu("Plan", AppMenu.Type.TOURPLANNER, null)))
        assertFalse(MenuConfigMapper.isSearchOrRoutePlanner(AppMenu("Lists", AppMenu.Type.BASKET, null)))
        // An entry naming no screen the app knows maps to nothing.
        assertNull(MenuConfigMapper.toItemConfig(AppMenu("Unknown", null, "views=list")))
        assertFalse(MenuConfigMapper.isSearchOrRoutePlanner(AppMenu("Unknown", null, null)))
    }

    @Test
    fun groupsListTheirMappedEntriesAndLeaveOutUnknownOnes() {
        val group = GroupMenu("More", listOf<Menu>(
            ContentMenu("Zugspitze", Menu.Reference("1003", OoiType.TOUR)),
            AppMenu("Unknown", null, null),
            CategoryMenu("Huts", Menu.Reference("huts", OoiType.HUT)),
            LinkMenu("Website", "https://example.org/region")
        ))
        // Of the four children, the unknown AppMenu is dropped and the other three keep their
        // order.
        val config = MenuConfigMapper.toItemConfig(group)!!
        assertEquals(NavItemType.SUBMENU, config.type)
        val items = config.configuration.path("items").toList()
        assertEquals(listOf("Zugspitze", "Huts", "Website"), items.map { it.path("name").asText() })
        assertEquals(listOf(NavItemType.OOI_DETAILS, NavItemType.CATEGORY_TREE, NavItemType.WEB_PAGE).map { it.rawValue },
            items.map { it.path("type").asText() })
        // Each item's config keeps the field its kind needs: the object id for a content entry,
        // the category's OOI type for a category entry, the URL for a link.
        assertEquals("1003", items[0].path("config").path("object_id").asText())
        assertEquals("hut", items[1].path("config").path("categories")[0].path("ooi_type").asText())
        assertEquals("https://example.org/region", items[2].path("config").path("url").asText())

        // A group with null children still writes an items array, of size zero, rather than
        // leaving it out.
        assertEquals(0, MenuConfigMapper.toItemConfig(GroupMenu("Empty", null))!!.configuration.path("items").size())
    }
}
