/*
 * An edit view model for a Facility that supplies a FacilityLiveData as its repository and adds
 * document operations on it. Each document method waits for one value from the live data via
 * observeOnce, then acts. It does nothing if the repository is another RepositoryLiveData type.
 * editDetailed applies the caller's block to a builder made from the delivered facility and writes
 * the result back through update.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.sdk.objects.ooi.verbose.Facility
import te.observeOnce
import app.category.FacilityLiveData
import app.category.RepositoryLiveData

class FacilityViewModel(application: Application) : OoiEditViewModel<Facility, Facility.Builder>(application) {

    override fun createRepository(application: Application, id: String?, fragmentArgs: Bundle?, initialArgs: Bundle?): RepositoryLiveData<Facility> {
        return FacilityLiveData(application, id, initialArgs)
    }

    fun getDocument(uri: String, callback: (document: Document?) -> Unit) {
        // The local copy lets the is-check smart cast to FacilityLiveData inside the lambda.
        val repositoryLiveData = repositoryLiveData

        if (repositoryLiveData is FacilityLiveData) {
            // The delivered facility is ignored, and only the arrival of a value matters; callback
            // is never called if the type check fails.
            repositoryLiveData.observeOnce { facility ->
                callback(repositoryLiveData.newDocument(uri))
            }
        }
    }

    fun addDocument(document: Document) {
        val repositoryLiveData = repositoryLiveData

        if (repositoryLiveData is FacilityLiveData) {
            repositoryLiveData.observeOnce { facility ->
                repositoryLiveData.uploadDocument(document)
            }
        }
    }

    fun removeDocument(document: Document) {
        val repositoryLiveData = repositoryLiveData

        if (repositoryLiveData is FacilityLiveData) {
            repositoryLiveData.observeOnce { facility ->
                repositoryLiveData.removeDocument(document)
            }
        }
    }

    override fun editDetailed(block: Facility.Builder.(item: Facility) -> Unit) {
        repositoryLiveData.observeOnce { facility ->
            if (facility == null) return@observeOnce

            repositoryLiveData.update(facility.newBuilder().apply { block(this, facility) }.build())
        }
    }
}
