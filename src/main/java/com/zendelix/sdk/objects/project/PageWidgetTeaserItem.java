/*
 * Holds a teaser widget: the common values plus an image id, a link and a content id, each null
 * when its property is absent. Jackson creates it through the annotated constructor after the base
 * class picks this kind for "teaser", and apply hands it to the teaser overload of an action.
 */
package com.zendelix.sdk.objects.project;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.IdObject;

/**
 * A widget that points to one content item or page.
 */
@JsonIgnoreProperties(value = "type", allowGetters = true, ignoreUnknown = true)
public class PageWidgetTeaserItem extends PageWidgetItem {

    @Nullable
    private final IdObject mImage;
    @Nullable
    private final String mUrl;
    @Nullable
    private final String mContentId;

    @JsonCreator
    public PageWidgetTeaserItem(
            @JsonProperty("title") @Nullable String title,
            @JsonProperty("htmlText") @Nullable String htmlText,
            @JsonProperty("collapsible") boolean collapsible,
            @JsonProperty("image") @Nullable IdObject image,
            @JsonProperty("url") @Nullable String url,
            @JsonProperty("contentId") @Nullable String contentId) {
        // The kind is fixed here, so the "type" sent with the widget is ignored on reading and
        // only written back by getType.
        super(Type.TEASER, title, htmlText, collapsible);
        this.mImage = image;
        this.mUrl = url;
        this.mContentId = contentId;
    }

    @JsonProperty("image")
    public IdObject getImage() {
        return mImage;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("contentId")
    public String getContentId() {
        return mContentId;
    }

    @Override
    public void apply(PageWidgetItemAction action) {
        action.handle(this);
    }
}
