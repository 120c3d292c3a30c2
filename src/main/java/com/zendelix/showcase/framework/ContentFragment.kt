package com.zendelix.showcase.framework

/**
 * A screen that the main menu puts into the activity's content container, such as the map.
 * Whether it keeps its own back stack while another menu item is shown is ModuleFragment's
 * isKeepAlive.
 */
open class ContentFragment : ModuleFragment()
