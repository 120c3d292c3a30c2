package app.category

import android.app.Application
import android.content.Context
import com.zendelix.sdk.objects.project.map.BaseMapOverlay
import overlayfilter.MapState

/**
 * The user's choice of map layers (base map, style, overlays switched on), kept in the map's
 * preferences.
 */
class LayerController private constructor(application: Application) : ApplicationLiveData<MapState>(application) {

    private val preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    override fun load() {
        value = MapState(
            preferences.getString(KEY_BASE_MAP, null),
            preferences.getString(KEY_STYLE, null),
            preferences.getStringSet(KEY_OVERLAYS, emptySet()).orEmpty()
                .mapNotNull { BaseMapOverlay.Name.from(it) }.toSet()
        )
    }

    /**
     * Picks the base map [baseMapName] in the style [styleName] (null: its first).
     */
    fun setBaseMap(baseMapName: String, styleName: String?) {
        preferences.edit().putString(KEY_BASE_MAP, baseMapName).putString(KEY_STYLE, styleName).apply()
        load()
    }

    fun setOverlayEnabled(name: BaseMapOverlay.Name, enabled: Boolean) {
        val overlays = preferences.getStringSet(KEY_OVERLAYS, emptySet()).orEmpty().toMutableSet()
        if (enabled) overlays.add(name.rawValue) else overlays.remove(name.rawValue)
        preferences.edit().putStringSet(KEY_OVERLAYS, overlays).apply()
        load()
    }

    class Factory {
        fun create(application: Application): LayerController = LayerController(application)
    }

    companion object {
        const val PREFERENCES = "map_layers"
        const val KEY_BASE_MAP = "base_map"
        const val KEY_STYLE = "base_map_style"
        const val KEY_OVERLAYS = "overlays"

        @JvmField
        val factory = Factory()

        private var instance: LayerController? = null

        /**
         * The controller all screens share, so that they see a choice at once.
         */
        @JvmStatic
        fun getInstance(application: Application): LayerController =
            instance ?: LayerController(application).also { instance = it }
    }
}
