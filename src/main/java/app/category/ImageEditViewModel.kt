package app.category

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

/**
 * Edits one image's details, backed by the images repository. Given an [image] (one that belongs
 * to an item still being edited, not stored on its own), the edit starts from it instead of
 * loading [ooiId].
 */
class ImageEditViewModel(application: Application, ooiId: String?, private val image: Image?, initialArgs: Bundle?) :
        OoiEditViewModel<Image>(
                application,
                RepositoryManager.instance(application).images,
                null,
                ooiId,
                initialArgs,
                arrayOf(IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_RESET),
                        IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_SAFE_RESET),
                        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.IMAGES, ooiId ?: Repository.Broadcast.ANY_ID),
                        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.IMAGES, ooiId ?: Repository.Broadcast.ANY_ID))
        ) {

    override fun loadData() {
        if (image != null && !hasValue()) {
            setValue(image)
        } else {
            super.loadData()
        }
    }

    override fun applyChanges(data: Image, changeBlock: OoiDetailedBuilder<*, *>.() -> Unit): Image {
        return data.newBuilder().apply(changeBlock).build()
    }
}
