/*
 * Holds a postal address read from JSON. Jackson builds it through the annotated constructor,
 * matching each argument by property name, and the getters write it back under the same three
 * keys; unknown keys are skipped.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A postal address: street with number, zip code and town.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address {

    private final String mStreetAddress;
    private final String mZipcode;
    private final String mTown;

    /**
     * Takes each part as given; a part is null when its key is missing from the JSON.
     */
    public Address(@JsonProperty("streetAddress") String streetAddress, @JsonProperty("zipcode") String zipcode,
                   @JsonProperty("town") String town) {
        this.mStreetAddress = streetAddress;
        this.mZipcode = zipcode;
        this.mTown = town;
    }

    @JsonProperty("streetAddress")
    public String getStreetAddress() {
        return mStreetAddress;
    }

    @JsonProperty("zipcode")
    public String getZipcode() {
        return mZipcode;
    }

    @JsonProperty("town")
    public String getTown() {
        return mTown;
    }
}
