/*
 * Pages OoiSnippet items from a DataSource passed in the arguments under "ooi_data_source";
 * canLoad and createData make the same check, and createData returns null when it is missing.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.category.PagerLiveData
import app.category.SnippetLiveData
import datasource.DataSource
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

class OoiDataSourceViewModel(application: Application) : ResourceViewModel<OoiSnippet>(application) {

    override fun createData(arguments: Bundle?): PagerLiveData<OoiSnippet>? {
        val dataSource = arguments?.getParcelable<DataSource>("ooi_data_source") ?: return null
        return SnippetLiveData(getApplication(), 50, dataSource)
    }

    override fun canLoad(arguments: Bundle?): Boolean {
        return arguments?.getParcelable<DataSource>("ooi_data_source") != null
    }
}
