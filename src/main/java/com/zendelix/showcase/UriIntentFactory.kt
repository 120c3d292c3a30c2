package com.zendelix.showcase

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.menu.NavItemType
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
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

    /**
     * Opens the app's launcher activity at the navigation item [type], through the menu-item
     * action that the app's deep-link handling answers.
     */
    @JvmStatic
    fun createIntent(context: Context, type: NavItemType): Intent =
        (context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent().setPackage(context.packageName))
            .setAction("com.zendelix.showcase.MENU_ITEM_INTENT_ACTION")
            .putExtra("target_menu_item_type", type.rawValue)

    /**
     * Lets the user pick one or more openable documents of [mimeType] from any app that offers
     * them, in a chooser titled [title].
     */
    @JvmStatic
    fun createIntent(title: String, mimeType: String): Intent =
        Intent.createChooser(
            Intent(Intent.ACTION_GET_CONTENT).setType(mimeType)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true),
            title
        )

    /**
     * Opens the app's launcher activity at its search, through the search action that the app's
     * deep-link handling answers.
     */
    @JvmStatic
    fun createSearchIntent(context: Context): Intent =
        (context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent().setPackage(context.packageName))
            .setAction("com.zendelix.showcase.OPEN_SEARCH_INTENT_ACTION")

    /**
     * Opens the app's launcher activity showing [snippet] on the map, through the snippet action
     * that the app's deep-link handling answers; the snippet travels as the "ooi_snippet" extra,
     * wrapped as the map reads it.
     */
    @JvmStatic
    fun createIntent(context: Context, snippet: OoiSnippet): Intent {
        val intent = (context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent().setPackage(context.packageName))
            .setAction("com.zendelix.showcase.SHOW_SNIPPET_INTENT_ACTION")
        return intent.putExtra("ooi_snippet", com.zendelix.sdk.utils.parcelable.ooi.OoiSnippetWrapper(snippet))
    }

    /**
     * Hands [url] to the app that shows it when it is no web page (a phone number, a mail address,
     * another app's link); null for web pages and for links no app takes.
     */
    @JvmStatic
    fun createIntent(context: Context, url: String): Intent? {
        val uri = Uri.parse(url)
        if (uri.scheme.isNullOrEmpty() || uri.scheme == "http" || uri.scheme == "https") {
            return null
        }
        val intent = Intent(Intent.ACTION_VIEW, uri)
        return if (intent.resolveActivity(context.packageManager) != null) intent else null
    }

    /**
     * Asks the partner app for a merge token (it answers with a "token" extra); null when no
     * installed app takes it.
     */
    @JvmStatic
    fun createMergeIntent(context: Context): Intent? {
        val host = context.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_viewranger)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$host://merge"))
        return if (intent.resolveActivity(context.packageManager) != null) intent else null
    }

    /**
     * Opens the public web page of the posts tagged with [hashtag] (lower case, without "#",
     * ending in "/").
     */
    @JvmStatic
    fun createHashtagIntent(hashtag: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/explore/tags/" + Uri.encode(hashtag, "/")))

    /**
     * Lets the user pick a file of one of [mimeTypes]: with the system's document picker, or else
     * with any app that hands out content, when no document picker is installed for [fragment].
     */
    @JvmStatic
    fun createFilePicker(fragment: Fragment, mimeTypes: Array<String>): Intent {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("*/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        if (intent.resolveActivity(fragment.requireContext().packageManager) == null) {
            intent.action = Intent.ACTION_GET_CONTENT
        }
        return intent
    }

    /**
     * Opens the dialer with [phoneNumber] filled in.
     */
    @JvmStatic
    fun createCallIntent(phoneNumber: String?): Intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber ?: "", null))

    /**
     * Starts a mail to [email]; null without an address or when no app sends mail.
     */
    @JvmStatic
    fun createEmailIntent(context: Context, email: String?): Intent? {
        if (email.isNullOrBlank()) return null
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))
        return if (intent.resolveActivity(context.packageManager) != null) intent else null
    }

    /**
     * Hands [point] to the apps that show places or plan routes to them, in a chooser.
     */
    @JvmStatic
    fun createLocationIntent(context: Context, point: ApiLocation): Intent {
        val position = String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude)
        return Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse("geo:$position?q=" + Uri.encode(position))), null)
    }
}
