package com.zendelix.skyline.misc

/**
 * Stand-in for the data helper of the skyline engine (the camera peak finder), which is outside
 * code that can't be had. Without the engine no skyline data is ever downloaded, so there is
 * nothing to delete.
 */
class SkylineDataUtils private constructor() {

    fun deleteAllSkylineData() {
    }

    companion object {
        @JvmStatic
        fun newInstance(): SkylineDataUtils = SkylineDataUtils()
    }
}
