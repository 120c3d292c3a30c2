package app.image

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Files for new images in the app's storage: copies of picked images and the camera's target.
 */
object ImageFileHelper {

    private const val DIRECTORY = "images"

    /**
     * The file a picked image named [fileName] is copied to; null without a name.
     */
    @JvmStatic
    fun copyToAppStorage(fragment: Fragment, fileName: String?): Uri? {
        if (fileName.isNullOrBlank()) return null
        return Uri.fromFile(File(directory(fragment.requireContext()), "${System.currentTimeMillis()}_$fileName"))
    }

    /**
     * A new, empty file for the camera to write its photo into, shared with the camera app
     * through the app's file provider.
     */
    @JvmStatic
    fun createUri(fragment: Fragment): Uri {
        val context = fragment.requireContext()
        val file = File(directory(context), "IMG_${System.currentTimeMillis()}.jpg")
        file.createNewFile()
        return FileProvider.getUriForFile(context, context.packageName + ".files", file)
    }

    @JvmStatic
    fun launchCamera(fragment: Fragment, targetUri: Uri, requestCode: Int) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, targetUri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * Lets the media store know of a new photo, so the gallery shows it.
     */
    @JvmStatic
    fun scanMedia(context: Context, uri: Uri) {
        val path = if (uri.scheme == "file") uri.path else uri.lastPathSegment?.let { File(directory(context), it).path }
        if (path != null) {
            MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
        }
    }

    private fun directory(context: Context): File = File(context.filesDir, DIRECTORY).apply { mkdirs() }
}
