package com.zendelix.showcase.settings

/**
 * Represents an unchanged version.
 */
object VersionUnchanged : VersionState()
