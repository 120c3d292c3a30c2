package com.zendelix.showcase.map

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import audioguide.AudioGuideChecker
import buddybeacon.SendingIntervalStore
import com.zendelix.zugspitzregion.R

/**
 * A banner over the map that tells of a running feature (the audio guide or the buddy beacon);
 * a tap opens the feature's screen through the [Listener].
 */
class MapStatusBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    enum class StatusType { SHOW_AUDIO_GUIDE_STATUS, SHOW_BUDDY_BEACON_STATUS }

    interface Listener {
        fun onStatusBannerTypeSelected(currentFeatureStatusType: StatusType?)
    }

    private var listener: Listener? = null

    /**
     * The feature the banner tells of: the audio guide while it runs, else the buddy beacon while
     * it sends; null for none.
     */
    val statusType: StatusType?
        get() = when {
            AudioGuideChecker(context).isEnabled() -> StatusType.SHOW_AUDIO_GUIDE_STATUS
            SendingIntervalStore(context).isEnabled() -> StatusType.SHOW_BUDDY_BEACON_STATUS
            else -> null
        }

    init {
        setOnClickListener { listener?.onStatusBannerTypeSelected(statusType) }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
        update()
    }

    /**
     * Shows the text of the running feature.
     */
    fun update() {
        text = when (statusType) {
            StatusType.SHOW_AUDIO_GUIDE_STATUS -> context.getString(R.string.audio_guide)
            StatusType.SHOW_BUDDY_BEACON_STATUS -> context.getString(R.string.buddybeacon_send_my_beacon)
            null -> null
        }
    }
}
