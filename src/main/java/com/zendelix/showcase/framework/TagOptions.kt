package com.zendelix.showcase.framework

import android.widget.CheckBox
import android.widget.LinearLayout
import com.zendelix.sdk.objects.ooi.Tag

/**
 * Property tags offered as check boxes in [container]; each tick or untick goes to the [Listener].
 */
class TagOptions(private val container: LinearLayout, private val listener: Listener) {

    /**
     * A property that can be given: the tag's name and its title.
     */
    interface Option {
        fun tagName(): String?

        fun tagTitle(): String?
    }

    interface Listener {
        fun onPropertyToggled(item: Option?, selected: Boolean)
    }

    /**
     * Shows a check box for each of [tags], ticked when its name is among [selectedNames].
     */
    fun show(tags: List<Tag>, selectedNames: Set<String?>) {
        container.removeAllViews()
        tags.forEach { tag ->
            val option = object : Option {
                override fun tagName(): String? = tag.name ?: tag.id

                override fun tagTitle(): String? = tag.title
            }
            container.addView(CheckBox(container.context).apply {
                text = tag.title
                isChecked = option.tagName() in selectedNames
                setOnClickListener { listener.onPropertyToggled(option, isChecked) }
            })
        }
    }
}
