package app.util

import android.content.Context
import android.view.MenuItem
import androidx.annotation.MenuRes
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.zugspitzregion.R

/**
 * The toolbar menu of a content page.
 */
object OoiMenuUtils {

    /**
     * The menu with the actions a content page may offer; the page removes those not available for
     * the content. 0 (no menu) for content not synchronised yet, which offers no actions.
     */
    @JvmStatic
    @MenuRes
    fun getMenuRes(context: Context, ooi: OoiDetailed): Int =
        if (RepositoryManager.instance(context).utils().isUnsyncedContent(ooi)) 0 else R.menu.ooi_detail_menu

    /**
     * Marks the bookmark item checked when the content is on one of the user's own lists, and
     * names the follow item Unfollow while the user follows the list.
     */
    @JvmStatic
    fun updateMenuItem(context: Context, item: MenuItem, ooi: OoiDetailed) {
        if (item.itemId == R.id.ooi_menu_bookmark) {
            item.isCheckable = true
            val baskets = RepositoryManager.instance(context).baskets
            item.isChecked = BasketsRepository.BasketId.allLocalIds().any { baskets.isContainedIn(it, ooi.id) }
        }
        if (item.itemId == R.id.ooi_menu_following && RepositoryManager.instance(context).starredBaskets.isStarred(ooi)) {
            item.setTitle(R.string.unfollow)
        }
    }
}
