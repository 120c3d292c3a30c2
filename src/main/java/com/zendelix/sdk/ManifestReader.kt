package com.zendelix.sdk

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads the SDK's configuration from the app manifest's meta-data:
 * `com.zendelix.sdk.API_SERVER` (production, approval or development), the base URL of each kind
 * (`com.zendelix.sdk.API_SERVER_URL_PRODUCTION`, `..._APPROVAL`, `..._DEVELOPMENT`),
 * `com.zendelix.sdk.PROJECT_KEY` and `com.zendelix.sdk.USER_AGENT`. The development URL may be
 * replaced by the system property of the same name, so a development run can point the app at a
 * server on this machine.
 *
 * Once a shared configuration is set ([OA.setSharedConfiguration]), that one is answered, so
 * changes made to it build on each other.
 */
object ManifestReader {

    private const val PREFIX = "com.zendelix.sdk."

    @JvmStatic
    fun getConfiguration(context: Context): Configuration? {
        OA.getSharedConfiguration()?.let { return it }
        val metaData = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: return null

        Configuration.ApiServer.Kind.values().forEach { kind ->
            val key = PREFIX + "API_SERVER_URL_" + kind.name
            (System.getProperty(key)?.takeIf { kind == Configuration.ApiServer.Kind.DEVELOPMENT } ?: metaData.getString(key))
                ?.let { Configuration.ApiServer.setUrl(kind, it) }
        }
        val apiServer = when (metaData.getString(PREFIX + "API_SERVER")) {
            "approval" -> Configuration.ApiServer.approval()
            "development" -> Configuration.ApiServer.development()
            else -> Configuration.ApiServer.production()
        }
        val configuration = Configuration.builder()
            .apiServer(apiServer)
            .projectKey(metaData.getString(PREFIX + "PROJECT_KEY"))
            .userAgent(metaData.getString(PREFIX + "USER_AGENT"))
            .build()
        OA.setSharedConfiguration(configuration)
        return configuration
    }
}
