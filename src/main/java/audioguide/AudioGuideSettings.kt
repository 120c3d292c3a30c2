package audioguide

import android.content.Context
import com.zendelix.zugspitzregion.R

/**
 * Whether the audio guide can be used now: the app offers it and it is switched on.
 */
class AudioGuideSettings private constructor(private val context: Context) {

    fun isAvailable(): Boolean =
        context.resources.getBoolean(R.bool.audioguide__enabled) && AudioGuideChecker(context).isEnabled()

    companion object {
        fun get(context: Context): AudioGuideSettings = AudioGuideSettings(context.applicationContext)
    }
}
