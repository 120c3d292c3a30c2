package com.zendelix.showcase.framework

/**
 * The lists name a divider's layout LayoutSettings.
 */
typealias LayoutSettings = DividerOptions
