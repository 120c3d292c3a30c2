package util

import android.content.Context
import android.os.Build

/**
 * The maker of the device, for the makers whose power saving stops recording in the background.
 */
object ManufacturerUtils {
    @JvmStatic
    fun isHuawei(context: Context): Boolean =
        Build.MANUFACTURER.equals("huawei", ignoreCase = true) || Build.MANUFACTURER.equals("honor", ignoreCase = true)
}
