/*
 * One bind call receives an OAX, Glide requests, a formatter and a nullable user profile.
 */
package app.community.userprofile

import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.User
import formatting.OoiFormatter

interface ProfileBinder {

    fun bind(oax: OAX, glideRequests: GlideRequests, ooiFormatter: OoiFormatter, userProfile: User?)
}
