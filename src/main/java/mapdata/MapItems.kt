package mapdata

import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * The items the map shows in its visible area: the snippets found there, the area they were
 * looked up for and the id of the selected one (null: none).
 */
class MapItems(
    val snippets: List<OoiSnippet>,
    val bounds: BoundingBox?,
    val selectedId: String?
) {
    val selectedSnippet: OoiSnippet?
        get() = selectedId?.let { id -> snippets.firstOrNull { it.id == id } }
}
