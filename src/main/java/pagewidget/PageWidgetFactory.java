package pagewidget;

import android.content.Context;

import androidx.core.text.HtmlCompat;

import com.zendelix.navigation.R;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.utils.StringUtils;

import dialogs.AlertDialogFragment;

/**
 * Makes the widgets that show parts of an item in a dialog.
 */
public final class PageWidgetFactory {

    private PageWidgetFactory() {
    }

    /**
     * The item's description: its short text in bold above its long text. A knowledge page is
     * headed by its own title, any other item by "Description".
     */
    public static AlertDialogFragment createDescriptionWidget(Context context, OoiDetailed ooi, boolean isKnowledgePage) {
        StringBuilder html = new StringBuilder();
        Texts texts = ooi.getTexts();
        if (texts != null && StringUtils.hasText(texts.getShort())) {
            html.append("<p><b>").append(texts.getShort()).append("</b></p>");
        }
        if (texts != null && StringUtils.hasText(texts.getLong())) {
            html.append(texts.getLong());
        }
        return AlertDialogFragment.builder()
                .title(isKnowledgePage ? ooi.getTitle() : context.getString(R.string.description))
                .message(HtmlCompat.fromHtml(html.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT))
                .positiveButton(context.getString(R.string.ok))
                .build();
    }
}
