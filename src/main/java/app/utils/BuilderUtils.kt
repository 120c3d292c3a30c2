package app.utils

import com.zendelix.sdk.objects.ooi.Pole
import com.zendelix.sdk.objects.ooi.SignpostInfo
import com.zendelix.sdk.objects.ooi.Texts

/**
 * Builders that start from an existing value (a copy of it) or, when there is none, from scratch.
 */
object BuilderUtils {

    @JvmStatic
    fun textsBuilder(texts: Texts?): Texts.Builder = texts?.newBuilder() ?: Texts.builder()

    @JvmStatic
    fun signpostInfoBuilder(signpostInfo: SignpostInfo?): SignpostInfo.Builder = signpostInfo?.newBuilder() ?: SignpostInfo.builder()

    @JvmStatic
    fun poleBuilder(pole: Pole?): Pole.Builder = pole?.newBuilder() ?: Pole.builder()
}
