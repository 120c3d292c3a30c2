package menu

import app.menu.NavItemType

/**
 * The items an activity offers in its bottom navigation, in order; empty when it offers none.
 */
class BottomNavigationModel private constructor(val items: List<NavItemType>) {

    class Builder {
        private val items = mutableListOf<NavItemType>()

        fun item(type: NavItemType) = apply { items += type }

        fun build() = BottomNavigationModel(items.toList())
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
