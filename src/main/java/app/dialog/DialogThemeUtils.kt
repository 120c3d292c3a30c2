@file:JvmName("DialogThemeUtils")

package app.dialog

import android.content.Context
import android.R
import util.ColorUtils

/**
 * Passes isDark as true when the primary text colour is light.
 */
fun resolveButtonIndex(
    context: Context,
    dialogBehavior: DialogBehavior
) = dialogBehavior.indexFor(isDark = !isLightTheme(context))

fun isLightTheme(context: Context): Boolean =
    with(ColorUtils) { !resolveAttr(context, attr = R.attr.textColorPrimary).isLight() }
