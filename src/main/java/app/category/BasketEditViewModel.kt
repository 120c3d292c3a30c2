package app.category

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.Basket

/**
 * Edits one list of the user's, backed by the baskets repository: the one of [ooiId], or a new
 * one made from [initialArgs].
 */
class BasketEditViewModel(application: Application, ooiId: String?, initialArgs: Bundle?) :
        OoiEditViewModel<Basket>(
                application,
                RepositoryManager.instance(application).baskets,
                null,
                ooiId,
                initialArgs,
                arrayOf(IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_RESET),
                        IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_SAFE_RESET),
                        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.BASKETS, ooiId ?: Repository.Broadcast.ANY_ID),
                        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.BASKETS, ooiId ?: Repository.Broadcast.ANY_ID))
        ) {

    override fun applyChanges(data: Basket, changeBlock: OoiDetailedBuilder<*, *>.() -> Unit): Basket {
        return data.newBuilder().apply(changeBlock).build()
    }
}
