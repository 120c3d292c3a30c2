/*
 * Holds a button widget: the common widget values plus the button's label and link. Jackson
 * creates it through the annotated constructor once the base class has chosen this kind by its
 * "button" type.
 */
package com.zendelix.sdk.objects.project;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A widget of one button leading to a link.
 */
@JsonIgnoreProperties(value = "type", allowGetters = true, ignoreUnknown = true)
public class PageWidgetButtonItem extends PageWidgetItem {

    @Nullable
    private final String mButtonText;
    @Nullable
    private final String mUrl;

    @JsonCreator
    public PageWidgetButtonItem(
            @JsonProperty("title") @Nullable String title,
            @JsonProperty("htmlText") @Nullable String htmlText,
            @JsonProperty("collapsible") boolean collapsible,
            @JsonProperty("buttonText") @Nullable String buttonText,
            @JsonProperty("url") @Nullable String url) {
        // Fixes the kind to BUTTON, which is why an incoming "type" property is ignored on reading
        // while getType still writes it out.
        super(Type.BUTTON, title, htmlText, collapsible);
        this.mButtonText = buttonText;
        this.mUrl = url;
    }

    @JsonProperty("buttonText")
    public String getButtonText() {
        return mButtonText;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }

    @Override
    public void apply(PageWidgetItemAction action) {
        // Picks the handle overload for button widgets.
        action.handle(this);
    }
}
