package app.util

import android.content.Context
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.zugspitzregion.R

/**
 * Checks against the project's region, the box given by `R.array.project_region__bounds` (west,
 * south, east, north in degrees).
 */
object LocationChecks {

    /**
     * Whether the point lies outside the project's region; false without a point.
     */
    @JvmStatic
    fun isOutsideProjectRegion(context: Context, point: ApiLocation?): Boolean {
        val region = projectRegion(context) ?: return false
        return point != null && !region.contains(point)
    }

    /**
     * Whether the box lies wholly outside the project's region; false without a box.
     */
    @JvmStatic
    fun isOutsideProject(context: Context, box: BoundingBox?): Boolean {
        val region = projectRegion(context) ?: return false
        return box != null && region.intersect(box) == null
    }

    /**
     * The project's region; null when the resource doesn't give four sides.
     */
    @JvmStatic
    fun projectRegion(context: Context): BoundingBox? {
        val sides = context.resources.getStringArray(R.array.project_region__bounds).map { it.toDouble() }
        if (sides.size != 4) return null
        return BoundingBox.builder().west(sides[0]).south(sides[1]).east(sides[2]).north(sides[3]).build()
    }
}
