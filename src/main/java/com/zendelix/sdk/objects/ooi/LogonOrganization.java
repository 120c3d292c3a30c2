/*
 * Holds an organization the user can log on for, as read from JSON through the annotated
 * constructor and written back under the same keys; unknown keys are ignored.
 */
package com.zendelix.sdk.objects.ooi;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An organization a user can work for (content management mode): its id, name and logo image.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LogonOrganization {

    private final String mId;
    @Nullable
    private final String mTitle;
    @Nullable
    private final String mLogoId;

    /**
     * Title and logo id are marked nullable and arrive as null when their keys are missing; the id
     * carries no such mark.
     */
    @JsonCreator
    public LogonOrganization(@JsonProperty("id") String id,
                             @JsonProperty("title") @Nullable String title,
                             @JsonProperty("logoId") @Nullable String logoId) {
        this.mId = id;
        this.mTitle = title;
        this.mLogoId = logoId;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @Nullable
    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @Nullable
    @JsonProperty("logoId")
    public String getLogoId() {
        return mLogoId;
    }
}
