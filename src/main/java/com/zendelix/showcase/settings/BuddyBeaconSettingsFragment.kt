/*
 * Builds a settings screen with two buddy beacon lists: a sending interval kept on the device
 * through SendingIntervalStore, and a location-history choice read from and written back to the
 * user's account settings. The fragment observes the view model's user LiveData. Every non-null
 * user replaces the history list with one bound to that user's settings. A null user switches the
 * loading view to an error state whose reload button calls refresh.
 */
package com.zendelix.showcase.settings

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.ListPreference
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.AccountSettings
import com.zendelix.sdk.objects.ooi.BuddyBeacon
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.framework.views.LoadingStateView
import buddybeacon.SendingIntervalStore
import messages.MessageBuilder
import app.viewmodel.UserAccountsViewModel

class BuddyBeaconSettingsFragment : LoadingPreferenceFragment(), Observer<User> {

    private lateinit var viewModel: UserAccountsViewModel

    private var user: User? = null

    /**
     * Kept so that the next user emission can remove the old history list before adding a new one.
     */
    private var historyPreference: ListPreference? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loading stays on until onUserLoaded gets a non-null user.
        setLoading(true)
        viewModel.user().observe(getLifecycleOwner(), this)
        // The interval list does not depend on the user, so it is bound without waiting for the
        // LiveData.
        bindSendingInterval()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onActivityCreated starts observing, since viewModel is lateinit.
        viewModel = ViewModelProvider(this).get(UserAccountsViewModel::class.java)
    }

    fun bindLocationHistory(context: Context, accountSettings: AccountSettings?) {
        if (accountSettings == null) return
        val buddyLocationSetting = accountSettings.buddyBeacon ?: return

        val preference = ListPreference(context)
        preferenceScreen.addPreference(preference)
        historyPreference = preference
        preference.setKey("LocationHistory")
        preference.setTitle(getString(R.string.buddybeacon_privacy_heading))
        preference.setDialogTitle(getString(R.string.buddybeacon_privacy_heading))
        // Labels and values both follow values() order, so the label at index i matches the raw
        // value at index i.
        preference.setEntries(BuddyBeacon.LocationHistory.values().map {
            when (it) {
                BuddyBeacon.LocationHistory.VISIBLE_WHILST_SENDING -> getString(R.string.buddybeacon_privacy_when_sending)
                BuddyBeacon.LocationHistory.ALWAYS_VISIBLE -> getString(R.string.buddybeacon_privacy_always)
                BuddyBeacon.LocationHistory.NEVER_VISIBLE -> getString(R.string.buddybeacon_privacy_never)
            }
        }.toTypedArray())
        preference.setEntryValues(BuddyBeacon.LocationHistory.values().map {
            it.mRawValue
        }.toTypedArray())
        preference.setValue(buddyLocationSetting.locationHistory?.mRawValue
            ?: BuddyBeacon.LocationHistory.VISIBLE_WHILST_SENDING.mRawValue)
        preference.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance())

        // Copies the user with only the buddy beacon part changed and passes the copy to
        // updateUser.
        historyPreference?.setOnPreferenceChangeListener { _, newValue ->
            val newBuddyBeaconSetting = buddyLocationSetting.newBuilder()
                .locationHistory(BuddyBeacon.LocationHistory.values()
                    .find { it.mRawValue == newValue })
                .build()
            val newSettings = user?.newBuilder()
                ?.accountSettings(accountSettings.newBuilder()
                    .buddyBeacon(newBuddyBeaconSetting)
                    .build())
                ?.build()
            // With no user loaded nothing is sent, yet returning true still lets the list show the
            // new value.
            if (newSettings != null) {
                viewModel.updateUser(newSettings)
            }
            true
        }
    }

    fun bindSendingInterval() {
        val context = requireContext()
        val preference = ListPreference(context)
        preference.setKey(getString(R.string.preference_key_buddy_beacon_sending_interval))
        preferenceScreen.addPreference(preference)

        preference.setPersistent(true)
        preference.setTitle(getString(R.string.buddybeacon_settings_send))
        preference.setDialogTitle(getString(R.string.buddybeacon_settings_send))

        val runtimeConfig = OAApplication.getMainComponent(preference.context)

        // Raw values are seconds. Values under 60 become seconds labels only when the app
        // component allows short intervals; otherwise they are dropped. Values from 60 up show
        // whole minutes, so 300 gives 5 and 90 gives 1.
        preference.setEntries(resources.getStringArray(R.array.preference_buddy_beacon_sending_interval_values).mapNotNull { interval ->
            val entry = if (interval.toInt() < 60) {
                if (runtimeConfig?.allowsShortIntervals() == true) {
                    MessageBuilder.plural(requireContext(), R.plurals.second_quantity,
                        interval.toInt()).build()
                } else null
            } else {
                MessageBuilder.plural(requireContext(), R.plurals.minute_quantity,
                    interval.toInt() / 60).build()
            }
            entry
        }.toTypedArray())

        // Uses the same filter as the labels, so both arrays keep matching length and order.
        preference.setEntryValues(resources.getStringArray(R.array.preference_buddy_beacon_sending_interval_values)
            .filter {
                if (runtimeConfig?.allowsShortIntervals() == true) true else it.toInt() >= 60
            }.toTypedArray())

        preference.setValue(SendingIntervalStore(preference.context).getSendingInterval()
            ?: resources.getStringArray(R.array.preference_buddy_beacon_sending_interval_values)[6])
        // A value not in the list, such as a stored short interval that is now filtered out, falls
        // back to index 1.
        preference.setValueIndex(preference.findIndexOfValue(preference.value).takeIf { it != -1 } ?: 1)

        preference.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance())

        preference.setOnPreferenceChangeListener { _, value ->
            SendingIntervalStore(preference.context).setSendingInterval(value.toString())
            true
        }
    }

    override fun onChanged(user: User?) {
        onUserLoaded(user)
    }

    /**
     * Runs on every emission, so the history list is rebuilt each time the user changes.
     */
    fun onUserLoaded(user: User?) {
        if (user != null) {
            setLoading(false)
            this.user = user
            historyPreference?.let { preference ->
                preferenceScreen.removePreference(preference)
                historyPreference = null
            }
            bindLocationHistory(requireContext(), this.user?.accountSettings)
        } else {
            getLoadingState()?.run {
                setState(LoadingStateView.State.ERRONEOUS)
                setMessage(getString(R.string.action_try_reload))
                setOnReloadClickListener { viewModel.refresh() }
            }
        }
    }

}
