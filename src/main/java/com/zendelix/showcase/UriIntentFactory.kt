package com.zendelix.showcase

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.zendelix.sdk.objects.ApiLocation
import java.util.Locale

/**
 * Intents that hand an address or a place to another app.
 */
object UriIntentFactory {

    /**
     * Shows [point] at [zoom] in a map app, as a `geo:` address that marks the point; the entries
     * of [mapSettings] travel along as further query parameters. Null when no app shows maps.
     */
    @JvmStatic
    fun createMapIntent(context: Context?, point: ApiLocation, zoom: Int, mapSettings: Bundle?): Intent? {
        context ?: return null
        val position = String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude)
        // A geo: address is opaque, so its query is written out here rather than by Uri.Builder.
        val query = StringBuilder("z=").append(zoom).append("&q=").append(Uri.encode(position))
        mapSettings?.keySet()?.sorted()?.forEach { key ->
            mapSettings.get(key)?.let { query.append('&').append(Uri.encode(key)).append('=').append(Uri.encode(it.toString())) }
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:$position?$query"))
        return if (intent.resolveActivity(context.packageManager) != null) intent else null
    }

    /**
     * Opens the list of the content saved offline in this app (its main activity handles the
     * action).
     */
    @JvmStatic
    fun createDownloadsIntent(context: Context): Intent =
        Intent(ACTION_OFFLINE_DOWNLOADS).setClassName(context, "com.zendelix.showcase.MainActivity")

    const val ACTION_OFFLINE_DOWNLOADS = "com.zendelix.showcase.OFFLINE_DOWNLOADS_INTENT_ACTION"

    /**
     * Offers [url] to the apps that share text, with [title] as the subject.
     */
    @JvmStatic
    fun createUrlIntent(context: Context, url: String?, title: String?): Intent =
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, url),
            title
        )
}
