package app.images

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.IOException

/**
 * Writes bitmaps as JPEG files: into the device's picture gallery, or into the app's own pictures
 * folder.
 */
object ImageSaver {

    private const val QUALITY = 90

    /**
     * Adds [bitmap] to the gallery (Pictures/<app name>); false when the gallery took no new entry.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun saveToGallery(context: Context, bitmap: Bitmap): Boolean {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "image_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator +
                    context.applicationInfo.loadLabel(context.packageManager))
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        val saved = resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) } ?: false
        if (!saved) resolver.delete(uri, null, null)
        return saved
    }

    /**
     * Writes [bitmap] as [fileName] into the app's pictures folder; the file, or null when there
     * is no such folder or the bitmap could not be written.
     */
    @JvmStatic
    fun saveToFile(context: Context, bitmap: Bitmap, fileName: String): File? {
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return null
        val file = File(folder, fileName)
        return try {
            file.outputStream().use { if (bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it)) file else null }
        } catch (e: IOException) {
            null
        }
    }
}
