/*
 * Loads the tag groups for one category through loadTags on the platform data API and sets the
 * returned list as this live data's value.
 */
package app.viewmodel

import android.app.Application
import app.category.ApplicationLiveData
import com.zendelix.sdk.objects.ooi.TagGroup

class TagGroupsLiveData(
    val category: String,
    application: Application
) : ApplicationLiveData<List<TagGroup>>(application) {

    override fun loadCachedData() {
        oa
            .platformData()
            .loadTags(category)
            .async { list ->
                value = list
            }
    }
}
