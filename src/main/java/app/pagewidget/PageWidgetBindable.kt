package app.pagewidget

import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import formatting.OoiFormatter

/**
 * A header widget of a content page that can show the content's snippet before the whole content
 * has loaded.
 */
interface PageWidgetBindable {

    fun bindSnippet(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, snippet: OoiSnippet)
}
