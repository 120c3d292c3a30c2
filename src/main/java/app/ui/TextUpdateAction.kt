/*
 * Writes the edited text into the gastronomy item: texts are rebuilt from the item's current texts
 * with this string as the long text, and the same string is passed to teaserText on the builder
 * that texts returns.
 */
package app.ui

import android.text.Editable
import utils.TextsUtils
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy

internal class TextUpdateAction(private val editable: Editable)
    : (Gastronomy.Builder, Gastronomy) -> Unit {

    override operator fun invoke(builder: Gastronomy.Builder, currentData: Gastronomy) {
        builder.texts(
            TextsUtils.builderFrom(currentData.texts)
                .longText(editable.toString()).build()
        )
            .teaserText(editable.toString())
    }
}
