package util

/**
 * Base for a companion that hands out one shared instance, made from its argument on first use.
 */
open class ResourceFactory<T, A>(private val creator: (A) -> T) {

    @Volatile
    private var instance: T? = null

    fun getInstance(argument: A): T =
        instance ?: synchronized(this) {
            instance ?: creator(argument).also { instance = it }
        }
}
