package app.dialog

import androidx.annotation.AttrRes

/**
 * The theme attributes dialogs read their text styles from.
 */
object DialogStyles {
    /**
     * The line-spacing multiplier of a dialog's message.
     */
    @AttrRes
    val messageStyle: Int = android.R.attr.lineSpacingMultiplier
}
