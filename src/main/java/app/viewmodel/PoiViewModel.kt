/*
 * Supplies the POI repository for the OOI edit flow and applies edit blocks to the current POI.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.category.PoiLiveData
import app.category.RepositoryLiveData
import te.observeOnce
import com.zendelix.sdk.objects.ooi.verbose.Poi
import java.util.UUID

class PoiViewModel(application: Application) :
    OoiEditViewModel<Poi, Poi.Builder>(application) {

    override fun createRepository(
        application: Application,
        id: String?,
        fragmentArgs: Bundle?,
        initialArgs: Bundle?,
    ): RepositoryLiveData<Poi> {

        // Copies initialArgs into a fresh Bundle, so the added id does not change the caller's
        // Bundle.
        val args = Bundle()
        initialArgs?.let {
            args.putAll(it)
        }
        // A new POI carries its local id from the start: saving names it in My Map's update at once.
        if (id == null) args.putString("id", "local-" + UUID.randomUUID())

        return PoiLiveData(application, id, args)
    }

    override fun editDetailed(block: (Poi.Builder, Poi) -> Unit) {
        // Takes only the next value from the repository, then rebuilds it and writes it back
        // through update.
        repositoryLiveData.observeOnce { ooi -> applyBlock(block, ooi) }
    }

    private fun applyBlock(block: (Poi.Builder, Poi) -> Unit, ooi: Poi?) {
        // A null POI leaves nothing to edit, so the block is never run.
        if (ooi == null) return
        val builder = ooi.newBuilder()
        block(builder, ooi)
        repositoryLiveData.update(builder.build())
    }
}
