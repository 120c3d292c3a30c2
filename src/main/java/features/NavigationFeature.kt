package features

import android.content.Context
import com.zendelix.zugspitzregion.R

/**
 * Whether the app offers navigation along tours (the "navigation__enabled" flag).
 */
object NavigationFeature {
    @JvmStatic
    fun isEnabled(context: Context): Boolean = context.resources.getBoolean(R.bool.navigation__enabled)
}
