/*
 * Holds an enum state together with optional data and an optional message. Instances can be made
 * only through create, where data and message default to null.
 */
package app.viewmodel

class Resource<S: Enum<*>, T> private constructor(private val state: S, private val data: T?, val message: String?) {

    fun getData(): T? {
        return data
    }

    fun getState(): S {
        return state
    }

    companion object {

        fun <S: Enum<*>, T> create(state: S, data: T? = null, message: String? = null): Resource<S, T> {
            return Resource(
                state,
                data,
                message
            )
        }
    }
}
