package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.category.GastronomyLiveData
import app.category.RepositoryLiveData
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy
import te.observeOnce

/**
 * [OoiEditViewModel] for editing a [Gastronomy], own or foreign.
 */
class GastronomyViewModel(application: Application) : OoiEditViewModel<Gastronomy, Gastronomy.Builder>(application) {

    override fun createRepository(application: Application, id: String?, fragmentArgs: Bundle?, initialArgs: Bundle?): RepositoryLiveData<Gastronomy> =
        GastronomyLiveData(application, id, initialArgs)

    /**
     * Applies the edit to a builder of the current gastronomy once it is loaded, and keeps the
     * result as the value to save.
     */
    override fun editDetailed(block: (Gastronomy.Builder, Gastronomy) -> Unit) {
        repositoryLiveData.observeOnce { gastronomy ->
            gastronomy ?: return@observeOnce
            val builder = gastronomy.newBuilder()
            block(builder, gastronomy)
            repositoryLiveData.update(builder.build())
        }
    }
}
