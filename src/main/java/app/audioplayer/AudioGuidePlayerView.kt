package app.audioplayer

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.audio.AudioGuideUtils
import app.audioguide.AudioGuideConnection
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.zugspitzregion.R
import ec.DimensionUtils

/**
 * The audio guide player of a content page, added to [container]: how many recordings the content
 * has and a button that switches the guide on or off.
 */
class AudioGuidePlayerView(
    context: Context,
    private val container: ViewGroup,
    private val mode: Mode,
    private val autoPlay: Boolean,
    private val showTitle: Boolean
) : AudioGuideConnection.Listener {

    /**
     * Where the recordings may come from: the server only, or the server and saved copies.
     */
    enum class Mode { REMOTE, REMOTE_AND_LOCAL }

    private val title = TextView(context)
    private val button = StandardButton(context)
    private val connection = (context as? Activity)?.let { AudioGuideConnection.getInstance(it) }

    init {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val padding = DimensionUtils.dpToPx(context, 16f)
        layout.setPadding(padding, padding, padding, padding)
        layout.addView(title)
        layout.addView(button)
        // It listens while it is on screen, so that a closed page leaves no listener behind.
        layout.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                connection?.addListener(this@AudioGuidePlayerView)
            }

            override fun onViewDetachedFromWindow(view: View) {
                connection?.removeListener(this@AudioGuidePlayerView)
            }
        })
        container.addView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        button.setOnClickListener { connection?.setRunning(!(connection.isRunning())) }
    }

    fun bind(ooi: OoiDetailed) {
        val count = AudioGuideUtils.getAudioTracks(ooi).size
        title.text = if (showTitle) container.context.resources.getQuantityString(R.plurals.audio_guide_tracks, count, count) else null
        if (autoPlay && connection?.isRunning() == false) {
            connection.setRunning(true)
        }
        onAudioGuideStateChanged(connection?.isRunning() == true)
    }

    override fun onAudioGuideStateChanged(running: Boolean) {
        button.setText(if (running) R.string.audio_guide_stop else R.string.audio_guide_start)
    }
}
