/*
 * Holds the account settings the server returns: a list of private zones, an optional translation
 * preference and optional buddy beacon settings. Jackson fills a Builder through its key-named
 * methods and calls build(), and the annotated getters write the same keys back. newBuilder()
 * copies the settings so that one part, such as the zone list, can be replaced and a new object
 * built.
 */
package com.zendelix.sdk.objects.ooi;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * The signed-in user's account settings: the privacy zones, areas around a point in which the
 * user's recorded positions are not shown to others, and the buddy beacon settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = AccountSettings.Builder.class)
public class AccountSettings {

    private final List<PrivateZone> mPrivateZones;
    @Nullable
    private final TranslationPreference mTranslationPreference;
    @Nullable
    private final BuddyBeacon mBuddyBeacon;

    private AccountSettings(Builder builder) {
        // A missing or null "privateZones" key gives an empty list instead of null.
        this.mPrivateZones = builder.mPrivateZones != null ? CollectionUtils.safeCopy(builder.mPrivateZones) : Collections.emptyList();
        this.mTranslationPreference = builder.mTranslationPreference;
        // Left null when absent; no default settings object is made.
        this.mBuddyBeacon = builder.mBuddyBeacon;
    }

    /**
     * Null when the account has no buddy beacon settings.
     */
    @Nullable
    @JsonProperty("buddyBeacon")
    public BuddyBeacon getBuddyBeacon() {
        return mBuddyBeacon;
    }

    /**
     * Whether content without a translation is hidden; null when the user did not choose.
     */
    @Nullable
    @JsonProperty("translationPreference")
    public TranslationPreference getTranslationPreference() {
        return mTranslationPreference;
    }

    @JsonProperty("privateZones")
    public List<PrivateZone> getPrivateZones() {
        return mPrivateZones;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * A circle around a point, with its radius in metres.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PrivateZone {

        private final ApiLocation mPoint;
        /**
         * In metres; under Jackson's default settings, a zone without "radius" reads as 0.
         */
        private final int mRadius;

        @JsonCreator
        public PrivateZone(@JsonProperty("point") ApiLocation point, @JsonProperty("radius") int radius) {
            this.mPoint = point;
            this.mRadius = radius;
        }

        @Nullable
        @JsonProperty("point")
        public ApiLocation getPoint() {
            return mPoint;
        }

        @JsonProperty("radius")
        public int getRadius() {
            return mRadius;
        }
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private List<PrivateZone> mPrivateZones;
        /**
         * Left null by the Builder() constructor; only translationPreference(...) or a copy sets
         * it.
         */
        private TranslationPreference mTranslationPreference;
        private BuddyBeacon mBuddyBeacon;

        public Builder() {
        }

        /**
         * Copies all three parts from existing settings; the zone list is the one
         * getPrivateZones() returns.
         */
        public Builder(AccountSettings copy) {
            mPrivateZones = copy.getPrivateZones();
            mTranslationPreference = copy.getTranslationPreference();
            mBuddyBeacon = copy.getBuddyBeacon();
        }

        @JsonProperty("buddyBeacon")
        public Builder buddyBeacon(BuddyBeacon buddyBeacon) {
            mBuddyBeacon = buddyBeacon;
            return this;
        }

        @JsonProperty("translationPreference")
        public Builder translationPreference(TranslationPreference translationPreference) {
            mTranslationPreference = translationPreference;
            return this;
        }

        /**
         * Passing null here makes build() fall back to an empty zone list.
         */
        @JsonProperty("privateZones")
        public Builder privateZones(List<PrivateZone> privateZones) {
            mPrivateZones = privateZones;
            return this;
        }

        /**
         * With nothing set, it gives settings with no zones and a null translation preference and
         * buddy beacon.
         */
        public AccountSettings build() {
            return new AccountSettings(this);
        }
    }
}
