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
     * This one field is shared by both loaders; it holds whichever category was requested last by
     * either of them.
     */
    private var category: String? = null

    override fun onCleared() {
        super.onCleared()
        tagGroupsLiveData?.stop()
        resolvableViewsLiveData?.stop()
    }

    fun loadResolvableViews(category: String): LiveData<List<ResolvableView>> {
        // Returns the existing live data only while category matches the last one requested by
        // either loader; otherwise a new one is created and started.
        if (resolvableViewsLiveData != null && this.category == category) {
            return resolvableViewsLiveData!!
        }

        this.category = category
        resolvableViewsLiveData =
            ResolvableViewsLiveData(category, getApplication()).also { it.start() }
        return resolvableViewsLiveData!!
    }

    fun loadTagGroups(category: String): LiveData<List<TagGroup>> {
        // Uses the same rule as loadResolvableViews and compares against the same shared category
        // field.
        if (tagGroupsLiveData != null && this.category == category) {
            return tagGroupsLiveData!!
        }

        this.category = category
        tagGroupsLiveData =
            TagGroupsLiveData(category, getApplication()).also { it.start() }
        return tagGroupsLiveData!!
    }

}
