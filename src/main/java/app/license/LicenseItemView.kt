/*
 * A list row that inflates the license list layout into itself when constructed and keeps the
 * radio button and title text view found there. Callers then set the check state and the title
 * text through its two setters.
 */
package app.license

import android.content.Context
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import binding.ViewBinding
import com.zendelix.zugspitzregion.R

internal class LicenseItemView(
    context: Context
) : LinearLayout(context) {

    private lateinit var radioButton: RadioButton
    private lateinit var itemTitleView: TextView

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        val viewBinder = ViewBinding.inflate(R.layout.view_license_list, context, this)

        radioButton = viewBinder.find(R.id.checkbox)
        itemTitleView = viewBinder.find(R.id.textview)
    }

    fun setRadioButton(isChecked: Boolean) {
        radioButton.isChecked = isChecked
    }

    fun setText(text: CharSequence?) {
        itemTitleView.text = text
    }
}
