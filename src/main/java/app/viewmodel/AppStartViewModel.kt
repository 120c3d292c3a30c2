/*
 * Keeps app-start state in order for as long as the view model lives. The init block calls
 * propagateActive on the shared offline maps live data and adds a forever observer; onCleared
 * undoes both in reverse order and cancels the OAX instance created here. The init block also
 * calls CacheClearViewModel.clearAll once when the stored language differs from the app's system
 * language code. onVersionEvent logs the user out on a matching version upgrade.
 */
package app.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Observer
import app.category.OfflineMapsLiveData
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.settings.VersionState
import com.zendelix.showcase.settings.VersionUpdate
import overlayfilter.MapFilter

class AppStartViewModel(application: Application): AndroidViewModel(application) {

    companion object {
        /**
         * Boundary for isVersionUpgrade: the previous code must be at or below it and the new code
         * above it.
         */
        private const val VERSION_CODE_WS23_UPDATE = 849126
    }

    class OfflineMapsObserver: Observer<MapFilter> {
        override fun onChanged(offlineMapsData: MapFilter?) {
            // Nothing to do here, the sole purpose of this observer is to keep the offline
            // maps live data active while this view model is active.
        }
    }

    /**
     * Each use builds a new instance, which reads the default from a string resource and keeps the
     * chosen language in a private preferences file.
     */
    class LanguagePreferences(context: Context) {

        companion object {
            private const val KEY_DEFAULT_LANGUAGE = "device_language"
        }

        private val defaultLanguage =
                context.getString(com.zendelix.zugspitzregion.R.string.app__system_language_code)
        private val prefs =
                context.getSharedPreferences("device_language_settings", Context.MODE_PRIVATE)

        fun getDefaultLanguage(): String = defaultLanguage

        /**
         * Falls back to the default when the key is absent and when the stored value is null, so
         * it never returns null.
         */
        fun getLanguage() = prefs.getString(KEY_DEFAULT_LANGUAGE, defaultLanguage)
                ?: defaultLanguage

        fun setLanguage(newLanguage: String) =
                prefs.edit().putString(KEY_DEFAULT_LANGUAGE, newLanguage).apply()

    }

    private val sdk = OAX(application)
    private val offlineMapsObserver = OfflineMapsObserver()

    init {
        (OfflineMapsLiveData.getInstance(application)).run {
            propagateActive()
            observeForever(offlineMapsObserver)
        }

        // Caches are cleared first, and the default is stored only in the callback that follows.
        // After that the next start finds matching values and skips this branch.
        if (needsLanguageUpdate()) {
            sdk.util()
                .block {
                    CacheClearViewModel.clearAll(getApplication())
                }
                .async {
                    LanguagePreferences(getApplication()).apply {
                        setLanguage(getDefaultLanguage())
                    }
                }
        }
    }

    override fun onCleared() {
        super.onCleared()
        sdk.cancel()

        // Removed whatever offline__enabled says, as init always adds it.
        (OfflineMapsLiveData.getInstance(getApplication())).run {
            removeObserver(offlineMapsObserver)
            propagateInactive()
        }
    }

    fun isVersionUpgrade(versionEvent: VersionState?): Boolean {
        // Example: previous 849126 and new 849127 gives true; previous 849127, or new 849126,
        // gives false; null or any VersionState that is not a VersionUpdate gives false.
        return when (versionEvent) {
            is VersionUpdate ->
                versionEvent.previousVersionCode <= VERSION_CODE_WS23_UPDATE &&
                        versionEvent.newVersionCode > VERSION_CODE_WS23_UPDATE
            else -> false
        }
    }

    fun needsLanguageUpdate(): Boolean {
        return LanguagePreferences(getApplication()).run {
            getLanguage() != getDefaultLanguage()
        }
    }

    fun onVersionEvent(versionEvent: VersionState) {
        if (isVersionUpgrade(versionEvent)) {
            // Log the user out when upgrading past this version
            RepositoryManager.instance(getApplication()).logoutUser().async(null)
        }
    }
}
