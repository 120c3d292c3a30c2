/*
 * Holds a single ContentTypesLiveData, building and starting it on the first read of
 * contentTypesLiveData and cancelling it in onCleared. loadCached reloads it only after that first
 * read and does nothing before it, because the field is still null.
 */
package app.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import app.category.ApplicationLiveData

import com.zendelix.sdk.objects.project.ContentType

class ContentTypesViewModel(application: Application) : AndroidViewModel(application) {

    private var contentTypes: ApplicationLiveData<List<ContentType>>? = null

    override fun onCleared() {
        super.onCleared()
        contentTypes?.cancel()
    }

    val contentTypesLiveData: LiveData<List<ContentType>>
        get() = contentTypes ?: run {

            contentTypes =
                    ContentTypesLiveData(
                        getApplication()
                    )
            contentTypes!!.also { it.start() }
        }

    fun loadCached() {
        contentTypes?.loadCached()
    }
}
