/*
 * Writes the snippet as a JSON string with the shared mapper and reads it back through CREATOR
 * with the same mapper; a null snippet travels as a null string.
 */
package com.zendelix.sdk.utils.parcelable.ooi

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ooi.snippet.KnowledgePageSnippet

/**
 * Carries a [KnowledgePageSnippet], or none, through a parcel (arguments, saved state), as its JSON.
 */
class KnowledgePageSnippetWrapper(private val snippet: KnowledgePageSnippet?) : Parcelable {

    fun value(): KnowledgePageSnippet? = snippet

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(snippet?.let { ObjectMappers.sharedMapper.writeValueAsString(it) })
    }

    companion object CREATOR : Parcelable.Creator<KnowledgePageSnippetWrapper> {

        /**
         * Only a non-null string is mapped, so a wrapper written with no snippet comes back with
         * value() null instead of failing in the mapper.
         */
        override fun createFromParcel(source: Parcel): KnowledgePageSnippetWrapper =
            KnowledgePageSnippetWrapper(
                source.readString()?.let { ObjectMappers.sharedMapper.readValue(it, KnowledgePageSnippet::class.java) }
            )

        override fun newArray(size: Int): Array<KnowledgePageSnippetWrapper?> = arrayOfNulls(size)
    }
}
