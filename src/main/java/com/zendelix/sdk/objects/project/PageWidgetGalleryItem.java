/*
 * Holds a widget of images that refers to them by id and has a display style. Jackson creates it
 * through the annotated constructor after the base class picks this kind for "gallery". The
 * constructor fixes the kind, turns a missing id list into an empty one and keeps the style read
 * by Appearance.from; apply passes the widget to the gallery overload of an action.
 */
package com.zendelix.sdk.objects.project;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.zendelix.sdk.objects.IdObject;

import java.util.Collections;
import java.util.List;

/**
 * A widget of images, shown in one of several ways.
 */
@JsonIgnoreProperties(value = "type", allowGetters = true, ignoreUnknown = true)
public class PageWidgetGalleryItem extends PageWidgetItem {

    /**
     * How the widget shows its content.
     */
    public enum Appearance {
        DEFAULT("default"),
        GALLERY_SINGLE_SLIDER("gallerySingleSlider"),
        GALLERY_TEASER_LARGE("galleryTeaserLarge"),
        GALLERY_SLIDER_MEDIUM("gallerySliderMedium"),
        GALLERY_SQUARE_GRID("gallerySquareGrid");

        public final String mRawValue;

        Appearance(String rawValue) {
            this.mRawValue = rawValue;
        }

        @JsonValue
        public String getRawValue() {
            return mRawValue;
        }

        @Nullable
        @JsonCreator
        public static Appearance from(@Nullable String rawValue) {
            if (rawValue == null) return null;
            for (Appearance value : values()) {
                if (value.mRawValue.equalsIgnoreCase(rawValue)) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * Never null: a read-only view of the given list, or an empty list when "dataIds" is absent or
     * null.
     */
    private final List<IdObject> mDataIds;
    @Nullable
    private final Appearance mAppearance;

    /**
     * An absent "collapsible" reaches the primitive parameter as false.
     */
    @JsonCreator
    public PageWidgetGalleryItem(
            @JsonProperty("title") @Nullable String title,
            @JsonProperty("htmlText") @Nullable String htmlText,
            @JsonProperty("collapsible") boolean collapsible,
            @JsonProperty("dataIds") @Nullable List<IdObject> dataIds,
            @JsonProperty("appearance") @Nullable Appearance appearance) {
        super(Type.GALLERY, title, htmlText, collapsible);
        this.mDataIds = dataIds != null ? Collections.unmodifiableList(dataIds) : Collections.emptyList();
        this.mAppearance = appearance;
    }

    @JsonProperty("dataIds")
    public List<IdObject> getDataIds() {
        return mDataIds;
    }

    @JsonProperty("appearance")
    public Appearance getAppearance() {
        return mAppearance;
    }

    @Override
    public void apply(PageWidgetItemAction action) {
        action.handle(this);
    }
}
