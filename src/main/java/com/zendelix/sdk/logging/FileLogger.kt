package com.zendelix.sdk.logging

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Appends log lines to `<files dir>/logs/<name>.log`. With [keepOnStart] false the file is started
 * anew each time the logger is created.
 */
class FileLogger @JvmOverloads constructor(
    context: Context,
    name: String = "log",
    keepOnStart: Boolean = true
) : Logger() {

    val file: File = File(File(context.filesDir, "logs").apply { mkdirs() }, "$name.log")

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    init {
        if (!keepOnStart) {
            file.delete()
        }
    }

    @Synchronized
    override fun write(priority: Int, tag: String, message: String, throwable: Throwable?) {
        val line = "${dateFormat.format(Date())} ${"VVVDIWEA"[priority.coerceIn(0, 7)]}/$tag: $message\n"
        file.appendText(if (throwable == null) line else line + Log.getStackTraceString(throwable) + "\n")
    }
}
