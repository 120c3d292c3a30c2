package infopanel

import com.zendelix.datacollector.DataCollectorBundle
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import formatting.OoiFormatter

/**
 * A view that shows the live figures of a recording.
 */
interface TrackingInfoListener {
    fun updateData(oax: OAX, requests: GlideRequests, formatter: OoiFormatter, dataCollectorBundle: DataCollectorBundle)
}
