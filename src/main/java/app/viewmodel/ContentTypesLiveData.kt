/*
 * Fetches the project's content types through the client and publishes the async result, null
 * included, as its value. Only loadCached is overridden, and no intent filters are passed to the
 * base class.
 */
package app.viewmodel

import android.app.Application

import app.category.ApplicationLiveData

import com.zendelix.sdk.objects.project.ContentType

class ContentTypesLiveData(
        application: Application
) : ApplicationLiveData<List<ContentType>>(application) {

    override fun loadCached() {
        client().project().contentTypes()
            .async { deliverContentTypes(this, it) }
    }

    companion object {

        private fun deliverContentTypes(model: ContentTypesLiveData, contentTypes: List<ContentType>?) {
            model.value = contentTypes
        }
    }
}
