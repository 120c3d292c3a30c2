package text

import formatting.DateText

/**
 * Dates as text for the screen, with DateUtils format flags.
 */
object DateTimeText {

    @JvmStatic
    fun format(date: DateText, flags: Int): String = date.toText(flags)
}
