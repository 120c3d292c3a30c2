/*
 * Holds an organization's contact details, read from JSON through the annotated constructor, with
 * the address nested as an Address object. The getters write the same keys back, so a homepage
 * read from either accepted key is written as homepage.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How to reach an organization: its address, phone numbers, email and homepage. Any part may be
 * null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact {

    private final Address mAddress;
    private final String mPhone;
    private final String mCellPhone;
    private final String mFax;
    private final String mEmail;
    private final String mHomepage;

    /**
     * The homepage argument accepts the key homepage or its alias website. Every argument is null
     * when its key is absent, and unknown keys are ignored.
     */
    public Contact(@JsonProperty("address") Address address, @JsonProperty("phone") String phone,
                   @JsonProperty("cellPhone") String cellPhone, @JsonProperty("fax") String fax,
                   @JsonProperty("email") String email,
                   @JsonProperty("homepage") @JsonAlias("website") String homepage) {
        this.mAddress = address;
        this.mPhone = phone;
        this.mCellPhone = cellPhone;
        this.mFax = fax;
        this.mEmail = email;
        this.mHomepage = homepage;
    }

    @JsonProperty("address")
    public Address getAddress() {
        return mAddress;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return mPhone;
    }

    @JsonProperty("cellPhone")
    public String getCellPhone() {
        return mCellPhone;
    }

    @JsonProperty("fax")
    public String getFax() {
        return mFax;
    }

    @JsonProperty("email")
    public String getEmail() {
        return mEmail;
    }

    /**
     * Written under homepage only, never under website.
     */
    @JsonProperty("homepage")
    public String getHomepage() {
        return mHomepage;
    }
}
