package cd

import app.ui.OoiDetailFragment
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.BaseFragment

/**
 * What can be asked for on a content item shown in a teaser.
 */
enum class DetailedAction {
    /**
     * Open the item's page.
     */
    OPEN;

    fun execute(fragment: BaseFragment, ooiDetailed: OoiDetailed?) {
        val id = ooiDetailed?.id ?: return
        when (this) {
            OPEN -> fragment.navigator()?.showFragment(OoiDetailFragment.newInstanceForId(id, ooiDetailed.type), null)
        }
    }
}
