/*
 * Compares the version code saved in private shared preferences with this build's code to tell an
 * install, an update or no change apart. recordVersion then saves the new code together with an
 * install or update time. The same preferences also keep a default API server as one of three
 * resource strings. The companion builds a multi-line debug text and a version summary from fixed
 * build values and device data.
 */
package com.zendelix.showcase.settings

import android.content.Context
import androidx.core.content.edit
import com.zendelix.navigation.R
import com.zendelix.sdk.Configuration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * [VersionInfo] can be used to check if the app has been updated.
 */
class VersionInfo(context: Context) {

    private val preferences = context.getSharedPreferences("version_info_preferences", Context.MODE_PRIVATE)

    fun detectVersionChange(): VersionState {
        // -1 marks that no version has been recorded yet.
        val lastVersion = preferences.getInt("app_version_code", -1)
        // 3263720 is the version code of this build
        return when {
            lastVersion == -1 -> VersionInstall(3263720)
            // A stored code of 3263000 gives VersionUpdate(3263000, 3263720). A stored code at or
            // above the current one counts as unchanged.
            lastVersion < 3263720 -> VersionUpdate(lastVersion, 3263720)
            else -> VersionUnchanged
        }
    }

    fun recordVersion(): VersionState {
        // Once the code is written, later calls see VersionUnchanged, so only the first call after
        // an install or update reports it.
        val versionState = detectVersionChange()
        if (versionState is VersionInstall) {
            preferences.edit {
                putInt("app_version_code", versionState.versionCode)
                // The install time is written only when no code was stored; updates keep it and
                // set an update time instead.
                putLong("app_install_time", System.currentTimeMillis())
            }
        } else if (versionState is VersionUpdate) {
            preferences.edit {
                putInt("app_version_code", versionState.newVersionCode)
                putLong("app_update_time", System.currentTimeMillis())
            }
        }
        return versionState
    }

    fun loadDefaultApiServer(context: Context): Configuration.ApiServer? {
        // The stored text is compared with the three resource strings; no match, or no stored
        // text, gives null.
        val defaultApiServer = preferences.getString("version_default_api_server", null) ?: return null
        val production = context.getString(R.string.preference_value_app_developer_api_server_production)
        val approval = context.getString(R.string.preference_value_app_developer_api_server_approval)
        val development = context.getString(R.string.preference_value_app_developer_api_server_development)

        return when (defaultApiServer) {
            production -> Configuration.ApiServer.production()
            approval -> Configuration.ApiServer.approval()
            development -> Configuration.ApiServer.development()
            else -> null
        }
    }

    fun saveDefaultApiServer(context: Context, defaultApiServer: Configuration.ApiServer) {
        val production = context.getString(R.string.preference_value_app_developer_api_server_production)
        val approval = context.getString(R.string.preference_value_app_developer_api_server_approval)
        val development = context.getString(R.string.preference_value_app_developer_api_server_development)

        // Checked in this order, so a server reporting more than one flag is saved as the first
        // match. With no flag the value is null, and putString with null removes the key, so
        // loading then returns null.
        val value = when {
            defaultApiServer.isProduction -> production
            defaultApiServer.isApproval -> approval
            defaultApiServer.isDevelopment -> development
            else -> null
        }
        preferences.edit {
            putString("version_default_api_server", value)
        }
    }

    companion object {
        @JvmStatic
        fun getDebugInfo(context: Context): String {
            // Lines: app names, fixed build fields, a blank line, then device model and Android
            // release.
            return with(StringBuilder()) {
                // "App display name (App name)"
                append("${context.getString(R.string.app__display_name)} (${context.getString(R.string.app__name)})")
                append("\n")
                append("com.example.app")
                append("\n")
                append(versionName)
                append("\n")
                append(BUILD_DATE)
                append("\n")
                append("master (3d8e6fbb8d)")
                append("\n")
                append("fastlane_deploy_internal_aab")
                append("\n")
                append("release (noFirebaseNoFacebookNoAdmobNoIap)")
                append("\n")
                append("\n")

                // "MODEL (DEVICE)"
                append("${android.os.Build.MODEL} (${android.os.Build.DEVICE})")
                append("\n")

                // "Android RELEASE (SDK_INT)"
                append("Android ${android.os.Build.VERSION.RELEASE} (${android.os.Build.VERSION.SDK_INT})")
                append("\n")
                toString()
            }
        }

        /**
         * The date is formatted once, with the locale that is current when the companion is first
         * used.
         */
        @Suppress("ConstantLocale")
        private val BUILD_DATE = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
            .format(Date(1679048412418L))

        private val VERSION_NAME = "3.11.9 (3263720)"

        @JvmStatic
        val versionName: String
            get() = VERSION_NAME

        /**
         * The version and build date in one line.
         */
        @JvmStatic
        fun versionSummary(): String = "$VERSION_NAME, $BUILD_DATE"
    }
}
