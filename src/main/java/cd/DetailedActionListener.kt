package cd

import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * Hears an action asked for on a content item a view shows.
 */
interface DetailedActionListener {
    fun onDetailedAction(action: DetailedAction, ooiDetailed: OoiDetailed?)
}
