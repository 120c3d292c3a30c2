package com.zendelix.sdk

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Reads the SDK's configuration from the app manifest's meta-data:
 * `com.zendelix.sdk.API_SERVER` (production, approval or development), the base URL of each kind
 * (`com.zendelix.sdk.API_SERVER_URL_PRODUCTION`, `..._APPROVAL`, `..._DEVELOPMENT`),
 * `com.zendelix.sdk.PROJECT_KEY` and `com.zendelix.sdk.USER_AGENT`. A system property of the same
 * name replaces a value, so that a development run on a computer can point the app at a server on
 * that machine.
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
        } ?: Bundle.EMPTY

        fun value(key: String) = System.getProperty(PREFIX + key) ?: metaData.getString(PREFIX + key)

        Configuration.ApiServer.Kind.values().forEach { kind ->
            value("API_SERVER_URL_" + kind.name)?.let { Configuration.ApiServer.setUrl(kind, it) }
        }
        val apiServer = when (value("API_SERVER")) {
            "approval" -> Configuration.ApiServer.approval()
            "development" -> Configuration.ApiServer.development()
            else -> Configuration.ApiServer.production()
        }
        val configuration = Configuration.builder()
            .apiServer(apiServer)
            .projectKey(value("PROJECT_KEY"))
            .userAgent(value("USER_AGENT"))
            .build()
        OA.setSharedConfiguration(configuration)
        return configuration
    }
}
