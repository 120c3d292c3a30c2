package sections

/**
 * Where an ad place stands: on the discover page or on another page.
 */
object AdFragment {

    enum class Type {
        DISCOVER,
        EXTERNAL
    }
}
