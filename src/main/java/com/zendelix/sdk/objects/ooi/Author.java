package com.zendelix.sdk.objects.ooi;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.IdObject;

/**
 * A user or organization by id, with the name to show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Author extends IdObject {

    @Nullable
    private final String mName;

    @JsonCreator
    public Author(@JsonProperty("id") String id, @JsonProperty("name") @Nullable String name) {
        super(id);
        this.mName = name;
    }

    @Nullable
    @JsonProperty("name")
    public String getName() {
        return mName;
    }
}
