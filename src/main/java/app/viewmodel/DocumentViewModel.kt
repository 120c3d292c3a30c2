package app.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.util.StreamUtils
import com.zendelix.sdk.chain
import com.zendelix.sdk.chainOptional
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.sdk.utils.UrlUtils
import java.io.File
import java.io.IOException
import java.io.InputStream
import okhttp3.Request

/**
 * A single cached source serves both getters, so the first document requested is the one this view
 * model keeps.
 */
class DocumentViewModel(application: Application) : AndroidViewModel(application) {
    private var documentFileSource: ApplicationLiveData<File>? = null

    override fun onCleared() {
        super.onCleared()
        documentFileSource?.stop()
    }

    /**
     * Loads the [File] from the given [Document].
     *
     * Using the [RepositoryManager] if possible, fallback into using [document].url.
     */
    fun getDocumentFile(document: Document): LiveData<File> {
        // The earlier source is returned whatever document is passed. A different document needs a
        // new view model.
        documentFileSource?.let {
            // Return previous result
            return it
        }

        return DocumentByIdSource(this, document, getApplication<Application>()).also {
            it.start()
            documentFileSource = it
        }
    }

    /**
     * Loads the [File] from the given [Uri].
     */
    fun getDocumentFromUri(uri: Uri): LiveData<File> {
        // Shares the cache with getDocumentFile. After a document-based call, a Uri call returns
        // that earlier source instead.
        documentFileSource?.let {
            // Return previous result
            return it
        }

        return UrlDocumentSource(uri, this, getApplication<Application>()).also {
            it.start()
            documentFileSource = it
        }
    }

    private fun requestDocumentFile(
        oax: OAX,
        inputStream: InputStream
    ): BaseRequest<File?> {
        // Wraps the blocking write in a request so it can be chained after the stream request.
        return oax.util.block {
            saveStreamToDocumentFile(inputStream)
        }
    }

    private fun saveStreamToDocumentFile(inputStream: InputStream): File? {
        // Every document is written to the same file name under cacheDir/documents.
        var file: File? = File(getApplication<Application>().cacheDir.resolve("documents"), "Document.pdf")

        try {
            StreamUtils.writeStreamToFile(inputStream, file)
        } catch (ioEx: IOException) {
            ioEx.printStackTrace()
            file = null
        }

        return file
    }

    /**
     * Class for loading and caching a document [File] from a [Document].
     */
    class DocumentByIdSource(
        private val viewModel: DocumentViewModel,
        private val document: Document,
        application: Application
    ) : ApplicationLiveData<File>(application) {
        override fun load() {
            RepositoryManager.instance(viewModel.getApplication<Application>()).loadDocument(document.id)
                // Chain to the document url if nothing is found for the document id
                .chainOptional {
                    // Order matters here. A stream from the repository is preferred, the document
                    // url is the fallback, and null is passed on when neither exists.
                    when {
                        it != null -> ResultRequest(it)
                        // ensureHttpUrl is applied before the url reaches the OkHttp request
                        // builder.
                        document.url != null -> oax().util.inputStream(
                            Request.Builder()
                                .url(UrlUtils.ensureHttpUrl(document.url))
                                .build()
                        )
                        else -> ResultRequest(null)
                    }
                }
                .chain {
                    viewModel.requestDocumentFile(oax(), it)
                }.async {
                    onFileLoaded(this, it)
                }
        }

        companion object {
            private fun onFileLoaded(
                source: DocumentByIdSource,
                result: File?
            ) {
                source.setValue(result)
            }
        }
    }

    /**
     * Class for loading and caching a document [File] from a [Uri].
     */
    class UrlDocumentSource(
        private val uri: Uri,
        private val viewModel: DocumentViewModel,
        application: Application
    ) : ApplicationLiveData<File>(application) {
        override fun load() {
            // A link on the device (content: or file:) is read from the device. Any other Uri is
            // converted to a string and passed through ensureHttpUrl before the request is built.
            (if (uri.scheme == "content" || uri.scheme == "file") {
                oax().util.block { getApplication().contentResolver.openInputStream(uri) }
            } else oax().util.inputStream(
                Request.Builder()
                    .url(UrlUtils.ensureHttpUrl(uri.toString())).build()
            ))
                .chain {
                    viewModel.requestDocumentFile(oax(), it)
                }.async {
                    onFileLoaded(this, it)
                }
        }

        private companion object {
            fun onFileLoaded(
                source: UrlDocumentSource,
                result: File?
            ) {
                source.setValue(result)
            }
        }
    }
}
