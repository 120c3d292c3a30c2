package navigation

/**
 * How far the content over the map is kept from the window's bottom: the bottom bar's room when
 * it shows, plus an offset.
 */
class ContentPadding private constructor(
    @JvmField val bottomBarVisible: Boolean,
    @JvmField val offset: Int
) {

    class Builder {
        private var bottomBarVisible = false
        private var offset = 0

        fun bottomBarVisible(visible: Boolean) = apply { bottomBarVisible = visible }

        fun offset(offset: Int) = apply { this.offset = offset }

        fun build() = ContentPadding(bottomBarVisible, offset)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
