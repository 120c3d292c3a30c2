/*
 * Decides whether the December greeting is due and shows it as an alert with a single OK button.
 * shouldShow compares today's date with the year kept in private preferences, and building the
 * dialog stores the current year, so a caller checks shouldShow first and any later check in the
 * same year returns false.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.zendelix.zugspitzregion.R
import dialogs.AppDialogFragment
import java.util.Calendar

/**
 * Season's greetings, shown once a year between the 24th and the 26th of December.
 */
class ChristmasPresentDialog : AppDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The year is stored when the dialog is built, not when OK is pressed, so closing it any
        // other way still counts.
        markShown(requireContext())
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.p3_christmas_title)
            .setMessage(R.string.p3_christmas_text)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        private const val PREFERENCES = "preferences_christmas"
        private const val KEY_SHOWN_YEAR = "shown_year"

        @JvmStatic
        fun shouldShow(context: Context): Boolean {
            val today = Calendar.getInstance()
            val season = today.get(Calendar.MONTH) == Calendar.DECEMBER && today.get(Calendar.DAY_OF_MONTH) in 24..26
            // Gives 0 when nothing is stored yet, which never equals the current year.
            val shownYear = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(KEY_SHOWN_YEAR, 0)
            return season && shownYear != today.get(Calendar.YEAR)
        }

        private fun markShown(context: Context) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(KEY_SHOWN_YEAR, Calendar.getInstance().get(Calendar.YEAR)).apply()
        }

        @JvmStatic
        fun newInstance(): ChristmasPresentDialog = ChristmasPresentDialog()
    }
}
