package com.zendelix.showcase.share

/**
 * The app a shared picture is meant for, handed back with the share state so the screen opens it.
 */
enum class AppType {
    OTHER,
    INSTAGRAM,
    FACEBOOK,
    WHATSAPP
}
