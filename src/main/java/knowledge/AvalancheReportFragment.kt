/*
 * Shows avalanche danger for a list of report ids passed as fragment arguments. onCreate reads the
 * ids and creates the view model and the date formatter, onCreateView builds the state view, and
 * onActivityCreated observes the loaded reports and switches the state view to idle or erroneous.
 * From the loaded reports, the one with the highest danger level is chosen, and its current report
 * and up to two history entries are bound as three icons with dates. Tapping any date or the title
 * opens a report list for the same ids.
 */
package knowledge

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import formatting.DateFormatter
import formatting.OoiFormatter
import icons.DangerIconLoader
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.objects.ooi.Report
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport
import com.zendelix.showcase.framework.views.LoadingStateView
import screens.ReportListScreen
import text.DateTimeText
import ec.DimensionUtils
import com.zendelix.showcase.framework.BaseFragment
import kotlin.math.max
import content.OoiUtils
import views.AvalancheStateView
import app.viewmodel.AvalancheReportViewModel

class AvalancheReportFragment : BaseFragment() {

    private lateinit var viewModel: AvalancheReportViewModel
    private var reportIds: ArrayList<String>? = null
    private var stateView: AvalancheStateView? = null

    lateinit var dateFormatter: DateFormatter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        return AvalancheStateView(context).apply {

            stateView = this

            setLoadingStateOnReloadClickListener {
                // Reloading marks the view busy before asking the view model for cached reports.
                stateView?.setProgressState(LoadingStateView.State.BUSY)
                viewModel.loadCachedReports()
            }

            // Set null to hide.
            setAdditionalTextOrHide(null)

            setTitle(resources.getString(R.string.avalancheReport))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The key must match the one written by create; if it is absent, reportIds stays null,
        // nothing is loaded, and reloadReports does nothing.
        reportIds = arguments?.getStringArrayList("ooi_id_list")

        viewModel = ViewModelProvider(this).get(AvalancheReportViewModel::class.java)

        dateFormatter = OoiFormatter.create(requireContext()).build()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Reports are observed only when ids were passed; a null list from the view model is shown
        // as the erroneous state.
        reportIds?.let { reportIds ->
            viewModel.loadAvalancheReports(reportIds).observe(lifecycleOwner()) { reports ->
                if (reports != null) {
                    stateView?.setProgressState(LoadingStateView.State.IDLE)
                    showReports(reports)
                } else {
                    stateView?.setProgressState(LoadingStateView.State.ERRONEOUS)
                }
            }
        }
    }

    private fun showReports(reports: List<AvalancheReport>?) {
        if (reports == null) {
            return
        }

        // Find danger with highest level.
        var maxLevel = 0
        // A report wins only when the larger of its bottom and top levels is strictly greater than
        // the running maximum. Ties therefore keep the earlier report, and reports with no danger
        // or with level 0 never win. Example: levels (2,3) then (3,1) give 3 and 3, so the first
        // report is kept. If nothing wins, nothing is bound.
        var avalancheReport: AvalancheReport? = null
        for (ar in reports) {
            val danger = OoiUtils.avalancheDangerOf(ar)
            if (danger != null) {
                val maxDangerLevel = max(danger.dangerLevels.bottom, danger.dangerLevels.top)
                if (maxDangerLevel > maxLevel) {
                    maxLevel = maxDangerLevel
                    avalancheReport = ar
                }
            }
        }

        if (avalancheReport != null) {

            val currentReport = avalancheReport.report

            // History entry 0 is treated as the previous report and entry 1 as the one before it;
            // getOrNull leaves missing entries null.
            val secondReport = avalancheReport.history.getOrNull(0)
            val thirdReport = avalancheReport.history.getOrNull(1)

            val firstIcon = stateView?.firstIcon
            val secondIcon = stateView?.secondIcon
            val thirdIcon = stateView?.thirdIcon

            // Icons run from oldest to newest: the first icon gets history entry 1 and the third
            // icon gets the current report. bindDangerIcon skips null views and null reports.
            bindDangerIcon(firstIcon, thirdReport)
            bindDangerIcon(secondIcon, secondReport)
            bindDangerIcon(thirdIcon, currentReport)

            // Date rows for absent history entries are left as they are.
            if (thirdReport != null) {
                stateView?.setThirdReport(formatShortDate(thirdReport.valid.createdAt), formatFullDate(thirdReport.valid.createdAt)) {
                    reloadReports()
                }
            }
            if (secondReport != null) {
                stateView?.setSecondReport(formatShortDate(secondReport.valid.createdAt), formatFullDate(secondReport.valid.createdAt)) {
                    reloadReports()
                }
            }
            stateView?.setCurrentReport(formatShortDate(currentReport.valid.createdAt), formatFullDate(currentReport.valid.createdAt)) {
                reloadReports()
            }

            stateView?.setTitleWithRetry(resources.getString(R.string.avalancheReport)) {
                reloadReports()
            }
        }
    }

    /**
     * Gives a numeric date that includes the year, shown next to the short weekday form.
     */
    private fun formatFullDate(dateString: String) =
            DateTimeText.format(dateFormatter.parse(dateString), DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE)

    /**
     * Shows only the weekday of the parsed creation time.
     */
    private fun formatShortDate(dateString: String) =
            DateTimeText.format(dateFormatter.parse(dateString), DateUtils.FORMAT_SHOW_WEEKDAY)

    private fun bindDangerIcon(imageView: ImageView?, report: Report?) {
        if (imageView == null || report == null) {
            return
        }

        val danger = OoiUtils.dangerOf(report)
        val dangerLevel = danger?.dangerLevels
        if (dangerLevel != null) {
            imageView.contentDescription = AvalancheDangerText.getDangerLevelText(requireContext(), dangerLevel)

            // Danger levels with an altitude get a fixed icon height.
            if (dangerLevel.altitude != null) {
                // The height is 60 dp converted to pixels; without an altitude, the layout's
                // existing height is kept.
                imageView.layoutParams.height = DimensionUtils.dpToPx(requireContext(), 60f)
            }

            DangerIconLoader.loadDangerIcon(context, OAGlide.with(this), dangerLevel.bottom, dangerLevel.top, dangerLevel.altitude)
                    .into(imageView)
        }
    }

    /**
     * Navigates to the report list screen for the stored ids; does nothing when no ids were
     * passed.
     */
    private fun reloadReports() {
        reportIds?.let {
            navigationDelegate.navigateTo(ReportListScreen.create(it), null)
        }
    }

    companion object {
        /**
         * Creates a new [AvalancheReportFragment] which will load the specified avalanche reports.
         *
         * @param [reportIds] A list of report IDs.
         * @return a [AvalancheReportFragment] instance.
         */
        @JvmStatic
        fun create(reportIds: ArrayList<String>): AvalancheReportFragment {
            // The ids are stored under the same key that onCreate reads back.
            return AvalancheReportFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList("ooi_id_list", reportIds)
                }
            }
        }
    }
}
