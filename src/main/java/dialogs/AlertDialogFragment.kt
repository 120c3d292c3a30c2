package dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import ec.DimensionUtils

/**
 * A message, choice or progress dialog. The answer (a DialogInterface.BUTTON_* constant, or the
 * index of the chosen item) goes to the nearest parent fragment, target fragment or activity that
 * is a [DialogClickListener]; the dialog's tag tells which dialog answered.
 *
 * Strings attached with the builder (payload, args, format args, preselected values, extras) come
 * back from [getItems] and its synonyms.
 */
class AlertDialogFragment : AppDialogFragment() {

    interface DialogClickListener {
        fun onDialogResult(dialog: AlertDialogFragment, which: Int)
    }

    interface ResultListener : DialogClickListener

    interface OnButtonClickListener : DialogClickListener

    private var input: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = requireArguments().getBoolean(KEY_CANCELABLE, true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val context = requireContext()
        val builder = AlertDialog.Builder(context)
        args.getCharSequence(KEY_TITLE)?.let { builder.setTitle(it) }
        val progress = args.getBoolean(KEY_PROGRESS)
        if (!progress) {
            args.getCharSequence(KEY_MESSAGE)?.let { builder.setMessage(it) }
        }
        args.getString(KEY_POSITIVE)?.let { builder.setPositiveButton(it) { _, which -> answer(which) } }
        val negative = args.getString(KEY_NEGATIVE)
            ?: if (args.getBoolean(KEY_CLOSE_BUTTON)) getString(R.string.close) else null
        negative?.let { builder.setNegativeButton(it) { _, which -> answer(which) } }
        args.getString(KEY_NEUTRAL)?.let { builder.setNeutralButton(it) { _, which -> answer(which) } }

        val labels = args.getStringArrayList(KEY_ITEMS)?.toTypedArray<CharSequence>()
        if (labels != null) {
            if (args.getBoolean(KEY_MULTI_CHOICE)) {
                builder.setMultiChoiceItems(labels, null) { _, which, _ -> answer(which) }
            } else {
                builder.setItems(labels) { _, which -> answer(which) }
            }
        }

        val padding = DimensionUtils.dpToPx(context, 20f)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, 0)
        }
        if (progress) {
            content.orientation = LinearLayout.HORIZONTAL
            content.gravity = Gravity.CENTER_VERTICAL
            content.addView(ProgressBar(context))
            content.addView(TextView(context).apply {
                text = args.getCharSequence(KEY_MESSAGE)
                setPadding(padding, 0, 0, 0)
            })
        }
        if (args.getBoolean(KEY_INPUT)) {
            input = EditText(context).also { content.addView(it) }
        }
        if (args.getBoolean(KEY_CHECKBOX)) {
            content.addView(CheckBox(context).apply {
                text = args.getCharSequence(KEY_CHECKBOX_TEXT)
                isChecked = args.getBoolean(KEY_CHECKED)
                setOnCheckedChangeListener { _, checked -> args.putBoolean(KEY_CHECKED, checked) }
            })
        }
        if (content.childCount > 0) {
            builder.setView(content)
        }

        return builder.create().apply {
            setCanceledOnTouchOutside(args.getBoolean(KEY_CANCEL_OUTSIDE, isCancelable))
        }
    }

    private fun answer(which: Int) {
        BaseFragment.findListener(this, DialogClickListener::class.java)?.onDialogResult(this, which)
        if (which >= 0 && requireArguments().getBoolean(KEY_MULTI_CHOICE) && requireArguments().getBoolean(KEY_DISMISSIBLE)) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * The strings attached with the builder, in order; null when none were.
     */
    fun getItems(): Array<String>? = arguments?.getStringArrayList(KEY_VALUES)?.toTypedArray()

    fun getItemValues(): List<String>? = arguments?.getStringArrayList(KEY_VALUES)

    fun getExtras(): Bundle? = arguments?.getBundle(KEY_EXTRAS)

    fun isChecked(): Boolean = arguments?.getBoolean(KEY_CHECKED) ?: false

    /**
     * The text entered in the input field, when the dialog has one.
     */
    fun getInputText(): String? = input?.text?.toString()

    /**
     * Collects the dialog's contents.
     */
    class MessageDialogBuilder {

        private val args = Bundle()
        private val values = ArrayList<String>()

        fun title(title: CharSequence?) = apply { args.putCharSequence(KEY_TITLE, title) }

        fun message(message: CharSequence?) = apply { args.putCharSequence(KEY_MESSAGE, message) }

        /**
         * The message always scrolls when it is longer than the dialog.
         */
        fun setScrollableMessage(scrollable: Boolean) = this

        fun positiveButton(text: String?) = apply { args.putString(KEY_POSITIVE, text) }

        fun negativeButton(text: String?) = apply { args.putString(KEY_NEGATIVE, text) }

        fun neutralButton(text: String?) = apply { args.putString(KEY_NEUTRAL, text) }

        /**
         * A "close" button, unless a negative button is set.
         */
        fun showCloseButton(show: Boolean) = apply { args.putBoolean(KEY_CLOSE_BUTTON, show) }

        fun cancelable(cancelable: Boolean) = apply { args.putBoolean(KEY_CANCELABLE, cancelable) }

        fun cancelOnTouchOutside(cancel: Boolean) = apply { args.putBoolean(KEY_CANCEL_OUTSIDE, cancel) }

        fun showCheckbox(show: Boolean) = apply { args.putBoolean(KEY_CHECKBOX, show) }

        fun checkboxText(text: CharSequence?) = apply { args.putCharSequence(KEY_CHECKBOX_TEXT, text) }

        fun setCheckboxChecked(checked: Boolean) = apply { args.putBoolean(KEY_CHECKED, checked) }

        /**
         * A list to choose from; the answer is the index of the chosen item.
         */
        fun items(items: List<String>) = apply { args.putStringArrayList(KEY_ITEMS, ArrayList(items)) }

        /**
         * Items with check boxes; each tap answers with its index.
         */
        fun multiChoice(multiChoice: Boolean) = apply { args.putBoolean(KEY_MULTI_CHOICE, multiChoice) }

        /**
         * Dismisses a multiple choice list after a tap as well.
         */
        fun setDismissible(dismissible: Boolean) = apply { args.putBoolean(KEY_DISMISSIBLE, dismissible) }

        fun progress(progress: Boolean) = apply { args.putBoolean(KEY_PROGRESS, progress) }

        fun setInputEnabled(enabled: Boolean) = apply { args.putBoolean(KEY_INPUT, enabled) }

        /**
         * Attaches strings that the listener reads back from the dialog.
         */
        fun setPayload(payload: List<String>?) = apply { payload?.let { values.addAll(it) } }

        /**
         * Attaches a bundle; its string values are read back like the payload.
         */
        fun extras(extras: Bundle) = apply {
            args.putBundle(KEY_EXTRAS, extras)
            extras.keySet().mapNotNullTo(values) { extras.get(it) as? String }
        }

        fun build(): AlertDialogFragment = AlertDialogFragment().also {
            it.arguments = Bundle(args).apply { putStringArrayList(KEY_VALUES, ArrayList(values)) }
        }
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_POSITIVE = "positive"
        private const val KEY_NEGATIVE = "negative"
        private const val KEY_NEUTRAL = "neutral"
        private const val KEY_CLOSE_BUTTON = "close_button"
        private const val KEY_CANCELABLE = "cancelable"
        private const val KEY_CANCEL_OUTSIDE = "cancel_on_touch_outside"
        private const val KEY_CHECKBOX = "checkbox"
        private const val KEY_CHECKBOX_TEXT = "checkbox_text"
        private const val KEY_CHECKED = "checked"
        private const val KEY_ITEMS = "items"
        private const val KEY_MULTI_CHOICE = "multi_choice"
        private const val KEY_DISMISSIBLE = "dismissible"
        private const val KEY_PROGRESS = "progress"
        private const val KEY_INPUT = "input"
        private const val KEY_VALUES = "values"
        private const val KEY_EXTRAS = "extras"

        @JvmStatic
        fun builder(): MessageDialogBuilder = MessageDialogBuilder()
    }
}
