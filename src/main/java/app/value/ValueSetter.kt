package app.value

/**
 * Not declared as a fun interface, so Kotlin implementations need an object expression rather than
 * a lambda.
 */
interface ValueSetter<T> {

    fun setValue(value: T)

}
