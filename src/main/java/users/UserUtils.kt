package users

import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * What the user's membership allows.
 */
object UserUtils {

    /**
     * Whether the user holds a Pro membership.
     */
    @JvmStatic
    fun isPro(user: User?): Boolean = user?.membership?.isProUser == true

    /**
     * Whether the user may use Pro features: only with a Pro membership.
     */
    @JvmStatic
    fun hasProAccess(user: User?): Boolean = isPro(user)
}
