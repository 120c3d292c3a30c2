package knowledge

import android.content.Context
import com.zendelix.sdk.objects.ooi.DangerLevels
import com.zendelix.skyline.R

/**
 * Utility for getting human readable avalanche danger level names.
 */
object AvalancheDangerText {

    /**
     * Get a human readable string for the danger level of the [dangerLevels]
     *
     * @param context the context is used to access resources
     * @param dangerLevels the DangerLevels
     * @return the danger level text
     */
    fun getDangerLevelText(context: Context, dangerLevels: DangerLevels): String {
        // Only the top level is used. Values 1 to 5 map to their own text. Anything else,
        // including 0 or negatives, falls back to the generic unknown string.
        return when (dangerLevels.top) {
            1 -> context.getString(com.zendelix.navigation.R.string.avalanche_dangerLevel_1)
            2 -> context.getString(com.zendelix.navigation.R.string.avalanche_dangerLevel_2)
            3 -> context.getString(com.zendelix.navigation.R.string.avalanche_dangerLevel_3)
            4 -> context.getString(com.zendelix.navigation.R.string.avalanche_dangerLevel_4)
            5 -> context.getString(com.zendelix.navigation.R.string.avalanche_dangerLevel_5)
            else -> context.getString(R.string.unknown)
        }
    }
}
