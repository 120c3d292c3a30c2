/*
 * An immutable empty state made through Builder, turned into views by createView and passed
 * between screens as a Parcelable. writeToParcel and CREATOR must keep the same field order, or
 * restored states get mixed-up fields.
 */
package app.pagewidget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.menu.NavItemType

/**
 * What a list shows when it has no items: an image, a title, a message and, optionally, a button
 * that opens a navigation item. It travels in a list's arguments.
 */
class EmptyState private constructor(
    val imageResId: Int,
    val title: String?,
    val message: String?,
    val showButton: Boolean,
    val buttonText: String?,
    val buttonTarget: NavItemType?
) : Parcelable {

    /**
     * The view of this empty state; a tap on its button asks [onButtonClick] to open the target.
     */
    fun createView(context: Context, onButtonClick: ((NavItemType) -> Unit)?): View {
        // The parts stack vertically and centred, each added only when it has content, so a state
        // with nothing set gives an empty layout.
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        // 0 is the Builder's default and means no image.
        if (imageResId != 0) {
            layout.addView(ImageView(context).apply { setImageResource(imageResId) })
        }
        // Title first, then message, each as a centred TextView; null or empty texts are skipped.
        for (text in listOf(title, message)) {
            if (!text.isNullOrEmpty()) {
                layout.addView(TextView(context).apply {
                    gravity = Gravity.CENTER
                    this.text = text
                })
            }
        }
        // The local copy carries the null check into the click listener.
        val target = buttonTarget
        // All three must hold. showButton defaults to true, so a target plus text is enough; with
        // text "" no button shows. With a null onButtonClick the button shows, but taps do
        // nothing.
        if (showButton && target != null && !buttonText.isNullOrEmpty()) {
            layout.addView(Button(context).apply {
                text = buttonText
                setOnClickListener { onButtonClick?.invoke(target) }
            })
        }
        return layout
    }

    /**
     * Order: image id, title, message, showButton as 1 or 0, button text, target's enum name or
     * null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(imageResId)
        dest.writeString(title)
        dest.writeString(message)
        dest.writeInt(if (showButton) 1 else 0)
        dest.writeString(buttonText)
        // Restored with NavItemType.valueOf, which throws for a name that is not one of its
        // constants.
        dest.writeString(buttonTarget?.name)
    }

    override fun describeContents(): Int = 0

    /**
     * The constructor is internal, so code outside the module starts with builder().
     */
    class Builder internal constructor() {
        private var imageResId = 0
        private var title: String? = null
        private var message: String? = null
        private var showButton = true
        private var buttonText: String? = null
        private var buttonTarget: NavItemType? = null

        fun image(resId: Int) = apply { imageResId = resId }

        fun title(title: String?) = apply { this.title = title }

        fun message(message: String?) = apply { this.message = message }

        fun showButton(show: Boolean) = apply { showButton = show }
        fun setButtonText(text: String?) = apply { buttonText = text }
        fun setButtonTarget(target: NavItemType?) = apply { buttonTarget = target }

        /**
         * Nothing is checked; any combination of values builds.
         */
        fun build() = EmptyState(imageResId, title, message, showButton, buttonText, buttonTarget)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()

        @JvmField
        val CREATOR = object : Parcelable.Creator<EmptyState> {
            // Reads fields in writeToParcel's order; only an int of 1 gives showButton true, and a
            // null name gives a null target.
            override fun createFromParcel(source: Parcel) = EmptyState(
                source.readInt(),
                source.readString(),
                source.readString(),
                source.readInt() == 1,
                source.readString(),
                source.readString()?.let { NavItemType.valueOf(it) }
            )

            override fun newArray(size: Int) = arrayOfNulls<EmptyState>(size)
        }
    }
}
