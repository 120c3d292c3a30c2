package utils

import android.view.View

/**
 * Whether a dialog's prompt (such as its "don't ask again" check box) is shown.
 */
fun isPromptVisible(prompt: View?): Boolean = prompt?.visibility == View.VISIBLE
