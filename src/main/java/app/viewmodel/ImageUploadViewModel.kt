/*
 * Exposes two LiveData holders that are filled by asynchronous SDK callbacks. createImage builds a
 * new repository item from a Bundle that carries the image URI and creates it. It requests an
 * image sync only when create returned an item, then publishes the new item. loadImages publishes
 * the list returned for the given ids. The OAX instance is built from the Application and
 * cancelled in onCleared.
 */
package app.viewmodel

import android.app.Application
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Image

class ImageUploadViewModel(application: Application) : AndroidViewModel(application) {

    private val oax = OAX(application)
    /**
     * Starts as null, so observers see null until the first create callback runs.
     */
    private var imageData = MutableLiveData<Image>(null)
    private var imagesData = MutableLiveData<List<Image>>(null)

    fun getImage(): LiveData<Image> {
        return imageData
    }

    fun getImages(): LiveData<List<Image>> {
        return imagesData
    }

    override fun onCleared() {
        super.onCleared()
        oax.cancel()
    }

    /**
     * Create image with [imageUri] in the local repository.
     */
    fun createImage(imageUri: Uri) {
        val repositoryManager = RepositoryManager.instance(oax.context)
        val images = repositoryManager.images
        val contentValues = Bundle().apply {
            putString("image_uri", imageUri.toString())
        }
        // The callback always publishes newImage, the item passed to create, whether or not
        // createdImage is null. Only the sync request depends on the result.
        images.newItem(contentValues).also { newImage ->
            images.create(newImage).async { createdImage ->

                // Only request a sync if `create` returned an image.
                if (createdImage != null) {
                    repositoryManager.requestSync(Repository.Type.IMAGES)
                }

                // Set LiveData and finish.
                imageData.value = newImage
            }
        }
    }

    fun loadImages(ids: List<String>) {
        // Each callback replaces the previous list in imagesData.
        oax.contents().loadImages(ids).async { images ->
            imagesData.value = images
        }
    }

}
