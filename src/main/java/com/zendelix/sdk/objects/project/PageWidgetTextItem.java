/*
 * Holds a text widget with just the common title, HTML text and collapsible flag. Jackson creates
 * it through the annotated constructor once the base class picks this kind for "text", and apply
 * hands it to the text overload of an action.
 */
package com.zendelix.sdk.objects.project;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A widget of text.
 */
@JsonIgnoreProperties(value = "type", allowGetters = true, ignoreUnknown = true)
public class PageWidgetTextItem extends PageWidgetItem {


    @JsonCreator
    public PageWidgetTextItem(
            @JsonProperty("title") @Nullable String title,
            @JsonProperty("htmlText") @Nullable String htmlText,
            @JsonProperty("collapsible") boolean collapsible) {
        super(Type.TEXT, title, htmlText, collapsible);
    }

    @Override
    public void apply(PageWidgetItemAction action) {
        action.handle(this);
    }
}
