package app.discover

import app.menu.NavItemType
import app.ui.ListFragmentFactory
import com.zendelix.sdk.objects.project.ProjectPage
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.framework.BaseFragment
import fe.ListConfig

/**
 * What a tap in a section of a project page (discover, challenges) asks for.
 */
enum class DiscoverAction {
    /** All featured items of the page as a list. */
    SHOW_FEATURED,

    /** The map. */
    SHOW_MAP,

    /** The search. */
    SEARCH;

    fun perform(fragment: BaseFragment, page: ProjectPage) {
        val navigator = fragment.navigator() ?: return
        when (this) {
            SHOW_FEATURED -> navigator.showFragment(
                ListFragmentFactory.newInstance(page.title, ListConfig.builder().setIds(CollectionUtils.asIdList(page.featured))),
                null
            )
            SHOW_MAP -> navigator.showMap()
            SEARCH -> navigator.tryHandleNavItem(NavItemType.SEARCH, null)
        }
    }
}

/**
 * Carries out the [DiscoverAction]s of the sections it holds.
 */
interface DiscoverActionListener {
    fun onDiscoverAction(action: DiscoverAction)
}
