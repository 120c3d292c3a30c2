package qe

/**
 * An adapter that hands out the item shown at a position (null where there is none).
 */
interface ItemProvider<T> {

    fun getItem(position: Int): T?
}
