package app.pagewidget

import android.content.Context
import androidx.annotation.StringRes
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.zugspitzregion.R

/**
 * The titles a page of content shows: the content's own title in the toolbar, the name of its kind
 * on the details tab.
 */
object PageTitles {

    /**
     * The content's title without surrounding blanks; null when it has none.
     */
    @JvmStatic
    fun getTitle(context: Context, snippet: OoiSnippet): String? = snippet.title?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * The title known for the id before the content loads (the one its link or list gave).
     */
    @JvmStatic
    fun getTitleForId(context: Context, id: String, title: String): String =
        title.trim().ifEmpty { context.getString(R.string.details) }

    /**
     * The name of the content's kind, for the details tab; "Details" for kinds without one.
     */
    @JvmStatic
    @StringRes
    fun getTitleRes(snippet: OoiSnippet): Int = when (snippet.type) {
        OoiType.TOUR -> R.string.page_title_tour
        OoiType.TRACK -> R.string.page_title_track
        OoiType.POI -> R.string.page_title_poi
        OoiType.HUT -> R.string.page_title_hut
        OoiType.LODGING -> R.string.page_title_lodging
        OoiType.GASTRONOMY -> R.string.page_title_gastronomy
        OoiType.EVENT -> R.string.page_title_event
        OoiType.OFFER -> R.string.page_title_offer
        OoiType.STORY -> R.string.page_title_story
        OoiType.WEBCAM -> R.string.page_title_webcam
        OoiType.SKIRESORT -> R.string.page_title_skiresort
        OoiType.REGION -> R.string.page_title_region
        OoiType.CONDITION -> R.string.page_title_condition
        OoiType.IMAGE -> R.string.page_title_image
        OoiType.BASKET -> R.string.page_title_basket
        OoiType.CHALLENGE -> R.string.page_title_challenge
        OoiType.ORGANIZATION -> R.string.page_title_organization
        OoiType.SOCIAL_GROUP -> R.string.page_title_social_group
        OoiType.TEAM_ACTIVITY -> R.string.page_title_team_activity
        OoiType.GUIDE -> R.string.page_title_guide
        else -> R.string.details
    }
}
