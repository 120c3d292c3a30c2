package maps

import android.content.Context
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.zendelix.sdk.objects.project.map.BaseMapOverlay
import com.zendelix.sdk.objects.project.map.BaseMapStyle

/**
 * What the project's map offers: its base maps, each in one or more styles, and the overlays that
 * can be laid over them. The first base map is the default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class MapLayerFeatures(
    @JsonProperty("baseMaps") val baseMaps: List<BaseMap> = emptyList(),
    @JsonProperty("overlays") val overlays: List<BaseMapOverlay> = emptyList()
) {

    @JsonIgnoreProperties(ignoreUnknown = true)
    class BaseMap(
        @JsonProperty("name") val name: String = "",
        @JsonProperty("title") val title: String? = null,
        @JsonProperty("styles") val styles: List<BaseMapStyle> = emptyList()
    )

    /**
     * The map named [baseMapName] in the style [styleName] (null: its first style); null when the
     * project has no such map or style.
     */
    fun findSelectedMap(context: Context, baseMapName: String, styleName: BaseMapStyle.Name?): SelectedMap? {
        val baseMap = baseMaps.firstOrNull { it.name == baseMapName } ?: return null
        val style = if (styleName == null) baseMap.styles.firstOrNull()
        else baseMap.styles.firstOrNull { it.styleName == styleName }
        return style?.let { SelectedMap(baseMap.name, it) }
    }

    /**
     * The default map: the first style of the first base map.
     */
    fun defaultMap(context: Context): SelectedMap? =
        baseMaps.firstOrNull()?.let { findSelectedMap(context, it.name, null) }

    fun findOverlay(name: BaseMapOverlay.Name): BaseMapOverlay? = overlays.firstOrNull { it.overlayName == name }
}
