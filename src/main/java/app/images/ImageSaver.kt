package app.images

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Saves bitmaps as JPEG files: into the app's pictures folder, or into the device's gallery.
 */
object ImageSaver {

    private const val JPEG_QUALITY = 90

    /**
     * Writes the bitmap to [fileName] in the app's pictures folder (its files folder when there is
     * no external storage); answers the file, or null when it couldn't be written.
     */
    @JvmStatic
    fun saveToFile(context: Context, bitmap: Bitmap, fileName: String): File? {
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: File(context.filesDir, Environment.DIRECTORY_PICTURES)
        if (!folder.isDirectory && !folder.mkdirs()) return null
        val file = File(folder, fileName)
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
            file
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Adds the bitmap to the device's gallery; answers whether it was written.
     */
    @JvmStatic
    fun saveToGallery(context: Context, bitmap: Bitmap): Boolean {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "image_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        return try {
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) } ?: false
        } catch (e: IOException) {
            resolver.delete(uri, null, null)
            false
        }
    }
}
