/*
 * Copies the content behind each source URI in a map into the local file named by its destination
 * URI, and publishes the destinations that were written. copyUris starts at most one FileCopyTask
 * per view model and hands back that same LiveData on every later call. The task builds the result
 * list inside the client's block step, and the async step passes that list to onCopyDone, which
 * sets it as the LiveData value. onCleared cancels the task if one was started.
 */
package app.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.api.util.StreamUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FileCopyViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Set by the first copyUris call and never replaced, so this view model runs a single copy
     * job.
     */
    private var copyTask: ApplicationLiveData<List<Uri>?>? = null

    override fun onCleared() {
        super.onCleared()

        // No copy was started when this is null, so there is nothing to cancel.
        if (copyTask != null) {
            copyTask!!.cancel()
        }
    }

    fun copyUris(uris: Map<Uri, Uri>): LiveData<List<Uri>?> {
        // Later calls ignore their map and return the first task, which keeps delivering the first
        // copy's result.
        if (copyTask != null) {
            return copyTask!!
        }

        with(FileCopyTask(uris, getApplication())) {
            start()
            copyTask = this
            return this
        }
    }

    private class FileCopyTask(
        private val uris: Map<Uri, Uri>,
        application: Application
    ) : ApplicationLiveData<List<Uri>?>(application) {
        /**
         * Keys are read as sources and values as destinations. The result holds only the
         * destinations whose copy finished, in map iteration order. For example, with three
         * entries where the second source yields no stream, the result holds the first and third
         * destinations.
         */
        override fun load() {
            client.util()
                .block {
                    val result: MutableList<Uri> = ArrayList()

                    for (entry: Map.Entry<Uri, Uri> in uris.entries) {
                        var destination: Uri? = entry.value
                        // Only the URI path is used, so a destination URI without a path is
                        // dropped from the result.
                        val destinationFile: File? = entry.value.path?.let { File(it) }
                        if (destinationFile != null) {
                            try {
                                // The output stream is opened before the source is looked up, so
                                // the destination file is created or truncated even when no source
                                // stream is returned.
                                val targetStream = FileOutputStream(destinationFile)
                                // Only ever true or null: null means no source stream was
                                // available.
                                val copied: Boolean?

                                val sourceStream = StreamUtils
                                    .getStreamFromUri(application, entry.key)

                                if (sourceStream != null) {
                                    try {
                                        StreamUtils.copyStream(sourceStream, targetStream)
                                    } finally {
                                        targetStream.close()
                                    }
                                    copied = true
                                } else {
                                    copied = null
                                    targetStream.close()
                                }

                                if (copied == null) {
                                    destination = null
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                                destination = null
                            }
                        } else {
                            destination = null
                        }
                        if (destination != null) {
                            result.add(destination)
                        }
                    }

                    return@block result
                }
                .async { result -> onCopyDone(result) }
        }

        private fun onCopyDone(result: List<Uri>?) {
            setValue(result)
        }
    }
}
