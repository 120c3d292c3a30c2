package com.zendelix.sdk.api

import com.zendelix.sdk.api.contents.DisplayOption

object Constants {

    /**
     * How many content items one request asks for: snippets are small, whole items are not.
     */
    @JvmStatic
    fun ooiRequestBlockSize(displayOption: DisplayOption): Int = when (displayOption) {
        DisplayOption.SNIPPET -> 50
        DisplayOption.FULL -> 10
    }
}
