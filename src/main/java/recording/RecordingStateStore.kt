package recording

import android.content.Context
import recorder.RecorderApi.RecorderState
import tracking.TrackingModels.TemplateMode

/**
 * What survives the recorder service: the id of the track being recorded, the recorder's state and
 * the tour followed, so a recording cut off by the system can be resumed.
 */
class RecordingStateStore(context: Context) {

    private val preferences = context.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * The id of the track being recorded; null when none is.
     */
    fun currentId(): String? = preferences.getString(KEY_TRACK_ID, null)

    fun state(): RecorderState =
        preferences.getString(KEY_STATE, null)?.let { name -> RecorderState.values().firstOrNull { it.name == name } }
            ?: RecorderState.STOPPED

    fun templateId(): String? = preferences.getString(KEY_TEMPLATE_ID, null)

    fun templateMode(): TemplateMode =
        preferences.getString(KEY_TEMPLATE_MODE, null)?.let { name -> TemplateMode.values().firstOrNull { it.name == name } }
            ?: TemplateMode.NONE

    fun save(trackId: String?, state: RecorderState) {
        preferences.edit().putString(KEY_TRACK_ID, trackId).putString(KEY_STATE, state.name)
            .putLong(KEY_LAST_SYNC, System.currentTimeMillis()).apply()
    }

    /**
     * When the recorder last stored its track and state (ms since the epoch); 0 when it never did.
     */
    fun getLastSync(): Long = preferences.getLong(KEY_LAST_SYNC, 0L)

    fun saveTemplate(templateId: String?, mode: TemplateMode) {
        preferences.edit().putString(KEY_TEMPLATE_ID, templateId).putString(KEY_TEMPLATE_MODE, mode.name).apply()
    }

    fun clear() {
        preferences.edit().clear().apply()
    }

    private companion object {
        const val NAME = "recording_state"
        const val KEY_TRACK_ID = "track_id"
        const val KEY_STATE = "state"
        const val KEY_TEMPLATE_ID = "template_id"
        const val KEY_TEMPLATE_MODE = "template_mode"
        const val KEY_LAST_SYNC = "last_sync"
    }
}
