package app.dialog2

import android.text.Html
import android.widget.TextView
import androidx.annotation.StringRes
import app.dialog.BaseDialog
import app.dialog.DialogStyles
import dialogutils.TextResources

/**
 * Helper class for displaying messages in a dialog view layout.
 */
internal class DialogMessageView(
    private val dialog: BaseDialog,
    private val messageView: TextView,
) {

    /**
     * Interpret the message in HTML format if true.
     */
    var useHtml: Boolean = false

    /**
     * Set once a spacing has been applied, so the themed default in setMessage never overrides a
     * spacing chosen through applyLineSpacing.
     */
    private var lineSpacingApplied: Boolean = false

    /**
     * Set the line-spacing of the message text.
     */
    fun applyLineSpacing(multiplier: Float): DialogMessageView {
        lineSpacingApplied = true
        messageView.setLineSpacing(0f, multiplier)

        return this
    }

    fun setMessage(@StringRes messageResId: Int?, message: CharSequence?) {

        // The default is looked up from the dialog's message style, falling back to a 1.1
        // multiplier.
        if (!lineSpacingApplied) {
            // Apply a default line-spacing if not set separately
            applyLineSpacing(TextResources.resolveFloat(dialog.context, DialogStyles.messageStyle, 1.1f))
        }

        // An explicit message takes precedence; the resource id is resolved only when message is
        // null, with the same HTML flag.
        val displayMessage = toDisplayText(message, useHtml)
            ?: TextResources.resolveText(
                dialog,
                messageResId,
                html = useHtml
            )
        messageView.text = displayMessage
    }

    // Returns Spanned, CharSequence, null
    private fun toDisplayText(source: CharSequence?, useHtml: Boolean) =
        if (source == null) {
            null
        } else {
            if (useHtml) {
                Html.fromHtml(source.toString())
            } else {
                source
            }
        }
}
