/*
 * Edits a Basket: editDetailed takes one value from repositoryLiveData through observeOnce, lets
 * the caller's block change a builder made from that Basket, and writes the built Basket back
 * through update.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.category.BasketEditViewModel
import app.category.RepositoryLiveData
import app.livedata.LiveDataUtils
import com.zendelix.sdk.objects.ooi.verbose.Basket

/**
 * ViewModel to edit a Basket
 */
public class BasketViewModel(
    application: Application
) : OoiEditViewModel<Basket, Basket.Builder>(application) {

    override fun editDetailed(block: (Basket.Builder, Basket) -> Unit) {
        LiveDataUtils.observeOnce(repositoryLiveData) { basket -> applyBlock(block, this, basket) }
    }

    public companion object {

        internal fun applyBlock(block: (Basket.Builder, Basket) -> Unit, viewModel: BasketViewModel, it: Basket?) {
            // A null value ends the edit silently, so the block is never run and nothing is
            // written.
            if (it == null) return

            val builder = it.newBuilder()
            block.invoke(builder, it)

            viewModel.repositoryLiveData.update(builder.build())
        }
    }

    /**
     * Only id and initialArgs reach BasketEditViewModel; fragmentArgs is not passed on.
     */
    override fun createRepository(application: Application, id: String?, fragmentArgs: Bundle?, initialArgs: Bundle?): RepositoryLiveData<Basket> {
        return BasketEditViewModel(application, id, initialArgs)
    }
}
