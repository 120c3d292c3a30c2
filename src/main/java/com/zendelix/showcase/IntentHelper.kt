package com.zendelix.showcase

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.speech.tts.TextToSpeech
import androidx.core.content.FileProvider
import java.io.File

/**
 * Intents to other apps and the system's settings, each only when something can handle it.
 */
object IntentHelper {

    /**
     * Checks whether the voice data of the text-to-speech engine is installed.
     */
    @JvmStatic
    fun ttsCheckDataIntent(context: Context): Intent? =
        Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA).takeIf { canHandle(context, it) }

    @JvmStatic
    fun ttsInstallDataIntent(context: Context): Intent? =
        Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA).takeIf { canHandle(context, it) }

    @JvmStatic
    fun batterySettingsIntent(context: Context): Intent =
        Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS).takeIf { canHandle(context, it) }
            ?: Intent(Settings.ACTION_SETTINGS)

    /**
     * Shares [files] (in the paths of the app's file provider) with a chooser titled [title]; null
     * when there is nothing to share.
     */
    @JvmStatic
    fun shareFilesIntent(context: Context, files: List<File>, title: String): Intent? {
        if (files.isEmpty()) return null
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = "*/*"
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(files.map { FileProvider.getUriForFile(context, context.packageName + ".files", it) }))
            putExtra(Intent.EXTRA_SUBJECT, title)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return Intent.createChooser(intent, title)
    }

    private fun canHandle(context: Context, intent: Intent): Boolean =
        intent.resolveActivity(context.packageManager) != null
}
