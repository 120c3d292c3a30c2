package com.zendelix.sdk.logging

/**
 * Hands every line that it lets through on to each of its loggers, which decide for themselves
 * whether to write it. Without loggers it writes nothing.
 */
class StackedLogger(private val loggers: List<Logger> = emptyList()) : Logger() {

    override fun write(priority: Int, tag: String, message: String, throwable: Throwable?) {
        loggers.forEach { it.log(priority, tag, message, throwable) }
    }
}
