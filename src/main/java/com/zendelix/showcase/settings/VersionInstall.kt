package com.zendelix.showcase.settings

/**
 * Represents an installation. The [versionCode] is the version of this installation.
 */
data class VersionInstall(val versionCode: Int) : VersionState()
