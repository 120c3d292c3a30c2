package com.zendelix.sdk.logging

import android.util.Log

/**
 * A log sink. Whether it logs, and from which priority on ([Log.VERBOSE] ... [Log.ERROR]), is asked
 * at every call, so the answers may follow settings that change later.
 */
abstract class Logger {

    private var logEnabled: () -> Boolean = { true }
    private var logPriority: () -> Int = { Log.VERBOSE }

    fun setLogEnabled(logEnabled: () -> Boolean) {
        this.logEnabled = logEnabled
    }

    fun setLogPriority(logPriority: () -> Int) {
        this.logPriority = logPriority
    }

    fun d(tag: String, message: String) = log(Log.DEBUG, tag, message, null)

    fun i(tag: String, message: String) = log(Log.INFO, tag, message, null)

    fun w(tag: String, message: String) = log(Log.WARN, tag, message, null)

    @JvmOverloads
    fun e(tag: String, message: String, throwable: Throwable? = null) = log(Log.ERROR, tag, message, throwable)

    open fun log(priority: Int, tag: String, message: String, throwable: Throwable?) {
        if (logEnabled() && priority >= logPriority()) {
            write(priority, tag, message, throwable)
        }
    }

    protected abstract fun write(priority: Int, tag: String, message: String, throwable: Throwable?)
}
