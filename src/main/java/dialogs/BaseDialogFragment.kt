package dialogs

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.zendelix.zugspitzregion.R

/**
 * A dialog that covers the whole window, for screens shown as dialogs.
 */
open class BaseDialogFragment : AppDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog)
    }
}
