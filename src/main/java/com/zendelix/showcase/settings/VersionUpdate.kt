package com.zendelix.showcase.settings

/**
 * Represents an update. The [previousVersionCode] is the version of the installed
 * app prior to the update, [newVersionCode] the version after the update.
 */
data class VersionUpdate(val previousVersionCode: Int, val newVersionCode: Int) : VersionState()
