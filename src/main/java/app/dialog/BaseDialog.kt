package app.dialog

/**
 * The dialog whose message [app.dialog2.DialogMessageView] shows: a plain platform dialog.
 */
typealias BaseDialog = android.app.Dialog
