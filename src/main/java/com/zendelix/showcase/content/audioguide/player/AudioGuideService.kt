package com.zendelix.showcase.content.audioguide.player

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.audio.AudioGuideUtils
import app.viewmodel.AudioGuideViewModel
import audioguide.AudioGuideChecker
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX

/**
 * Runs the audio guide: it records whether the guide is on (AudioGuideChecker), which the app
 * start reads, and while on it follows the position and plays the recordings of the guides near
 * it ([AudioGuideViewModel]), each guide once, one recording after the other.
 */
class AudioGuideService : Service() {

    private var viewModels: ViewModelStore? = null
    private var guides: LiveData<List<String>>? = null
    private val played = mutableSetOf<String>()
    private val recordings = ArrayDeque<String>()
    private var player: MediaPlayer? = null
    private val nearby = Observer<List<String>?> { ids -> ids.orEmpty().filter { played.add(it) }.forEach(::load) }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                AudioGuideChecker(this).setEnabled(true)
                if (guides == null) {
                    val store = ViewModelStore().also { viewModels = it }
                    guides = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory.getInstance(application))[AudioGuideViewModel::class.java]
                        .audioGuideIds().also { it.observeForever(nearby) }
                }
            }
            ACTION_STOP -> {
                AudioGuideChecker(this).setEnabled(false)
                stopPlaying()
                stopSelf()
            }
        }
        // After the process is killed the next app start restarts the guide (OAApplication).
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopPlaying()
        super.onDestroy()
    }

    /** Stops following the position and releases the player. */
    private fun stopPlaying() {
        guides?.removeObserver(nearby)
        guides = null
        viewModels?.clear()
        viewModels = null
        player?.release()
        player = null
        recordings.clear()
        played.clear()
    }

    private fun load(id: String) {
        OAX(this).contents().loadOoi(id, null, null).async { ooi ->
            if (guides == null || ooi == null) return@async
            AudioGuideUtils.getAudioTracks(ooi).mapNotNullTo(recordings) {
                OAImage.builder(it.id).originalImage().build().url(OA.getSharedConfiguration())
            }
            if (player == null) playNext()
        }
    }

    private fun playNext() {
        val url = recordings.removeFirstOrNull() ?: return
        player = MediaPlayer().apply {
            setDataSource(url)
            setOnPreparedListener { it.start() }
            setOnCompletionListener {
                it.release()
                player = null
                playNext()
            }
            prepareAsync()
        }
    }

    companion object {
        const val ACTION_START = "action_audio_guide_start"
        const val ACTION_STOP = "action_audio_guide_stop"
    }
}
