package messages

import android.content.Context
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

/**
 * Builds a text from a string or plurals resource and the arguments for its placeholders. A
 * plural text without arguments gets its quantity as the argument ("3 tours").
 */
class MessageBuilder private constructor(
    private val context: Context,
    private val resId: Int,
    private val quantity: Int?
) {

    private val arguments = mutableListOf<Any?>()

    fun withArgument(argument: Any?): MessageBuilder = apply { arguments += argument }

    fun build(): String {
        val resources = context.resources
        return if (resId == 0) {
            arguments.joinToString("") { it?.toString() ?: "" }
        } else if (quantity != null) {
            val args = if (arguments.isEmpty()) arrayOf<Any?>(quantity) else arguments.toTypedArray()
            resources.getQuantityString(resId, quantity, *args)
        } else {
            resources.getString(resId, *arguments.toTypedArray())
        }
    }

    /**
     * The text of the string resource [resId] as the next argument.
     */
    fun withResArg(@StringRes resId: Int): MessageBuilder = withArgument(context.getString(resId))

    /**
     * The quantity text of [resId] for [quantity] ("30 entries") as the next argument.
     */
    fun pluralArg(@PluralsRes resId: Int, quantity: Int): MessageBuilder =
        withArgument(context.resources.getQuantityString(resId, quantity, quantity))

    /**
     * The argument for `%1$s`.
     */
    fun first(value: Any?): MessageBuilder = atPosition(0, value)

    /**
     * The argument for `%2$s`.
     */
    fun second(value: Any?): MessageBuilder = atPosition(1, value)

    private fun atPosition(index: Int, value: Any?): MessageBuilder = apply {
        while (arguments.size <= index) arguments += ""
        arguments[index] = value
    }

    companion object {

        @JvmStatic
        fun create(context: Context, @StringRes resId: Int): MessageBuilder = MessageBuilder(context, resId, null)

        @JvmStatic
        fun plural(context: Context, @PluralsRes resId: Int, quantity: Int): MessageBuilder = MessageBuilder(context, resId, quantity)

        /**
         * A builder without a resource: the text is its arguments (see [withArgument]) joined.
         */
        @JvmStatic
        fun create(context: Context): MessageBuilder = MessageBuilder(context, 0, null)
    }
}
