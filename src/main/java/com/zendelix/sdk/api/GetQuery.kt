package com.zendelix.sdk.api

import android.net.Uri

/**
 * A query sent as URL parameters. Its values are kept by name; a set is sent comma-separated.
 */
abstract class GetQuery protected constructor(builder: GetQueryBuilder<*, *>) {

    private val parameters: Map<String, Any> = LinkedHashMap(builder.parameters)

    abstract fun newBuilder(): GetQueryBuilder<*, *>

    /**
     * -1 when the value is not set.
     */
    protected fun getIntValue(name: String): Int = (parameters[name] as? Number)?.toInt() ?: -1

    protected fun getStringValue(name: String): String? = parameters[name]?.toString()

    protected fun getStringValuesSet(name: String): Set<String> =
        (parameters[name] as? Collection<*>)?.mapNotNull { it?.toString() }?.toSet() ?: emptySet()

    protected fun getBoolean(name: String): Boolean = parameters[name] == true

    fun appendAsParams(uriBuilder: Uri.Builder): Uri.Builder {
        parameters.forEach { (name, value) ->
            val text = if (value is Collection<*>) value.joinToString(",") else value.toString()
            uriBuilder.appendQueryParameter(name, text)
        }
        return uriBuilder
    }

    abstract class GetQueryBuilder<B : GetQueryBuilder<B, Q>, Q : GetQuery> {

        internal val parameters = LinkedHashMap<String, Any>()

        constructor()

        constructor(query: GetQuery) {
            parameters.putAll(query.parameters)
        }

        /**
         * Sets a parameter; null removes it.
         */
        fun set(name: String, value: Any?): B {
            if (value == null) parameters.remove(name) else parameters[name] = value
            return self()
        }

        abstract fun self(): B

        abstract fun build(): Q
    }
}
