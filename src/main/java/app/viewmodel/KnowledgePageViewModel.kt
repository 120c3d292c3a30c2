package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.KnowledgePageSnippet
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * The state of a knowledge page and of the dialog that pages through them: the page loaded by its
 * name, the signed-in user (null while no one is signed in) and whether the dialog asked for a
 * sign-in, so that it can close once the user appears.
 */
class KnowledgePageViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Whether a sign-in was asked for from the dialog, and whether My Page opens after it.
     */
    enum class RequestState {
        NONE,
        REQUESTED,
        REQUESTED_WITH_REDIRECT
    }

    var requestState: RequestState = RequestState.NONE

    private val user = UserViewModel.UserLoader(application).also { it.start() }

    private val page = MediatorLiveData<Pair<KnowledgePageSnippet?, User?>?>()
    private var pageName: String? = null
    private var loadedPage: KnowledgePageSnippet? = null

    fun getUser(): LiveData<User> = user

    /**
     * The knowledge page of this name (for example "help.saveoffline") with the signed-in user,
     * again whenever the user changes; the page is null when it could not be loaded.
     */
    fun fetchKnowledgePage(name: String): LiveData<Pair<KnowledgePageSnippet?, User?>?> {
        if (pageName == null) {
            // The user is handed on with a page that arrived; before that no page is no failure.
            page.addSource(user) { signedIn -> loadedPage?.let { page.value = Pair(it, signedIn) } }
        }
        if (name != pageName) {
            pageName = name
            reload()
        }
        return page
    }

    /**
     * Loads the page again (after a failed load).
     */
    fun reload() {
        val name = pageName ?: return
        OAX(getApplication()).contents().loadOoiSnippet(name).async { snippet ->
            if (name != pageName) return@async
            loadedPage = snippet as? KnowledgePageSnippet
            page.postValue(Pair(loadedPage, user.value))
        }
    }

    override fun onCleared() {
        super.onCleared()
        user.stop()
    }
}
