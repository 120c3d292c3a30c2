package extensions

import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.User
import utils.MembershipUtils

/**
 * What the user may do with content of that type.
 */
fun User.permissionsFor(type: OoiType): Set<Permission> = MembershipUtils.getPermissions(this, type)
