package com.zendelix.showcase.buddybeacon

import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.IBinder
import android.os.SystemClock
import androidx.lifecycle.Observer
import app.location.LocationServices
import buddybeacon.SendingIntervalStore
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage
import com.zendelix.zugspitzregion.R

/**
 * Sends the user's buddy beacon: it keeps the sending state (SendingIntervalStore) that the app
 * start and the map read, and while sending it listens for fixes and sends one at most every
 * stored interval to the server.
 */
class BuddyBeaconService : Service() {

    private var lastSent: Long? = null
    private var listening = false
    private val fixes = Observer<Location?> { location -> location?.let(::send) }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val store = SendingIntervalStore(this)
        when (intent?.action) {
            ACTION_START -> {
                store.setEnabled(true)
                store.setActive(true)
                if (!listening) LocationServices.getInstance(this).observeForever(fixes)
                listening = true
            }
            ACTION_STOP -> {
                store.setEnabled(false)
                stopListening()
                stopSelf()
            }
        }
        // After the process is killed the next app start restarts sending (OAApplication).
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopListening()
        SendingIntervalStore(this).setActive(false)
        super.onDestroy()
    }

    private fun stopListening() {
        LocationServices.getInstance(this).removeObserver(fixes)
        listening = false
    }

    private fun send(location: Location) {
        val now = SystemClock.elapsedRealtime()
        // Without a chosen interval, the settings' default: item 6 of the list (300 s).
        val interval = ((SendingIntervalStore(this).getSendingInterval()
            ?: resources.getStringArray(R.array.preference_buddy_beacon_sending_interval_values)[6]).toLongOrNull() ?: 0) * 1000
        if (lastSent?.let { now - it < interval } == true) return
        lastSent = now
        val point = ApiLocation(location.latitude, location.longitude, location.altitude.takeIf { location.hasAltitude() })
        OAX(this).buddyBeacon().sendMessage(BuddyBeaconMessage.builder().point(point).build()).async(null)
    }

    companion object {
        const val ACTION_START = "action_beacon_start"
        const val ACTION_STOP = "action_beacon_stop"
    }
}
