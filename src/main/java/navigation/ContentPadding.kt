package navigation

import menu.MapStateOptions

/**
 * How far the content over the map is kept from the window's bottom: the bottom bar's room (the
 * offset) while it shows.
 */
class ContentPadding private constructor(bottomBarVisible: Boolean, offset: Int) :
    MapStateOptions(bottomBarVisible, offset) {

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
