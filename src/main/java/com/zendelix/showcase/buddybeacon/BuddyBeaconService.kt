package com.zendelix.showcase.buddybeacon

import android.app.Service
import android.content.Intent
import android.os.IBinder
import buddybeacon.SendingIntervalStore

/**
 * Sends the user's buddy beacon. The location sharing itself is a stand-in here: the service keeps
 * the sending state (SendingIntervalStore) that the app start and the map read, but it reads no
 * positions and sends none.
 */
class BuddyBeaconService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val store = SendingIntervalStore(this)
        when (intent?.action) {
            ACTION_START -> {
                store.setEnabled(true)
                store.setActive(true)
            }
            ACTION_STOP -> {
                store.setEnabled(false)
                stopSelf()
            }
        }
        // After the process is killed the next app start restarts sending (OAApplication).
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        SendingIntervalStore(this).setActive(false)
        super.onDestroy()
    }

    companion object {
        const val ACTION_START = "action_beacon_start"
        const val ACTION_STOP = "action_beacon_stop"
    }
}
