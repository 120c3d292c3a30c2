/*
 * Loads the resolvable views for one category through the platform data API and sets the returned
 * list as this live data's value. Only the cached load is overridden here.
 */
package app.viewmodel

import android.app.Application
import app.category.ApplicationLiveData
import com.zendelix.sdk.objects.platformdata.ResolvableView

class ResolvableViewsLiveData(
    val category: String,
    application: Application
) : ApplicationLiveData<List<ResolvableView>>(application) {

    override fun loadCachedData() {
        oa
            .platformData()
            .loadResolvableViews(category)
            .async { list ->
                value = list
            }
    }
}
