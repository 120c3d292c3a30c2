package com.zendelix.showcase.content.audioguide.player

import android.app.Service
import android.content.Intent
import android.os.IBinder
import audioguide.AudioGuideChecker

/**
 * Runs the audio guide. The audio player itself is a stand-in here: the service records whether
 * the guide is on (AudioGuideChecker), which the app start reads, but it plays nothing.
 */
class AudioGuideService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> AudioGuideChecker(this).setEnabled(true)
            ACTION_STOP -> {
                AudioGuideChecker(this).setEnabled(false)
                stopSelf()
            }
        }
        // After the process is killed the next app start restarts the guide (OAApplication).
        return START_NOT_STICKY
    }

    companion object {
        const val ACTION_START = "action_audio_guide_start"
        const val ACTION_STOP = "action_audio_guide_stop"
    }
}
