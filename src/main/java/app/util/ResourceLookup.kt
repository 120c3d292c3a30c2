package app.util

import android.content.ContentResolver
import android.content.Context

/**
 * Finds the app's resources by name, for resources that only some builds define.
 */
object ResourceLookup {

    /**
     * The id of the resource [name] of [type] ("drawable", "string", "menu", ...) in the app's
     * package, or 0 when the build has none.
     */
    @JvmStatic
    fun getIdentifier(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)

    @JvmStatic
    fun getResourceId(context: Context, name: String, type: String): Int = getIdentifier(context, name, type)

    @JvmStatic
    fun findIdentifierOrNull(context: Context, name: String, type: String): Int? =
        getIdentifier(context, name, type).takeIf { it != 0 }

    /**
     * The string resource [name], or null when the build has none.
     */
    @JvmStatic
    fun getString(context: Context, name: String): String? =
        findIdentifierOrNull(context, name, "string")?.let { context.getString(it) }

    /**
     * An android.resource URI for the resource [resId], e.g. for image loaders.
     */
    @JvmStatic
    fun getUriString(context: Context, resId: Int): String {
        val resources = context.resources
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(resId) +
            "/" + resources.getResourceTypeName(resId) + "/" + resources.getResourceEntryName(resId)
    }
}
