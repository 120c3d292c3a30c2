package com.zendelix.showcase.settings

import android.content.Context

/**
 * Show-once flags of the app's hints and dialogs (tutorial, survey, memory warnings, knowledge
 * pages, offline-mode hints ...), each kept under its key in its own preference file.
 */
class PreferenceStore(context: Context) {

    private val preferences =
        context.applicationContext.getSharedPreferences("preference_store", Context.MODE_PRIVATE)

    private val shown = HashSet<String>()

    init {
        load()
    }

    /**
     * Reads the flags stored so far again.
     */
    fun load() {
        shown.clear()
        shown.addAll(preferences.all.filterValues { it == true }.keys)
    }

    /**
     * True while the dialog or hint under [key] was not marked shown.
     */
    fun shouldShow(key: String): Boolean {
        return key !in shown
    }

    fun markShown(key: String) {
        shown.add(key)
        preferences.edit().putBoolean(key, true).apply()
    }

    /**
     * The user asked not to see the hint under [key] again.
     */
    fun setDontShowAgain(key: String) = markShown(key)

    fun resetShown(key: String) {
        shown.remove(key)
        preferences.edit().remove(key).apply()
    }

    /**
     * The survey is offered once, while the app defines one (string resource `survey__url`).
     */
    fun shouldShowSurvey(context: Context): Boolean {
        val surveyUrlId = context.resources.getIdentifier("survey__url", "string", context.packageName)
        return surveyUrlId != 0 && shouldShow(SURVEY)
    }

    companion object {
        private const val SURVEY = "survey_dialog"
    }
}
