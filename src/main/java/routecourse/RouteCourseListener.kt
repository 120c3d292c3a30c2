package routecourse

import com.zendelix.navigation.RouteCourse
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import formatting.OoiFormatter

/**
 * A view that shows the course along the route being navigated.
 */
interface RouteCourseListener {
    fun updateRouteCourse(oax: OAX, requests: GlideRequests, formatter: OoiFormatter, routeCourse: RouteCourse)
}
