package overlayfilter

import com.zendelix.sdk.objects.project.map.BaseMapOverlay

/**
 * The user's choice of map layers: the base map and style picked (null: the project's default)
 * and the overlays switched on.
 */
class MapState(
    val baseMapName: String?,
    val styleName: String?,
    val overlays: Set<BaseMapOverlay.Name>
) {
    fun isOverlayEnabled(name: BaseMapOverlay.Name): Boolean = name in overlays
}
