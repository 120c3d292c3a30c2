package recorder

/**
 * The states of the track recorder and how a screen learns of their changes.
 */
object RecorderApi {

    enum class RecorderState { STOPPED, STARTED, PAUSED }

    interface RecorderStateListener {
        fun onStateChanged(oldState: RecorderState, newState: RecorderState)
    }
}
