/*
 * Writes each line that Logger lets through to logcat, adding any throwable's stack trace after a
 * newline.
 */
package com.zendelix.sdk.logging

import android.util.Log

/**
 * Logs to logcat.
 */
class LogcatLogger : Logger() {

    override fun write(priority: Int, tag: String, message: String, throwable: Throwable?) {
        Log.println(priority, tag, if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable))
    }
}
