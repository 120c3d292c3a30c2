package splash

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.zendelix.zugspitzregion.R
import dialogs.AppDialogFragment

/**
 * The splash shown over the app as it starts: the app's name, until it is tapped or a moment has
 * passed. Its closing lets the start-up dialogs follow (see DialogClosedReceiver).
 */
class SplashScreenDialog : AppDialogFragment() {

    private val handler = Handler(Looper.getMainLooper())
    private val close = Runnable { if (isAdded) dismissAllowingStateLoss() }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AppCompatDialog(requireContext(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen)
        val name = TextView(requireContext()).apply {
            setText(R.string.app_name)
            textSize = 32f
            gravity = Gravity.CENTER
            setOnClickListener { dismissAllowingStateLoss() }
        }
        dialog.setContentView(name)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        handler.postDelayed(close, SHOW_MILLIS)
    }

    override fun onStop() {
        handler.removeCallbacks(close)
        super.onStop()
    }

    companion object {
        private const val SHOW_MILLIS = 1500L

        @JvmStatic
        fun newInstance(): SplashScreenDialog = SplashScreenDialog()
    }
}
