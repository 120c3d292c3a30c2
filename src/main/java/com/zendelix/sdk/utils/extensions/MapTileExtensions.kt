package com.zendelix.sdk.utils.extensions

import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.map.MapTile

/**
 * Calculates the rloc of the [MapTile] for this [ApiLocation] at zoom level 22.
 */
public fun ApiLocation.getRloc(): Long = MapTile.from(this, 22).getRloc()

// Interleaves the bits of the tile's y and x coordinates, one pair per zoom level.
private fun MapTile.getRloc(): Long {
    // Long because zoom 22 needs 44 bits, which is more than an Int holds.
    var iMod: Long = 1
    var c = 0.toLong()
    var x: Int = x
    var y: Int = y
    var z: Int = zoom
    // Each level puts y's low bit at an even position and x's at the odd one after it. For
    // example, zoom 1, x=1, y=0 gives 2.
    while (z > 0) {
        if ((y and 1) != 0) {
            c = c or iMod
        }
        y = y shr 1
        iMod = iMod shl 1
        if ((x and 1) != 0) {
            c = c or iMod
        }
        x = x shr 1
        iMod = iMod shl 1
        z -= 1
    }

    return c
}
