/*
 * Collects the values that every detailed content item shares and hands them to a concrete kind's
 * build(). Each setter stores its value and returns self(), which the concrete builders implement
 * as return this, so a chain of calls keeps the concrete builder's type. The overrides of the
 * OoiSnippet.Builder setters only add that typed return and the JSON key. Jackson fills a builder
 * by calling the setters named in @JsonProperty and then calls build(). The copy constructor
 * instead starts from an existing item, so a few values can be changed before a new one is built.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.Identifiable;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.CommunityInfo;
import com.zendelix.sdk.objects.ooi.MapContentOption;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Meta;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The builder of every kind of content item: [B] is the kind's own builder, so that each setter
 * answers it, and [T] the kind it builds. It holds what all kinds have (the snippet's values,
 * description, texts and images).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class OoiDetailedBuilder<B extends OoiDetailedBuilder<B, T>, T extends OoiDetailed> extends OoiSnippet.Builder {

    /**
     * Values waiting for build(). Each stays null until a setter or the copy constructor fills it.
     */
    String mDescription;
    Texts mTexts;
    List<Image> mImages;
    CommunityInfo mCommunityInfo;
    List<MapContentOption> mMapContentOptions;
    List<RelatedOoi> mRelatedOois;
    String mWebsite;
    String mBookingUrl;

    protected OoiDetailedBuilder() {
    }

    /**
     * Takes every shared value from an existing item. Only the image list is copied into a new
     * ArrayList. The other lists and objects keep the same references, and no setter here changes
     * them in place.
     */
    protected OoiDetailedBuilder(OoiDetailed copy) {
        super(copy);
        mDescription = copy.getDescription();
        mTexts = copy.getTexts();
        mImages = new ArrayList<>(copy.getImages());
        mCommunityInfo = copy.getCommunityInfo();
        mMapContentOptions = copy.getMapContentOptions();
        mRelatedOois = copy.getRelatedOois();
        mWebsite = copy.getWebsite();
        mBookingUrl = copy.getBookingUrl();
    }

    /**
     * Returns the concrete builder itself. Every setter ends with it, so title(...) still returns,
     * for example, Poi.Builder, and openingHours(...) can follow in the same chain.
     */
    protected abstract B self();

    /**
     * Each concrete builder creates its own kind from this builder's values. Jackson calls it
     * after all JSON values are set.
     */
    @Override
    public abstract T build();

    /**
     * Each override of a snippet setter lets OoiSnippet.Builder store the value and only narrows
     * the return type to B and names the JSON key.
     */
    @Override
    @JsonProperty("id")
    public B id(String id) {
        super.id(id);
        return self();
    }

    @Override
    @JsonProperty("type")
    public B type(OoiType type) {
        super.type(type);
        return self();
    }

    @Override
    @JsonProperty("title")
    public B title(String title) {
        super.title(title);
        return self();
    }

    @Override
    @JsonProperty("point")
    public B point(ApiLocation point) {
        super.point(point);
        return self();
    }

    @Override
    @JsonProperty("primaryImage")
    @JsonDeserialize(as = IdObject.class)
    public B primaryImage(@Nullable Identifiable primaryImage) {
        super.primaryImage(primaryImage);
        return self();
    }

    @Override
    @JsonProperty("meta")
    public B meta(Meta meta) {
        super.meta(meta);
        return self();
    }

    @Override
    @JsonProperty("category")
    public B category(Category category) {
        super.category(category);
        return self();
    }

    @Override
    @JsonProperty("bbox")
    public B bbox(BoundingBox bbox) {
        super.bbox(bbox);
        return self();
    }

    @Override
    @JsonProperty("labels")
    public B labels(Set<Label> labels) {
        super.labels(labels);
        return self();
    }

    @Override
    @JsonIgnore
    public B addLabel(Label label) {
        super.addLabel(label);
        return self();
    }

    @Override
    @JsonIgnore
    public B removeLabel(Label label) {
        super.removeLabel(label);
        return self();
    }

    @JsonProperty("description")
    public B description(String description) {
        mDescription = description;
        return self();
    }

    @JsonProperty("texts")
    public B texts(Texts texts) {
        mTexts = texts;
        return self();
    }

    @JsonProperty("mapContentOptions")
    public B mapContentOptions(List<MapContentOption> mapContentOptions) {
        mMapContentOptions = mapContentOptions;
        return self();
    }

    @JsonProperty("communityInfo")
    public B communityInfo(CommunityInfo communityInfo) {
        mCommunityInfo = communityInfo;
        return self();
    }

    /**
     * Stores a copy of the given list, so later changes to the caller's list do not reach the
     * builder. Null leaves the builder with no list.
     */
    @JsonProperty("images")
    public B images(List<Image> images) {
        mImages = images != null ? new ArrayList<>(images) : null;
        return self();
    }

    /**
     * Adds the image, or replaces the image of the same id (or the same instance); [atEnd] puts a
     * new image last, otherwise first.
     */
    @JsonIgnore
    public B addImage(Image image, boolean atEnd) {
        // Changes a fresh copy and then replaces mImages, so anyone holding the previous list does
        // not see the change. A null list starts out empty.
        List<Image> images = mImages != null ? new ArrayList<>(mImages) : new ArrayList<>();
        // indexOf compares with equals. For [A, B], adding B2 equal to B gives [A, B2]. Adding a
        // new C gives [A, B, C] when atEnd is true and [C, A, B] when it is false.
        int index = images.indexOf(image);
        if (index >= 0) {
            images.set(index, image);
        } else if (atEnd) {
            images.add(image);
        } else {
            images.add(0, image);
        }
        mImages = images;
        return self();
    }

    @JsonIgnore
    public B removeImage(Image image) {
        // With no list, nothing happens. Otherwise only the first element equal to image is
        // removed, again on a copy.
        if (mImages != null) {
            List<Image> images = new ArrayList<>(mImages);
            images.remove(image);
            mImages = images;
        }
        return self();
    }

    @JsonProperty("relatedOois")
    public B relatedOois(List<RelatedOoi> relatedOois) {
        mRelatedOois = relatedOois;
        return self();
    }

    @JsonProperty("website")
    public B website(String website) {
        mWebsite = website;
        return self();
    }

    @JsonProperty("bookingUrl")
    public B bookingUrl(String bookingUrl) {
        mBookingUrl = bookingUrl;
        return self();
    }
}
