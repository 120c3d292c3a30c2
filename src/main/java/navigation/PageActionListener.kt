package navigation

/**
 * A screen that carries out page actions itself; the sections it hosts reach it as their
 * [MyPageListener].
 */
interface PageActionListener : MyPageListener {
    fun onPageAction(action: PageDestination)

    override fun onDestinationSelected(destination: PageDestination) = onPageAction(destination)
}
