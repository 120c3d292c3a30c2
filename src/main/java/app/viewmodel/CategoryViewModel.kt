package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.objects.ooi.TagGroup
import com.zendelix.sdk.objects.platformdata.ResolvableView

class CategoryViewModel(application: Application) : AndroidViewModel(application) {

    private var tagGroupsLiveData: ApplicationLiveData<List<TagGroup>>? = null
    private var resolvableViewsLiveData: ApplicationLiveData<List<ResolvableView>>? = null

    /**
     * The category of each loader, kept apart so that each answers with its own category's data.
     */
    private var resolvableViewsCategory: String? = null
    private var tagGroupsCategory: String? = null

    override fun onCleared() {
        super.onCleared()
        tagGroupsLiveData?.stop()
        resolvableViewsLiveData?.stop()
    }

    fun loadResolvableViews(category: String): LiveData<List<ResolvableView>> {
        // Returns the existing live data while category matches the last one it was requested
        // for; otherwise the old one is stopped and a new one is created and started.
        if (resolvableViewsLiveData != null && resolvableViewsCategory == category) {
            return resolvableViewsLiveData!!
        }

        resolvableViewsLiveData?.stop()
        resolvableViewsCategory = category
        resolvableViewsLiveData =
            ResolvableViewsLiveData(category, getApplication()).also { it.start() }
        return resolvableViewsLiveData!!
    }

    fun loadTagGroups(category: String): LiveData<List<TagGroup>> {
        // Uses the same rule as loadResolvableViews, against its own category field.
        if (tagGroupsLiveData != null && tagGroupsCategory == category) {
            return tagGroupsLiveData!!
        }

        tagGroupsLiveData?.stop()
        tagGroupsCategory = category
        tagGroupsLiveData =
            TagGroupsLiveData(category, getApplication()).also { it.start() }
        return tagGroupsLiveData!!
    }

}
