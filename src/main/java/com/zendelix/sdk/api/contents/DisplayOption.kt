package com.zendelix.sdk.api.contents

/**
 * How much of each content item an answer holds.
 */
enum class DisplayOption(val rawValue: String) {
    SNIPPET("snippet"),
    FULL("full")
}
