package com.zendelix.showcase.settings

import android.content.Context
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

/**
 * A preference shown as a button: its layout's title view is the button, and a tap on it goes to
 * the listener set with [setButtonClickListener].
 */
class ButtonPreference(context: Context) : Preference(context) {

    private var buttonClickListener: ((View) -> Unit)? = null

    fun setButtonClickListener(listener: (View) -> Unit) {
        buttonClickListener = listener
        notifyChanged()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.findViewById(android.R.id.title)?.setOnClickListener { view -> buttonClickListener?.invoke(view) }
    }
}
