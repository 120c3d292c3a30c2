/*
 * Backs a user search field by sending trimmed queries to a type-ahead requester and exposing the
 * suggestions and a loading flag as live data. search starts a request and sets loading. The
 * requester reports back through onUpdate or onError, because this view model is the listener, and
 * clearSuggestions and onCleared cancel any pending request.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.buddybeacon.UserSuggestQuery
import com.zendelix.sdk.objects.buddybeacon.UserSuggestion
import com.zendelix.sdk.utils.ContinuousRequester
import com.zendelix.sdk.utils.UserTypeAheadRequester

class UserSearchViewModel(application: Application) :
    AndroidViewModel(application),
    ContinuousRequester.Listener<List<UserSuggestion>> {

    private val oax = OAX(application)
    private val typeAheadRequester = UserTypeAheadRequester(oax.buddyBeacon())

    private val _suggestions = MutableLiveData<List<UserSuggestion>>()
    private val _loading = MutableLiveData<Boolean>().apply { value = false }

    val suggestions: LiveData<List<UserSuggestion>>
        get() = _suggestions

    val loading: LiveData<Boolean>
        get() = _loading

    override fun onCleared() {
        super.onCleared()

        typeAheadRequester.cancel()
    }

    fun clearSuggestions() {
        typeAheadRequester.cancel()
        _suggestions.value = emptyList()
    }

    override fun onError() {
        _loading.value = false
        _suggestions.value = emptyList()
    }

    fun search(query: String) {
        // Only an exactly empty string takes this path; whitespace-only input is trimmed and still
        // sent to the requester.
        if (query.isEmpty()) {
            clearSuggestions()
            _loading.value = false
            return
        }

        val successfullyQueried = typeAheadRequester.query(UserSuggestQuery.builder().query(query.trim()).build(), this)

        if (!successfullyQueried) {
            clearSuggestions()
        }

        // A rejected query leaves loading false; an accepted one stays true until onUpdate or
        // onError resets it.
        _loading.value = successfullyQueried
    }

    override fun onUpdate(update: List<UserSuggestion>?) {
        _loading.value = false

        // A null update ends loading but keeps the previous suggestions.
        if (update != null) {
            _suggestions.value = update
        }
    }
}
