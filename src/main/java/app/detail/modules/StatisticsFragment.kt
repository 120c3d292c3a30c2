/*
 * Loads a reach report for one object id and shows its figures as info rows. onCreateView adds a
 * loading view to the content, and onActivityCreated, which runs after it, marks that view busy
 * and observes the report for the id from the arguments. When a report arrives it is stored, and
 * showDetails is called. showDetails ignores its parameter and builds the rows from the stored
 * report and the current object. The companion decides which objects may show the module and
 * passes the id in through the arguments.
 */
package app.detail.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.contentreach.ContentReachReport
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.showcase.framework.views.LoadingStateView
import formatting.DateFormatter
import formatting.OoiFormatter
import util.DeviceUtils

class StatisticsFragment : DetailFragment() {

    /**
     * Null until the observer delivers a report; populateStatistics adds nothing while it is null.
     */
    private var reachReport: ContentReachReport? = null
    private var loadingView: LoadingStateView? = null
    private var dateFormatter: DateFormatter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without an ooi_id argument nothing is loaded and the view stays busy.
        loadingView?.state = LoadingStateView.State.BUSY
        val id = arguments?.getString("ooi_id")
        if (id != null) {
            viewModel().loadReport(id).observe(lifecycleOwner()) { contentReachReport: ContentReachReport? ->
                if (contentReachReport != null) {
                    loadingView?.state = LoadingStateView.State.IDLE
                    reachReport = contentReachReport
                    ooi()?.let { showDetails(it) }
                } else {
                    loadingView?.state = LoadingStateView.State.ERRONEOUS
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Created here, before any report can arrive; populateStatistics falls back to an empty
        // date if it is null.
        dateFormatter =
            OoiFormatter.create(requireContext()).build()
        val loadingView = LoadingStateView(context)
        // Only top padding is set, taken from the activity_vertical_margin dimension.
        loadingView.setPaddingRelative(
            0,
            loadingView.resources.getDimension(com.zendelix.zugspitzregion.R.dimen.activity_vertical_margin).toInt(),
            0,
            0
        )
        loadingView.setOnReloadClickListener { viewModel().reload() }
        addToContent(loadingView, -1, -2)
        this.loadingView = loadingView
        return view
    }

    override fun showDetails(ooi: OoiDetailed) {
        populateStatistics()
    }

    private fun populateStatistics() {
        if (reachReport == null) {
            return
        }
        val ooi: OoiSnippet? = ooi()
        // Without a current object or its meta the method stops before adding any row, even if a
        // report is present.
        val metaData = ooi?.meta ?: return
        // The created-at row shows an empty string when the formatter is missing or parsing yields
        // null.
        DeviceUtils.addInfoRow(
            requireContext(),
            contentLayout(),
            R.string.cr_createdAt,
            dateFormatter?.parse(metaData.timestamp.createdAt)?.toText(131092) ?: ""
        )
        // Each count gets a row only when it is above zero; for example, 0 teasers add nothing,
        // while 12 teasers add a row reading 12.
        if (reachReport != null && reachReport!!.reaches != null) {
            if (reachReport!!.reaches!!.teasers > 0) {
                DeviceUtils.addInfoRow(
                    requireContext(),
                    contentLayout(),
                    R.string.cr_teasers, reachReport!!.reaches!!.teasers.toString()
                )
            }
            if (reachReport!!.reaches!!.details > 0) {
                DeviceUtils.addInfoRow(
                    requireContext(),
                    contentLayout(),
                    R.string.cr_details, reachReport!!.reaches!!.details.toString()
                )
            }

            if (reachReport!!.reaches!!.actions > 0) {
                DeviceUtils.addInfoRow(
                    requireContext(),
                    contentLayout(),
                    R.string.actions, reachReport!!.reaches!!.actions.toString()
                )
            }

            if (reachReport!!.reaches!!.downloads > 0) {
                DeviceUtils.addInfoRow(
                    requireContext(),
                    contentLayout(),
                    R.string.print_and_download, reachReport!!.reaches!!.downloads.toString()
                )
            }
        }
        // The ranking row is always added, even when reaches is null. "" + ranking turns the
        // number into text; the rank is the report's (the object's meta holds none).
        DeviceUtils.addInfoRow(
            requireContext(),
            contentLayout(),
            R.string.oaRanking,
            "" + reachReport!!.ranking,
            com.zendelix.zugspitzregion.R.color.oa_gray_background
        )
    }

    // Module Factory

    companion object {

        @JvmStatic
        fun isAccessible(ooi: OoiDetailed): Boolean {
            // Only tours qualify. A tour without the premium label is always accessible. A premium
            // tour is accessible only when meta.premium.isUserAccess is true, so a null meta or
            // premium gives false.
            if (ooi.type == OoiType.TOUR) {
                val tour = ooi as Tour
                if (tour.hasLabel(Label.PREMIUM)) {
                    return tour.meta?.premium?.isUserAccess == true
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun newInstance(id: String): StatisticsFragment {
            val fragment = StatisticsFragment()
            val args = Bundle()
            args.putInt("module_title_id", R.string.statistics)
            // Read back in onActivityCreated to load the report.
            args.putString("ooi_id", id)
            fragment.arguments = args
            return fragment
        }
    }
}
