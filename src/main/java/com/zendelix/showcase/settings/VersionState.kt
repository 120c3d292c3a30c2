package com.zendelix.showcase.settings

/**
 * Represents the version state of the app.
 */
sealed class VersionState
