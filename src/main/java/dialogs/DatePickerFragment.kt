package dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import com.zendelix.showcase.framework.BaseFragment
import java.util.Calendar

/**
 * Asks for a day, starting at the given one, within an optional range. The picked day (its
 * start, in local time, as milliseconds) goes to the [DatePickerListener] or [Callback] among the
 * hosts.
 */
class DatePickerFragment : AppDialogFragment(), DatePickerDialog.OnDateSetListener {

    interface DatePickerListener {
        fun onDateSet(fragment: DatePickerFragment, date: Long)
    }

    interface Callback {
        fun onDateSelected(fragment: DatePickerFragment, date: Long)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val calendar = Calendar.getInstance().apply { timeInMillis = args.getLong(KEY_DATE) }
        return DatePickerDialog(
            requireContext(), this,
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        ).apply {
            if (args.containsKey(KEY_MIN_DATE)) datePicker.minDate = args.getLong(KEY_MIN_DATE)
            if (args.containsKey(KEY_MAX_DATE)) datePicker.maxDate = args.getLong(KEY_MAX_DATE)
        }
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val date = Calendar.getInstance().apply {
            clear()
            set(year, month, dayOfMonth)
        }.timeInMillis
        BaseFragment.findListener(this, DatePickerListener::class.java)?.onDateSet(this, date)
        BaseFragment.findListener(this, Callback::class.java)?.onDateSelected(this, date)
    }

    companion object {
        private const val KEY_DATE = "date"
        private const val KEY_MIN_DATE = "min_date"
        private const val KEY_MAX_DATE = "max_date"

        /**
         * Opens on [date]; days after [maxDate] can't be picked.
         */
        @JvmStatic
        fun newInstance(date: Long, maxDate: Long): DatePickerFragment = create(date, null, maxDate)

        /**
         * Opens on [date]; only days from [minDate] to [maxDate] can be picked.
         */
        @JvmStatic
        fun newInstance(date: Long, minDate: Long, maxDate: Long): DatePickerFragment = create(date, minDate, maxDate)

        private fun create(date: Long, minDate: Long?, maxDate: Long): DatePickerFragment =
            DatePickerFragment().apply {
                arguments = Bundle().apply {
                    putLong(KEY_DATE, date)
                    minDate?.let { putLong(KEY_MIN_DATE, it) }
                    putLong(KEY_MAX_DATE, maxDate)
                }
            }
    }
}
