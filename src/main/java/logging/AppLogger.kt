package logging

import android.util.Log
import com.zendelix.sdk.OA
import com.zendelix.sdk.logging.LogcatLogger
import com.zendelix.sdk.logging.Logger

/**
 * The app's log: every line goes to the loggers of the SDK's shared configuration (logcat, the log
 * files, the support log; OAApplication.configureLoggers sets them up), which decide by themselves
 * whether and from which priority they write. Before a configuration is set, lines go to logcat.
 */
object AppLogger {

    private val fallback: Logger = LogcatLogger()

    @JvmStatic
    fun debug(tag: String, message: String) = write(Log.DEBUG, tag, message)

    @JvmStatic
    fun log(tag: String, message: String) = write(Log.INFO, tag, message)

    @JvmStatic
    fun warn(tag: String, message: String) = write(Log.WARN, tag, message)

    @JvmStatic
    fun logWarning(tag: String, message: String) = warn(tag, message)

    @JvmStatic
    fun error(tag: String, message: String) = write(Log.ERROR, tag, message)

    private fun write(priority: Int, tag: String, message: String) {
        (OA.getSharedConfiguration()?.logger ?: fallback).log(priority, tag, message, null)
    }
}
