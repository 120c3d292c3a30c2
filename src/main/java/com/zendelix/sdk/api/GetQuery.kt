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
    protected fun getIntValue(name: String): Int = parameters[name].let { value ->
        (value as? Number)?.toInt() ?: value?.toString()?.toIntOrNull() ?: -1
    }

    protected fun getStringValue(name: String): String? = parameters[name]?.toString()

    protected fun getStringValuesSet(name: String): Set<String> = when (val value = parameters[name]) {
        is Collection<*> -> value.mapNotNull { it?.toString() }.toSet()
        null -> emptySet()
        else -> value.toString().split(",").filter { it.isNotBlank() }.toSet()
    }

    protected fun getBoolean(name: String): Boolean = parameters[name]?.toString() == "true"

    /**
     * The parameters by name, in the order they were set.
     */
    fun getParameters(): Map<String, Any> = parameters

    /**
     * The parameters as a URL query (`name=value&...`, values encoded), in the order they were set.
     */
    fun asQueryString(): String = appendAsParams(Uri.Builder()).build().encodedQuery ?: ""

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

        fun remove(name: String): B {
            parameters.remove(name)
            return self()
        }

        /**
         * Sets the parameters of a URL query as made by [asQueryString]; a comma-separated value
         * is kept as one text. Null or an empty text sets nothing.
         */
        fun fillFrom(queryString: String?): B {
            if (!queryString.isNullOrEmpty()) {
                val uri = Uri.parse("query://?$queryString")
                uri.queryParameterNames.forEach { name -> uri.getQueryParameter(name)?.let { parameters[name] = it } }
            }
            return self()
        }

        abstract fun self(): B

        abstract fun build(): Q
    }
}
