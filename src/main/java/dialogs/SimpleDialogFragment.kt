package dialogs

/**
 * The app's message dialog under the name some screens use for it.
 */
typealias SimpleDialogFragment = AlertDialogFragment
