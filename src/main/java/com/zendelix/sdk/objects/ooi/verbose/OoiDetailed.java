/*
 * The detail view of a content item, extending OoiSnippet with a description, texts, images,
 * community info, map options, related items, a web site and a booking URL. Jackson picks a
 * subclass from the registered names using the JSON's existing type property, falls back to this
 * class, and builds each item through its Builder. build() passes that builder to a protected
 * constructor, which turns missing lists into empty read-only ones. apply() routes an item to the
 * handle overload for its class, and newBuilder() returns a builder for making changed copies.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.CommunityInfo;
import com.zendelix.sdk.objects.ooi.MapContentOption;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

import java.util.Collections;
import java.util.List;

/**
 * The whole of a content item, as its detail page shows it. The kinds of content are read by their
 * "type" into their own classes, and as a plain {@link OoiDetailed} where there is none.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = OoiDetailed.class)
@JsonSubTypes({
        // Each name is matched against the item's type value; a value not listed, or no type at
        // all, gives a plain OoiDetailed through defaultImpl. Because visible is true, the type
        // value stays in the JSON that the deserializer reads. For example,
        // {"type":"hut","beds":4} is read by Hut.Builder into a Hut with 4 beds.
        @JsonSubTypes.Type(value = AvalancheReport.class, name = "avalancheReport"),
        @JsonSubTypes.Type(value = AccessibilityReport.class, name = "accessibilityReport"),
        @JsonSubTypes.Type(value = CrossCountrySkiRun.class, name = "crossCountrySkiRun"),
        @JsonSubTypes.Type(value = CustomPage.class, name = "customPage"),
        @JsonSubTypes.Type(value = Event.class, name = "event"),
        @JsonSubTypes.Type(value = Guide.class, name = "guide"),
        @JsonSubTypes.Type(value = KnowledgePage.class, name = "knowledgePage"),
        @JsonSubTypes.Type(value = LandingPage.class, name = "landingPage"),
        @JsonSubTypes.Type(value = Literature.class, name = "literature"),
        @JsonSubTypes.Type(value = MountainLift.class, name = "mountainLift"),
        @JsonSubTypes.Type(value = Offer.class, name = "offer"),
        @JsonSubTypes.Type(value = SkiResort.class, name = "skiresort"),
        @JsonSubTypes.Type(value = SkiRun.class, name = "skiRun"),
        @JsonSubTypes.Type(value = SledgingTrack.class, name = "sledgingTrack"),
        @JsonSubTypes.Type(value = SnowShoeingTrack.class, name = "snowShoeingTrack"),
        @JsonSubTypes.Type(value = Story.class, name = "story"),
        @JsonSubTypes.Type(value = Webcam.class, name = "webcam"),
        @JsonSubTypes.Type(value = WinterHikingTrack.class, name = "winterHikingTrack"),
        @JsonSubTypes.Type(value = Basket.class, name = "basket"),
        @JsonSubTypes.Type(value = Challenge.class, name = "challenge"),
        @JsonSubTypes.Type(value = Comment.class, name = "comment"),
        @JsonSubTypes.Type(value = Condition.class, name = "condition"),
        @JsonSubTypes.Type(value = Document.class, name = "document"),
        @JsonSubTypes.Type(value = Facility.class, name = "facility"),
        @JsonSubTypes.Type(value = Gastronomy.class, name = "gastronomy"),
        @JsonSubTypes.Type(value = Hut.class, name = "hut"),
        @JsonSubTypes.Type(value = Image.class, name = "image"),
        @JsonSubTypes.Type(value = Lodging.class, name = "lodging"),
        @JsonSubTypes.Type(value = Organization.class, name = "organization"),
        @JsonSubTypes.Type(value = Poi.class, name = "poi"),
        @JsonSubTypes.Type(value = Region.class, name = "region"),
        @JsonSubTypes.Type(value = SocialGroup.class, name = "socialGroup"),
        @JsonSubTypes.Type(value = Task.class, name = "task"),
        @JsonSubTypes.Type(value = TeamActivity.class, name = "teamActivity"),
        @JsonSubTypes.Type(value = Tour.class, name = "tour"),
        @JsonSubTypes.Type(value = Track.class, name = "track"),
        @JsonSubTypes.Type(value = User.class, name = "user")
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = OoiDetailed.Builder.class)
public class OoiDetailed extends OoiSnippet {

    // Set once in the constructor from the builder; the list fields are never null, the others may
    // be.
    private final String mDescription;
    private final Texts mTexts;
    private final List<Image> mImages;
    private final CommunityInfo mCommunityInfo;
    private final List<MapContentOption> mMapContentOptions;
    private final List<RelatedOoi> mRelatedOois;
    private final String mWebsite;
    private final String mBookingUrl;

    // Takes a builder of any kind, which lets every subclass constructor pass its own builder up
    // through super(builder); the fields are read straight from the builder, so setters must all
    // run before build().
    protected OoiDetailed(OoiDetailedBuilder<?, ?> builder) {
        super(builder);
        // Description, texts, community info, web site and booking URL are kept as plain
        // references and may be null; no default replaces a missing one.
        this.mDescription = builder.mDescription;
        this.mTexts = builder.mTexts;
        // Collections.unmodifiableList wraps the builder's list without copying it, so the getter
        // gives a read-only view of that same list; a null list becomes an empty list, so
        // getImages, getMapContentOptions and getRelatedOois never return null.
        this.mImages = builder.mImages != null
                ? Collections.unmodifiableList(builder.mImages) : Collections.emptyList();
        this.mCommunityInfo = builder.mCommunityInfo;
        this.mMapContentOptions = builder.mMapContentOptions != null
                ? Collections.unmodifiableList(builder.mMapContentOptions) : Collections.emptyList();
        this.mRelatedOois = builder.mRelatedOois != null
                ? Collections.unmodifiableList(builder.mRelatedOois) : Collections.emptyList();
        this.mWebsite = builder.mWebsite;
        this.mBookingUrl = builder.mBookingUrl;
    }

    @JsonProperty("description")
    public String getDescription() {
        return mDescription;
    }

    // Not marked @Nullable: the screens test it for null where it matters and read it as it is after that.
    @JsonProperty("texts")
    public Texts getTexts() {
        return mTexts;
    }

    // The elements are Image, whose @JsonTypeInfo(use = NONE) turns off type handling, so image
    // objects in this list are read without needing a type value.
    @JsonProperty("images")
    public List<Image> getImages() {
        return mImages;
    }

    /**
     * The community's ratings and condition reports; null when the server sent none.
     */
    @JsonProperty("communityInfo")
    public CommunityInfo getCommunityInfo() {
        return mCommunityInfo;
    }

    /**
     * The kinds of content the map can show around this item, offered as filters on its page.
     */
    @JsonProperty("mapContentOptions")
    public List<MapContentOption> getMapContentOptions() {
        return mMapContentOptions;
    }

    /**
     * The items this one refers to (its stages, rest stops, recommendations, ...), each with its
     * relation to this one.
     */
    @JsonProperty("relatedOois")
    public List<RelatedOoi> getRelatedOois() {
        return mRelatedOois;
    }

    /**
     * The address of the item's own web site; null when it has none.
     */
    @JsonProperty("website")
    public String getWebsite() {
        return mWebsite;
    }

    /**
     * Where the item can be booked; null when it can't.
     */
    @JsonProperty("bookingUrl")
    public String getBookingUrl() {
        return mBookingUrl;
    }

    /**
     * Calls the overload of {@code action} for this item's kind; an item of no kind of its own calls none.
     */
    public void apply(OoiDetailedAction action) {
        // Tests the kinds in this fixed order and stops at the first match, so a kind that extends
        // another kind must come before it here. For example, a Hut calls action.handle((Hut)
        // this); a plain OoiDetailed, such as one read from an unlisted type, matches no branch,
        // and the action is never called.
        if (this instanceof AccessibilityReport) {
            action.handle((AccessibilityReport) this);
        } else if (this instanceof AvalancheReport) {
            action.handle((AvalancheReport) this);
        } else if (this instanceof Basket) {
            action.handle((Basket) this);
        } else if (this instanceof Challenge) {
            action.handle((Challenge) this);
        } else if (this instanceof Comment) {
            action.handle((Comment) this);
        } else if (this instanceof Condition) {
            action.handle((Condition) this);
        } else if (this instanceof CrossCountrySkiRun) {
            action.handle((CrossCountrySkiRun) this);
        } else if (this instanceof CustomPage) {
            action.handle((CustomPage) this);
        } else if (this instanceof Document) {
            action.handle((Document) this);
        } else if (this instanceof Event) {
            action.handle((Event) this);
        } else if (this instanceof Facility) {
            action.handle((Facility) this);
        } else if (this instanceof Gastronomy) {
            action.handle((Gastronomy) this);
        } else if (this instanceof Guide) {
            action.handle((Guide) this);
        } else if (this instanceof Hut) {
            action.handle((Hut) this);
        } else if (this instanceof Image) {
            action.handle((Image) this);
        } else if (this instanceof KnowledgePage) {
            action.handle((KnowledgePage) this);
        } else if (this instanceof LandingPage) {
            action.handle((LandingPage) this);
        } else if (this instanceof Literature) {
            action.handle((Literature) this);
        } else if (this instanceof Lodging) {
            action.handle((Lodging) this);
        } else if (this instanceof MountainLift) {
            action.handle((MountainLift) this);
        } else if (this instanceof Offer) {
            action.handle((Offer) this);
        } else if (this instanceof Organization) {
            action.handle((Organization) this);
        } else if (this instanceof Poi) {
            action.handle((Poi) this);
        } else if (this instanceof Region) {
            action.handle((Region) this);
        } else if (this instanceof SkiResort) {
            action.handle((SkiResort) this);
        } else if (this instanceof SkiRun) {
            action.handle((SkiRun) this);
        } else if (this instanceof SledgingTrack) {
            action.handle((SledgingTrack) this);
        } else if (this instanceof SnowShoeingTrack) {
            action.handle((SnowShoeingTrack) this);
        } else if (this instanceof SocialGroup) {
            action.handle((SocialGroup) this);
        } else if (this instanceof Story) {
            action.handle((Story) this);
        } else if (this instanceof Task) {
            action.handle((Task) this);
        } else if (this instanceof TeamActivity) {
            action.handle((TeamActivity) this);
        } else if (this instanceof Tour) {
            action.handle((Tour) this);
        } else if (this instanceof Track) {
            action.handle((Track) this);
        } else if (this instanceof User) {
            action.handle((User) this);
        } else if (this instanceof Webcam) {
            action.handle((Webcam) this);
        } else if (this instanceof WinterHikingTrack) {
            // There is no else branch, so a new kind that extends OoiDetailed directly needs both
            // a branch here and a handle overload in OoiDetailedAction; without them apply does
            // nothing for it.
            action.handle((WinterHikingTrack) this);
        }
    }

    /**
     * A builder holding this item's values; each kind answers its own builder.
     */
    public OoiDetailedBuilder<?, ?> newBuilder() {
        // For an item held as OoiDetailed but built as a Hut, the call reaches Hut.newBuilder, so
        // item.newBuilder().build() is again a Hut; this base version yields OoiDetailed.Builder.
        return new Builder(this);
    }

    /**
     * The builder of a content item of no kind of its own.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Builder, OoiDetailed> {

        public Builder() {
        }

        public Builder(OoiDetailed copy) {
            // Passes the item to the OoiDetailedBuilder copy constructor; this builder adds no
            // fields of its own.
            super(copy);
        }

        @Override
        protected Builder self() {
            // Returns this typed as OoiDetailed.Builder, the first type argument given to
            // OoiDetailedBuilder.
            return this;
        }

        @Override
        public OoiDetailed build() {
            // Always yields a plain OoiDetailed; values that belong only to a subclass have no
            // place in this builder.
            return new OoiDetailed(this);
        }
    }
}
