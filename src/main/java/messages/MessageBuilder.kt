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

    fun append(argument: Any?): MessageBuilder = withArgument(argument)

    fun build(): String {
        val resources = context.resources
        return if (quantity != null) {
            val args = if (arguments.isEmpty()) arrayOf<Any?>(quantity) else arguments.toTypedArray()
            resources.getQuantityString(resId, quantity, *args)
        } else {
            resources.getString(resId, *arguments.toTypedArray())
        }
    }

    companion object {

        @JvmStatic
        fun create(context: Context, @StringRes resId: Int): MessageBuilder = MessageBuilder(context, resId, null)

        @JvmStatic
        fun fromResource(context: Context, @StringRes resId: Int): MessageBuilder = create(context, resId)

        @JvmStatic
        fun plural(context: Context, @PluralsRes resId: Int, quantity: Int): MessageBuilder = MessageBuilder(context, resId, quantity)
    }
}
