package app.ui

import com.zendelix.sdk.objects.ooi.verbose.Image

/**
 * A screen that takes back an image edited in a submodule: the changed image, or null when it
 * was removed there.
 */
interface ImageReceiver {
    fun onImageReceived(id: String?, data: Image?)
}
