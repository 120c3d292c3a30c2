package maps

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import com.zendelix.sdk.objects.project.map.BaseMapStyle

/**
 * The base map shown: the map's name and the style of it that is drawn.
 */
class SelectedMap(val baseMapName: String, val style: BaseMapStyle) {

    val styleName: BaseMapStyle.Name?
        get() = style.styleName

    val styleUrl: String?
        get() = style.styleUrl

    /**
     * Dark and satellite styles are dark; a style without a name follows the device's night mode.
     */
    fun isDarkMode(context: Context): Boolean {
        return when (style.styleName) {
            BaseMapStyle.Name.DARK, BaseMapStyle.Name.SATELLITE -> true
            null -> context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
                    Configuration.UI_MODE_NIGHT_YES
            else -> false
        }
    }

    companion object {

        /**
         * The map among [features] whose style has the URL [styleUrl]; null if none has it.
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun find(context: Context, features: MapLayerFeatures, styleUrl: String): SelectedMap? {
            for (baseMap in features.baseMaps) {
                // A map snapshot's address (OfflineMapBitmapLoader) no longer holds the style's
                // scheme, so the addresses are compared without it.
                baseMap.styles.firstOrNull { Uri.parse(it.styleUrl.orEmpty()).schemeSpecificPart == Uri.parse(styleUrl).schemeSpecificPart }
                    ?.let { return SelectedMap(baseMap.name, it) }
            }
            return null
        }
    }
}
