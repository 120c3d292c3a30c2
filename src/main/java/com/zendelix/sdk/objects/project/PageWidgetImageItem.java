/*
 * Holds a widget of one image, referred to by id, along with the common title and text. Jackson
 * creates it through the annotated constructor once the base class picks this kind for "image".
 */
package com.zendelix.sdk.objects.project;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.IdObject;

/**
 * A widget of one image with a text.
 */
@JsonIgnoreProperties(value = "type", allowGetters = true, ignoreUnknown = true)
public class PageWidgetImageItem extends PageWidgetItem {

    /**
     * Null when the JSON has no "image", so readers must check it before use.
     */
    @Nullable
    private final IdObject mImage;

    @JsonCreator
    public PageWidgetImageItem(
            @JsonProperty("title") @Nullable String title,
            @JsonProperty("htmlText") @Nullable String htmlText,
            @JsonProperty("collapsible") boolean collapsible,
            @JsonProperty("image") @Nullable IdObject image) {
        super(Type.IMAGE, title, htmlText, collapsible);
        this.mImage = image;
    }

    @JsonProperty("image")
    public IdObject getImage() {
        return mImage;
    }

    @Override
    public void apply(PageWidgetItemAction action) {
        // Picks the image overload of the action.
        action.handle(this);
    }
}
