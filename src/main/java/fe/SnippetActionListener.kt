package fe

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * Lets a host react to events on a single snippet, described by a ListConfig.SocialEvent.
 */
interface SnippetActionListener {

    /**
     * Called when something has happened to a snippet.
     *
     * @param snippet the snippet
     * @param action  the information about what has happened
     */
    fun onSnippetAction(snippet: OoiSnippet, action: ListConfig.SocialEvent)

}
