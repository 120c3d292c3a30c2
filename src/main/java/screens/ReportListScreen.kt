package screens

import androidx.fragment.app.Fragment
import app.ui.ListFragmentFactory
import com.zendelix.zugspitzregion.R
import fe.ListConfig

/**
 * The list of the avalanche reports with the given ids, as a screen of its own.
 */
object ReportListScreen {

    @JvmStatic
    fun create(reportIds: List<String>): Fragment =
        ListFragmentFactory.newInstance(R.string.avalanche_allReports, ListConfig.builder().setIds(reportIds))
}
