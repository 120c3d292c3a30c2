package navigation

/**
 * Hears which page a section of My Page (or of the map's panels) asks to open.
 */
interface MyPageListener {
    fun onDestinationSelected(destination: PageDestination)
}
