/*
 * Supplies detailed ooi pages to ResourceViewModel from the DataSource passed under
 * ooi_data_source. canLoad and createData read the same key, so createData returns null exactly
 * when canLoad is false.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.category.OoiDetailLiveData
import app.category.PagerLiveData
import datasource.DataSource
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

@Suppress("UNCHECKED_CAST")
class OoiDetailViewModel(application: Application) : ResourceViewModel<OoiDetailed>(application) {

    override fun canLoad(arguments: Bundle?): Boolean =
        arguments?.getParcelable<DataSource>("ooi_data_source") !== null

    override fun createData(arguments: Bundle?): PagerLiveData<OoiDetailed>? =
        (arguments?.getParcelable("ooi_data_source") as DataSource?)?.let {
            OoiDetailLiveData(getApplication(), 10, it)
        }

}
