package ac

import android.content.Context
import androidx.annotation.StringRes

/**
 * Fills the placeholders of a string resource: [first] is `%1$s`, [second] is `%2$s`.
 */
class MessageBuilder private constructor(private val context: Context, @StringRes private val resId: Int) {

    private var first: Any? = null
    private var second: Any? = null

    fun first(value: Any?): MessageBuilder = apply { first = value }

    fun second(value: Any?): MessageBuilder = apply { second = value }

    fun build(): String = context.getString(resId, first ?: "", second ?: "")

    companion object {
        @JvmStatic
        fun create(context: Context, @StringRes resId: Int): MessageBuilder = MessageBuilder(context, resId)
    }
}
