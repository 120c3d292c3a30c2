package utils

import com.zendelix.sdk.objects.ooi.Texts

/**
 * Builders of an item's texts that start from its current texts, or from none.
 */
object TextsUtils {

    @JvmStatic
    fun toBuilder(texts: Texts?): Texts.Builder = texts?.newBuilder() ?: Texts.builder()

    @JvmStatic
    fun newBuilder(texts: Texts?): Texts.Builder = toBuilder(texts)

    @JvmStatic
    fun builderFrom(texts: Texts?): Texts.Builder = toBuilder(texts)
}
