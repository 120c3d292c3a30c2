/*
 * Writes the snippet as JSON through the shared mapper and rebuilds it in CREATOR with the same
 * mapper, so the object read back is a new one.
 */
package com.zendelix.sdk.utils.parcelable.ooi

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * Carries a snippet in a bundle or an intent, written as its JSON.
 */
class OoiSnippetWrapper(private val snippet: OoiSnippet?) : Parcelable {

    fun value(): OoiSnippet? = snippet

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null snippet is written as a null string, which createFromParcel turns back into a
        // wrapper holding null.
        parcel.writeString(snippet?.let { ObjectMappers.sharedMapper.writeValueAsString(it) })
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OoiSnippetWrapper> {
        override fun createFromParcel(parcel: Parcel): OoiSnippetWrapper =
            OoiSnippetWrapper(parcel.readString()?.let { ObjectMappers.sharedMapper.readValue(it, OoiSnippet::class.java) })

        override fun newArray(size: Int): Array<OoiSnippetWrapper?> = arrayOfNulls(size)
    }
}
