/*
 * Shows a carousel of recommendations near a given OOI when the top-partner feature is enabled.
 * onCreateView builds a nearby query from the OOI id and type in the arguments. It wraps the query
 * in a list config whose item limit fills one to four screen-wide rows, then places a
 * CarouselFragment in a child container. This fragment implements the carousel and list listener
 * interfaces: a selected snippet opens that snippet, and the more button opens the navigation
 * list. Pager updates hide the legal hint when there are no results.
 */
package knowledge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.menu.OoiNavigator
import binding.ViewBinding
import com.zendelix.sdk.api.nearby.NearbyQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.OAApplication
import com.zendelix.zugspitzregion.R
import datasource.NearbyDataSource
import common.BaseSectionFragment
import fe.CarouselFragment
import fe.ListConfig
import overlayfilter.OoiRelations
import overlayfilter.PagedResult
import kotlin.math.floor
import kotlin.random.Random

/**
 * Shows a list of Top Partners.
 */
class TopPartnerFragment : BaseSectionFragment(), CarouselFragment.CarouselListener, ListConfig.SnippetSelectionListener,
    ListConfig.OoiListListener {

    private var legalHint: TextView? = null

    override fun onPagerDataChanged(fragment: ListConfig, pagerData: PagedResult<OoiSnippet>) {
        // A missing count is treated as zero, so the hint is hidden in that case too.
        if ((pagerData?.pager?.totalCount ?: 0) < 1) {
            legalHint?.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val isEnabled = OAApplication.getMainComponent(context)?.isTopPartnerEnabled() ?: false

        // Returning null leaves the fragment without a view.
        if (!isEnabled) {
            return null
        }

        val binding = ViewBinding.inflate(R.layout.fragment_top_partner_grid, inflater, container)

        // Get the ooiId and type from the arguments
        val ooiId = arguments?.getString(ARG_OOI_ID)
        val ooiType = arguments?.getSerializable(ARG_OOI_TYPE) as? OoiType

        legalHint = binding.findView(R.id.top_partner_legal_hint) as TextView?

        if (ooiId != null && ooiType != null) {
            // The fallbacks of 1 keep the division defined without a context: 1.0 / 1 gives one
            // column. For example, a 1080 px wide screen with 300 px images gives floor(3.6) = 3
            // columns, so itemCount is 3, 6, 9 or 12.
            val imageWidth = context?.resources?.getDimensionPixelSize(R.dimen.snippet_mode_gallery_large_image_width) ?: 1
            val totalImageWidth = context?.resources?.displayMetrics?.widthPixels?.toDouble() ?: 1.0
            val columnCount = floor(totalImageWidth / imageWidth).toInt()

            // Between one and four rows of columnCount items
            val itemCount = Random.nextInt(1, 5) * columnCount

            // Only the recommendations relation is requested for the OOI.
            val categories = CollectionUtils.wrap(OoiRelations.OoiRelation.RECOMMENDATIONS.rawValue)
            val idQuery =
                NearbyQuery.builder().id(ooiId).type(ooiType).categories(categories).build()

            // Pages hold 16 items, while setLimit caps the total at itemCount.
            val listConfig = ListConfig.builder()
                .setPageSize(16)
                .setDataSource(NearbyDataSource(idQuery))
                .setLimit(itemCount)

            val carouselFragment = CarouselFragment.builder()
                .listArguments(listConfig)
                .title(getString(com.zendelix.navigation.R.string.tour_nearbyClassifiedPois))
                .showMoreButton(true)
                .setShowIndicator(false)
                .build()

            // The fixed tag and replace keep at most one carousel in the container when the view
            // is created again.
            childFragmentManager
                .beginTransaction()
                .replace(R.id.top_partner_gallery_container, carouselFragment, TAG)
                .commit()
        } else {
            // Without both an id and a type there is nothing to query, so no view is returned.
            return null
        }

        return binding.root
    }

    override fun onSnippetSelected(fragment: ListConfig, snippet: OoiSnippet) {
        OoiNavigator.openSnippetFromFragment(fragment, snippet)
    }

    override fun onShowMoreClick(fragment: CarouselFragment) {
        OoiNavigator.showNavigationList(this, fragment)
    }

    companion object Factory {

        private const val ARG_OOI_ID = "ooi_id"
        private const val ARG_OOI_TYPE = "ooi_type"
        private const val TAG = "top_partner_recommendation_list_fragment"

        /**
         * Creates a new top partner fragment for the given ooiId and type.
         */
        @JvmStatic
        fun newInstance(ooiId: String, ooiType: OoiType): TopPartnerFragment {
            val fragment = TopPartnerFragment()
            val args = Bundle()
            args.putString(ARG_OOI_ID, ooiId)
            // The type is stored as Serializable and read back with a safe cast, so a value of
            // another type reads as null and no view is returned.
            args.putSerializable(ARG_OOI_TYPE, ooiType)
            fragment.arguments = args
            return fragment
        }
    }
}
