/*
 * Exposes a category tree chosen by a TreeSource: load() fetches it from favored sports, the
 * routing trees or the per-type category trees and publishes it as the live value, or null.
 * TreeSource maps to and from OoiType, so callers can pick the tree for an object type; the pruned
 * flag only reaches the per-type category tree requests.
 */
package app.category

import android.app.Application
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * A null dataSource makes load() publish null instead of fetching anything; pruned defaults to
 * true.
 */
class CategoryTreeLiveData(
    application: Application,
    val dataSource: TreeSource?,
    private val pruned: Boolean = true
) : ApplicationLiveData<CategoryTree?>(application, null) {

    enum class TreeSource {
        FAVORED_SPORTS,

        ROUTING_TOUR_TREE,

        ROUTING_TRACK_TREE,

        EVENT_TREE,
        OFFER_TREE,
        STORY_TREE,
        LITERATURE_TREE,
        TOUR_TREE,
        TRACK_TREE,
        POI_TREE,
        GASTRONOMY_TREE,
        HUT_TREE,
        LODGING_TREE,
        SKIRESORT_TREE,
        CONDITION_TREE,
        FACILITY_TREE;

        /**
         * Routing and plain variants share a type, so ROUTING_TOUR_TREE and TOUR_TREE both give
         * TOUR; only FAVORED_SPORTS has none.
         */
        val ooiType: OoiType?
            get() = when (this) {
                FAVORED_SPORTS -> null
                ROUTING_TOUR_TREE, TOUR_TREE -> OoiType.TOUR
                ROUTING_TRACK_TREE, TRACK_TREE -> OoiType.TRACK
                POI_TREE -> OoiType.POI
                GASTRONOMY_TREE -> OoiType.GASTRONOMY
                HUT_TREE -> OoiType.HUT
                LODGING_TREE -> OoiType.LODGING
                EVENT_TREE -> OoiType.EVENT
                LITERATURE_TREE -> OoiType.LITERATURE
                STORY_TREE -> OoiType.STORY
                OFFER_TREE -> OoiType.OFFER
                SKIRESORT_TREE -> OoiType.SKIRESORT
                CONDITION_TREE -> OoiType.CONDITION
                FACILITY_TREE -> OoiType.FACILITY
            }

        companion object {
            /**
             * Maps back to the plain variant only, so fromOoiType(TOUR) gives TOUR_TREE, never
             * ROUTING_TOUR_TREE or FAVORED_SPORTS; any other OoiType gives null.
             */
            @JvmStatic
            fun fromOoiType(ooiType: OoiType): TreeSource? = when (ooiType) {
                OoiType.CONDITION -> CONDITION_TREE
                OoiType.EVENT -> EVENT_TREE
                OoiType.FACILITY -> FACILITY_TREE
                OoiType.GASTRONOMY -> GASTRONOMY_TREE
                OoiType.HUT -> HUT_TREE
                OoiType.LITERATURE -> LITERATURE_TREE
                OoiType.LODGING -> LODGING_TREE
                OoiType.OFFER -> OFFER_TREE
                OoiType.POI -> POI_TREE
                OoiType.SKIRESORT -> SKIRESORT_TREE
                OoiType.STORY -> STORY_TREE
                OoiType.TOUR -> TOUR_TREE
                OoiType.TRACK -> TRACK_TREE
                else -> null
            }
        }
    }

    override fun load() {
        if (dataSource == null) {
            value = null
            return
        }

        when (dataSource) {
            TreeSource.FAVORED_SPORTS -> oa.platformData().loadFavoredSports()
                .async { categories ->
                    value = categories?.let {
                        // Favored sports arrive as bare categories, so they are wrapped in a tree
                        // with empty id and title, typed as TOUR; a null result publishes null.
                        CategoryTree.builder()
                            .id("")
                            .ooiType(OoiType.TOUR)
                            .title("")
                            .categories(it)
                            .build()
                    }
                }

            // Routing trees come from the routing API rather than the category API and do not use
            // pruned.
            TreeSource.ROUTING_TOUR_TREE -> oa.routing().loadTree(OoiType.TOUR)
                .async {
                    value = it
                }

            TreeSource.ROUTING_TRACK_TREE -> oa.routing().loadTree(OoiType.TRACK)
                .async {
                    value = it
                }

            else -> dataSource.ooiType?.let { ooiType ->
                oa.category().loadTree(ooiType, pruned)
                    .async {
                        // Every other source loads its type's category tree, pruned or not per the
                        // constructor flag, and publishes it from the async callback.
                        value = it
                    }
            } ?: run {
                value = null
            }
        }
    }
}
