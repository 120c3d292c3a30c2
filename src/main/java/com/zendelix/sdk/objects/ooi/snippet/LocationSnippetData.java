/*
 * Carries a chosen place as snippet data of type LOCATION: a list of coordinate entries, an
 * optional postal address and a flag for the user's own position. Jackson builds both it and the
 * nested Address through their annotated constructors, with no builder. Only the coordinate list
 * is normalized on the way out: its getter turns a missing list into an empty one, while the
 * address stays nullable.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.ooi.CoordinatesItem;

import java.util.Collections;
import java.util.List;

/**
 * A place picked on the map (or the user's own position): its coordinates in the formats the
 * server gives and, when known, its postal address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationSnippetData extends OtherSnippetData {

    /**
     * A postal address; every part may be missing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Address {
        private final String mStreet;
        private final String mZipCode;
        private final String mTown;
        private final String mCountry;

        /**
         * Any of the four keys may be absent, which gives null for that part; nothing checks that
         * at least one part is set.
         */
        @JsonCreator
        public Address(@JsonProperty("street") @Nullable String street,
                       @JsonProperty("zipCode") @Nullable String zipCode,
                       @JsonProperty("town") @Nullable String town,
                       @JsonProperty("country") @Nullable String country) {
            this.mStreet = street;
            this.mZipCode = zipCode;
            this.mTown = town;
            this.mCountry = country;
        }

        @Nullable
        @JsonProperty("street")
        public String getStreet() {
            return mStreet;
        }

        @Nullable
        @JsonProperty("zipCode")
        public String getZipCode() {
            return mZipCode;
        }

        @Nullable
        @JsonProperty("town")
        public String getTown() {
            return mTown;
        }

        @Nullable
        @JsonProperty("country")
        public String getCountry() {
            return mCountry;
        }
    }

    /**
     * Kept as received and possibly null; only getCoordinateItems() replaces null with an empty
     * list.
     */
    @Nullable
    private final List<CoordinatesItem> mCoordinateItems;
    @Nullable
    private final Address mAddress;
    /**
     * Primitive, so a missing ownPosition key reads as false.
     */
    private final boolean mOwnPosition;

    @JsonCreator
    public LocationSnippetData(@JsonProperty("coordinateItems") @Nullable List<CoordinatesItem> coordinateItems,
                               @JsonProperty("address") @Nullable Address address,
                               @JsonProperty("ownPosition") boolean ownPosition) {
        super(Type.LOCATION);
        this.mCoordinateItems = coordinateItems;
        this.mAddress = address;
        this.mOwnPosition = ownPosition;
    }

    /**
     * The coordinates in the formats the server gives; empty when there are none.
     */
    @NonNull
    @JsonProperty("coordinateItems")
    public List<CoordinatesItem> getCoordinateItems() {
        // Returns the received list itself rather than a copy, or an empty immutable list; since
        // Jackson serializes through this getter, a null list is written as an empty array.
        return mCoordinateItems != null ? mCoordinateItems : Collections.emptyList();
    }

    @Nullable
    @JsonProperty("address")
    public Address getAddress() {
        return mAddress;
    }

    /**
     * Whether the place is where the user is.
     */
    @JsonProperty("ownPosition")
    public boolean isOwnPosition() {
        return mOwnPosition;
    }
}
