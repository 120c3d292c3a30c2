/*
 * Reads each page widget as one of eight subclasses. Jackson looks at the existing "type"
 * property, creates the matching subclass, and falls back to the divider when the type is missing
 * or not listed. Each subclass passes its fixed Type to the protected constructor and ignores the
 * incoming "type", so getType always agrees with the class and writes that kind back out. apply
 * lets callers act on a widget without casting, because each subclass calls the handle overload
 * for its own class.
 */
package com.zendelix.sdk.objects.project;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * One widget of a project page (a text, an image, a list of content, ...), read by its "type" into
 * the class of its kind. {@link #apply} hands it to the matching method of an action.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = PageWidgetDividerItem.class)
@JsonSubTypes({
        // A new widget kind needs an entry here, a Type constant, a subclass and a handle method
        // in PageWidgetItemAction; without the entry its JSON would be read as a divider.
        @JsonSubTypes.Type(value = PageWidgetTextItem.class, name = "text"),
        @JsonSubTypes.Type(value = PageWidgetImageItem.class, name = "image"),
        @JsonSubTypes.Type(value = PageWidgetDatalistItem.class, name = "datalist"),
        @JsonSubTypes.Type(value = PageWidgetGalleryItem.class, name = "gallery"),
        @JsonSubTypes.Type(value = PageWidgetTeaserItem.class, name = "teaser"),
        @JsonSubTypes.Type(value = PageWidgetMapItem.class, name = "map"),
        @JsonSubTypes.Type(value = PageWidgetButtonItem.class, name = "button"),
        @JsonSubTypes.Type(value = PageWidgetDividerItem.class, name = "divider")
})
public abstract class PageWidgetItem {

    /**
     * The kinds of widgets.
     */
    public enum Type {
        TEXT("text"),
        IMAGE("image"),
        DATALIST("datalist"),
        GALLERY("gallery"),
        TEASER("teaser"),
        MAP("map"),
        BUTTON("button"),
        DIVIDER("divider");

        public final String mRawValue;

        Type(String rawValue) {
            this.mRawValue = rawValue;
        }

        @JsonValue
        public String getRawValue() {
            return mRawValue;
        }

        @Nullable
        @JsonCreator
        public static Type from(@Nullable String rawValue) {
            if (rawValue == null) return null;
            for (Type type : values()) {
                if (type.mRawValue.equalsIgnoreCase(rawValue)) {
                    return type;
                }
            }
            return null;
        }
    }

    private final Type mType;
    @Nullable
    private final String mTitle;
    @Nullable
    private final String mHtmlText;
    // False when the JSON leaves "collapsible" out, since the subclasses take it as a primitive.
    private final boolean mCollapsible;

    protected PageWidgetItem(Type type, @Nullable String title, @Nullable String htmlText, boolean collapsible) {
        this.mType = type;
        this.mTitle = title;
        this.mHtmlText = htmlText;
        this.mCollapsible = collapsible;
    }

    @JsonProperty("type")
    public Type getType() {
        return mType;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("htmlText")
    public String getHtmlText() {
        return mHtmlText;
    }

    @JsonProperty("collapsible")
    public boolean isCollapsible() {
        return mCollapsible;
    }

    /**
     * Calls the method of the action that takes this kind of widget.
     */
    public abstract void apply(PageWidgetItemAction action);
}
