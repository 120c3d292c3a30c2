/*
 * Downloads original-size images by id through Glide, saves each one to a file named after its id,
 * and publishes progress as a DownloadState. downloadImages replaces the current batch unless the
 * set of ids is unchanged. Each pending load is held in targets and is removed when it succeeds or
 * fails. notifyUpdate derives the busy flag and the counts from imageIds and targets. onCleared
 * cancels any loads still pending.
 */
package app.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.images.ImageSaver
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage

class ImageDownloadViewModel(application: Application) : AndroidViewModel(application) {

    val glide: GlideRequests = OAGlide.with(application)

    private val mutableState: MutableLiveData<DownloadState> = MutableLiveData()
    val state: MutableLiveData<DownloadState>
        get() = mutableState

    private val imageIds = ArrayList<String>()

    private val targets = ArrayList<Target<*>>()

    override fun onCleared() {
        super.onCleared()
        clearTargets()
    }

    private fun clearTargets() {
        imageIds.clear()
        for (target in targets) {
            glide.clear(target)
        }
        targets.clear()
    }

    fun downloadImages(imageIds: List<String>) {
        // Only process the list if it has changed
        if (this.imageIds.containsAll(imageIds) && imageIds.containsAll(this.imageIds)) {
            return
        }

        // Cancels the old loads and empties imageIds, so the new batch starts from zero and never
        // counts old ids.
        clearTargets()
        this.imageIds.addAll(imageIds)

        for (imageId in this.imageIds) {
            val image = OAImage.builder(imageId).originalImage().build()
            val target = object : SimpleTarget<Bitmap>() {

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        ImageSaver.saveToFile(getApplication(), resource, "$imageId.jpg")

                        // Removing this target shrinks targets.size, which raises doneCount by one
                        // in the state published next.
                        targets.remove(this)
                        notifyUpdate()
                    }

                    // A failed load is finished too, so the state doesn't stay busy.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        targets.remove(this)
                        notifyUpdate()
                    }
                }

            targets.add(target)
            glide
                .asBitmap()
                .load(image)
                .into(target)
        }

        // Publishes the starting state once all loads are queued; for a new empty list this is not
        // busy, with 0 of 0 done.
        notifyUpdate()
    }

    /**
     * Example: 3 ids with 1 target left give isBusy true, doneCount 3 - 1 = 2 and totalCount 3.
     */
    private fun notifyUpdate() {
        mutableState.value = DownloadState(
          isBusy = targets.isNotEmpty(),
          doneCount = imageIds.size - targets.size,
          totalCount = imageIds.size
        )
    }

    class DownloadState(val isBusy: Boolean, val doneCount: Int, val totalCount: Int)
}
