package utils

import billing.ProductId
import com.zendelix.sdk.objects.ooi.LogonOrganization
import com.zendelix.sdk.objects.ooi.Membership
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * Reads a user's membership: Pro and Pro Plus levels, organizations and content permissions.
 */
object MembershipUtils {

    /**
     * The name a user is shown under: the profile title, else the id.
     */
    @JvmStatic
    fun displayName(user: User): String = user.title?.takeIf { it.isNotBlank() } ?: user.id ?: ""

    @JvmStatic
    fun isProPlusUser(membership: Membership): Boolean =
        ProductId.PRO_PLUS.id().equals(membership.level, ignoreCase = true)

    /**
     * A Pro or Pro Plus membership.
     */
    @JvmStatic
    fun hasActiveMembership(membership: Membership): Boolean = membership.isProUser || isProPlusUser(membership)

    @JvmStatic
    fun isPremium(membership: Membership): Boolean = hasActiveMembership(membership)

    /**
     * The user's logon organization with that id, or null.
     */
    @JvmStatic
    fun findLogonOrganization(user: User, organizationId: String?): LogonOrganization? =
        organizationId?.let { id -> user.logonOrgs?.firstOrNull { it.id == id } }

    @JvmStatic
    fun logonOrganization(user: User, organizationId: String?): LogonOrganization? =
        findLogonOrganization(user, organizationId)

    /**
     * What the user may do with content of that type.
     */
    @JvmStatic
    fun getPermissions(user: User, type: OoiType): Set<Permission> =
        user.permissions?.content
            ?.filter { it.type == type }
            ?.flatMap { it.permissions ?: emptyList() }
            ?.toSet()
            ?: emptySet()
}
