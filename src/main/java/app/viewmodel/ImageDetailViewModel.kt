/*
 * Builds the editable image repository for an image detail screen and applies edits to the image
 * it holds. createRepository copies the initial arguments and passes an image read from the
 * fragment arguments only when they turn standalone mode off. editDetailed waits for one emitted
 * image, lets the block change a builder made from it, and pushes the built image back.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.category.EditableOoiLiveData
import app.category.ImageEditViewModel
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.utils.BundleUtils
import app.livedata.LiveDataUtils

class ImageDetailViewModel(application: Application) : OoiEditViewModel<Image, Image.Builder>(application) {

    override fun createRepository(
        application: Application,
        id: String?,
        fragmentArgs: Bundle?,
        initialArgs: Bundle?
    ): EditableOoiLiveData<Image> {
        val args = Bundle()
        initialArgs?.let { args.putAll(it) }
        // The flag defaults to true, so fragment arguments without "standalone_mode" give a null
        // image, just as null fragment arguments do.
        val image: Image? = if (fragmentArgs != null && !fragmentArgs.getBoolean("standalone_mode", true)) {
            BundleUtils.getImage(fragmentArgs, "image")
        } else {
            null
        }

        return ImageEditViewModel(application, id, image, args)
    }

    override fun editDetailed(block: (Image.Builder, Image) -> Unit) {
        LiveDataUtils.observeOnce(repositoryLiveData) {
            if (it == null) return@observeOnce

            val builder = it.newBuilder()
            block(builder, it)
            repositoryLiveData.update(builder.build())
        }
    }
}
