package app.dialog

/**
 * How a dialog is drawn: which of its looks it takes on a dark or a light theme.
 */
interface DialogBehavior {
    fun indexFor(isDark: Boolean): Int
}
