package ui

import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Poi
import com.zendelix.zugspitzregion.R

/**
 * The form for one of the user's points of interest.
 */
class PoiEditFragment : TitleTextEditFragment<Poi>() {

    override fun repository(manager: RepositoryManager): Repository<Poi> = manager.pois

    override fun newItem(title: String, description: String): Poi =
        Poi.builder().type(OoiType.POI).title(title).description(description).build()

    override fun changedItem(item: Poi, title: String, description: String): Poi =
        item.newBuilder().title(title).description(description).build()

    companion object {
        @JvmStatic
        fun newInstance(ooiId: String?): PoiEditFragment =
            PoiEditFragment().apply { arguments = TitleTextEditFragment.formArguments(ooiId, R.string.p3_menu_create_poi) }

        @JvmStatic
        fun create(): PoiEditFragment = newInstance(null)
    }
}
