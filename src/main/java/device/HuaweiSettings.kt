package device

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * The settings page of Huawei phones where an app is allowed to keep running in the background
 * (recording and navigation stop otherwise when the screen is off).
 */
object HuaweiSettings {

    private val PROTECTED_APPS = ComponentName(
        "com.huawei.systemmanager",
        "com.huawei.systemmanager.optimize.process.ProtectActivity"
    )

    /**
     * The intent that opens the page; null on other phones or when the phone has no such page.
     */
    @JvmStatic
    fun intentFor(context: Context): Intent? {
        if (!Build.MANUFACTURER.equals("huawei", ignoreCase = true)) {
            return null
        }
        val intent = Intent().setComponent(PROTECTED_APPS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent.takeIf { it.resolveActivity(context.packageManager) != null }
    }
}
