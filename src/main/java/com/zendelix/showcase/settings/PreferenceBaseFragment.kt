package com.zendelix.showcase.settings

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.zendelix.navigation.R
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.zugspitzregion.R as AppR

/**
 * A settings page of the signed-in user: it loads the user's profile and hands it to
 * [onUserLoaded], which subclasses extend to build their preferences. While the profile loads the
 * page is busy; without a profile it shows an error with a reload button.
 */
open class PreferenceBaseFragment : LoadingPreferenceFragment() {

    private var userRequest: BaseRequest<User>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadUser()
    }

    override fun onDestroyView() {
        userRequest?.cancel()
        userRequest = null
        super.onDestroyView()
    }

    private fun loadUser() {
        setLoading(true)
        val request = RepositoryManager.instance(requireContext()).userProfile.loadProfile()
        userRequest = request
        if (request == null) {
            onUserLoaded(null)
            return
        }
        request.async { user ->
            // The answer of a request that was cancelled with the view is dropped.
            if (userRequest === request && view != null) {
                userRequest = null
                onUserLoaded(user)
            }
        }
    }

    /**
     * Called with the signed-in user's profile, or null when there is none. The rows of an earlier
     * load (the view made again) go first, so subclasses build them once.
     */
    open fun onUserLoaded(user: User?) {
        preferenceScreen.removeAll()
        if (user != null) {
            setLoading(false)
            if (arguments?.getString(ARG_TYPE) == TYPE_NOTIFICATIONS) {
                bindNotificationChannels()
            }
        } else {
            getLoadingState()?.run {
                state = LoadingStateView.State.ERRONEOUS
                setMessage(getString(R.string.action_try_reload))
                setOnReloadClickListener { loadUser() }
            }
        }
    }

    /**
     * One row for each of the app's notification channels with its state; a tap opens the system's
     * settings of that channel, where only the user can switch it. Channels exist from API 26.
     */
    private fun bindNotificationChannels() {
        val context = requireContext()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val manager = context.getSystemService(NotificationManager::class.java)
        for (channel in manager.notificationChannels) {
            preferenceScreen.addPreference(Preference(context).apply {
                isPersistent = false
                isIconSpaceReserved = false
                title = channel.name
                setSummary(if (channel.importance == NotificationManager.IMPORTANCE_NONE) AppR.string.notification_channel_off else AppR.string.notification_channel_on)
                intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    .putExtra(Settings.EXTRA_CHANNEL_ID, channel.id)
            })
        }
    }

    /**
     * A titled group for the page; its [summary] shows when the page was created with summaries.
     */
    fun createPreferenceGroup(context: Context, title: String, summary: String?, iconSpaceReserved: Boolean): PreferenceCategory =
        PreferenceCategory(context).apply {
            this.title = title
            if (arguments?.getBoolean(ARG_CATEGORY_WITH_SUMMARY) == true) {
                this.summary = summary
            }
            isIconSpaceReserved = iconSpaceReserved
        }

    companion object {
        private const val ARG_TYPE = "consent_preference_type"
        private const val ARG_CATEGORY_WITH_SUMMARY = "consent_preference_category_with_summary"
        private const val TYPE_NOTIFICATIONS = "notif"

        /**
         * A page of the preferences of [type]; [categoryWithSummary] shows the groups' summaries.
         */
        @JvmStatic
        fun create(type: String, categoryWithSummary: Boolean): PreferenceBaseFragment =
            PreferenceBaseFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TYPE, type)
                    putBoolean(ARG_CATEGORY_WITH_SUMMARY, categoryWithSummary)
                }
            }
    }
}
