/*
 * Reports whether a nullable button layout shows any button or its checkbox prompt.
 */
package buttons

import com.afollestad.materialdialogs.internal.button.DialogActionButtonLayout
import utils.isPromptVisible

internal fun DialogActionButtonLayout?.hasVisibleButtonsOrPrompt(): Boolean {
    // A missing layout counts as showing nothing.
    if (this == null) return false
    return visibleButtons.isNotEmpty() || isPromptVisible(checkBoxPrompt)
}
