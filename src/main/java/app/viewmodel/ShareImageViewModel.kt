/*
 * Renders a social share image for an OOI through Glide and either saves it to the gallery or
 * writes it to a cache file paired with a sharing link, reporting progress through state.
 * saveImage and shareImage both set BUSY and build the same SocialShareImage request; they differ
 * only in the target that receives the bitmap. Each target writes SUCCESS or ERROR into the view
 * model's mutableState. The sharing link comes from a single ShareLinkData loader, which is
 * created on first use and cancelled in onCleared.
 */
package app.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.category.ApplicationLiveData
import formatting.OoiFormatter
import app.images.ImageSaver
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.api.socialshareimage.SocialShareImage
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.util.StreamUtils
import com.zendelix.sdk.objects.community.share.ShareableObject
import com.zendelix.showcase.share.AppType
import java.io.File
import java.io.IOException
import app.livedata.LiveDataUtils
import app.units.DistanceUnitType

class ShareImageViewModel(application: Application) : AndroidViewModel(application) {

    private var shareObjectData: ApplicationLiveData<ShareableObject>? = null

    /**
     * Starts as IDLE with no file or app type, so observers get a value before any share begins.
     */
    private val mutableState = MutableLiveData(ShareState(ShareState.ShareStatus.IDLE, null, null))

    val state: LiveData<ShareState>
        get() = mutableState

    override fun onCleared() {
        super.onCleared()
        shareObjectData?.cancel()
    }

    /**
     * The first call fixes the id; later calls return the same loader whatever id they pass.
     */
    fun loadSharingLink(id: String): LiveData<ShareableObject> {
        return shareObjectData ?: ShareLinkData(id, getApplication()).also {
            // Started, so that its observers don't load it a second time.
            it.start()
            shareObjectData = it
        }
    }

    fun saveImage(context: Context, ooiId: String, imageId: String?, screenSize: Int, appType: AppType) {
        mutableState.value = ShareState(ShareState.ShareStatus.BUSY, null, null)

        // Asks for square bounds of screenSize on each side, and sets the imperial flag only when
        // the formatter's unit type is IMPERIAL.
        val socialShareImage = SocialShareImage.builder(ooiId)
            .imageId(imageId)
            .maintainAspect(screenSize, screenSize)
            .distanceUnitTypeImperial(
                OoiFormatter.create(context).distanceUnitType == DistanceUnitType.IMPERIAL
            )
            .build()

        OAGlide.with(context)
            .asBitmap()
            .load(socialShareImage)
            .into(ShareBitmapTarget(context, this, appType))
    }

    fun shareImage(context: Context, ooiId: String, imageId: String?, screenSize: Int, appType: AppType) {
        mutableState.value = ShareState(ShareState.ShareStatus.BUSY, null, null)

        val socialShareImage = SocialShareImage.builder(ooiId)
            .imageId(imageId)
            .maintainAspect(screenSize, screenSize)
            .distanceUnitTypeImperial(
                OoiFormatter.create(context).distanceUnitType == DistanceUnitType.IMPERIAL
            )
            .build()

        OAGlide.with(context)
            .asBitmap()
            .load(socialShareImage)
            .into(ShareFileTarget(context, this, ooiId, appType))
    }

    /**
     * file is set only by ShareFileTarget on success. appType is set only on SUCCESS. deepLink
     * stays null unless a sharing link was delivered.
     */
    class ShareState(val status: ShareStatus, val file: File?, val appType: AppType?, val deepLink: String? = null) {

        enum class ShareStatus {
            IDLE, BUSY, SUCCESS, ERROR
        }
    }

    private class ShareBitmapTarget(
        private val context: Context,
        private val viewModel: ShareImageViewModel,
        private val appType: AppType
    ) : SimpleTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            try {
                // A false result from saveToGallery and an IOException both end in ERROR; appType
                // is kept only on success.
                viewModel.mutableState.value = if (ImageSaver.saveToGallery(context, resource)) {
                    ShareState(ShareState.ShareStatus.SUCCESS, null, appType)
                } else {
                    ShareState(ShareState.ShareStatus.ERROR, null, null)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                viewModel.mutableState.value = ShareState(ShareState.ShareStatus.ERROR, null, null)
            }
        }

        // A failed load ends in ERROR.
        override fun onLoadFailed(errorDrawable: Drawable?) {
            viewModel.mutableState.value = ShareState(ShareState.ShareStatus.ERROR, null, null)
        }
    }

    private class ShareFileTarget(
        private val context: Context,
        private val viewModel: ShareImageViewModel,
        private val ooiId: String,
        private val appType: AppType
    ) : SimpleTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            try {
                val stream = StreamUtils.bitmapAsInputStream(resource, false)
                // The path is fixed under the cache directory, so each share overwrites the
                // previous file.
                val file = File(File(context.cacheDir, "share"), "share.jpg")
                StreamUtils.writeStreamToFile(stream, file)

                // SUCCESS is published only after the link live data emits once; a null object
                // still gives SUCCESS, with a null deepLink.
                LiveDataUtils.observeOnce(viewModel.loadSharingLink(ooiId)) {
                    viewModel.mutableState.value = ShareState(ShareState.ShareStatus.SUCCESS, file, appType, it?.url)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                viewModel.mutableState.value = ShareState(ShareState.ShareStatus.ERROR, null, null)
            }
        }

        // As in ShareBitmapTarget, a failed load ends in ERROR.
        override fun onLoadFailed(errorDrawable: Drawable?) {
            viewModel.mutableState.value = ShareState(ShareState.ShareStatus.ERROR, null, null)
        }
    }

    private inner class ShareLinkData(private val id: String, application: Application) : ApplicationLiveData<ShareableObject>(application) {

        override fun fetch() {
            // Being an inner class lets this reach the enclosing view model's application.
            RepositoryManager.instance(this@ShareImageViewModel.getApplication<Application>())
                .utils()
                .loadSharingLink(id)
                .async { value = it }
        }
    }
}
