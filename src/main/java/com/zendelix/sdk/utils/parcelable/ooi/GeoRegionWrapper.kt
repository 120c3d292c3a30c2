/*
 * Writes the region as one JSON string with the shared mapper, and CREATOR reads that string back
 * with the same mapper into a new GeoRegion object.
 */
package com.zendelix.sdk.utils.parcelable.ooi

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.search.GeoRegion

/**
 * Carries a [GeoRegion] through a parcel (saved state), as its JSON.
 */
class GeoRegionWrapper(private val region: GeoRegion) : Parcelable {

    fun value(): GeoRegion = region

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ObjectMappers.sharedMapper.writeValueAsString(region))
    }

    companion object CREATOR : Parcelable.Creator<GeoRegionWrapper> {

        /**
         * The region can't be null here, so the string read is handed straight to the mapper.
         */
        override fun createFromParcel(source: Parcel): GeoRegionWrapper =
            GeoRegionWrapper(ObjectMappers.sharedMapper.readValue(source.readString(), GeoRegion::class.java))

        override fun newArray(size: Int): Array<GeoRegionWrapper?> = arrayOfNulls(size)
    }
}
