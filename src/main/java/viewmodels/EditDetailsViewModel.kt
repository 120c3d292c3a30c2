package viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.viewmodel.ResolvableViewsLiveData
import com.zendelix.sdk.objects.platformdata.ResolvableView

/**
 * Which detail views a category of content offers for editing (exposition, belay blocks, ...),
 * loaded once per category and kept for the editor's lifetime.
 */
class EditDetailsViewModel(application: Application) : AndroidViewModel(application) {

    private val byCategory = mutableMapOf<String, ResolvableViewsLiveData>()

    fun resolvableViews(categoryId: String): LiveData<List<ResolvableView>> =
        byCategory.getOrPut(categoryId) { ResolvableViewsLiveData(categoryId, getApplication()) }
}
