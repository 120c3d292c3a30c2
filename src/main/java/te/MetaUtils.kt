package te

import com.zendelix.sdk.objects.ooi.Meta

/**
 * Builders of an item's meta for edits that change one part of it.
 */
object MetaUtils {

    /**
     * A builder holding a copy of [meta], or an empty one when there is none.
     */
    @JvmStatic
    fun builder(meta: Meta?): Meta.Builder = meta?.newBuilder() ?: Meta.builder()

    @JvmStatic
    fun builderFrom(meta: Meta?): Meta.Builder = builder(meta)
}
