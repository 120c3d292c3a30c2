/*
 * Wraps one id so that JSON such as an image reference with an id key reads into an object; other
 * keys in that JSON are ignored.
 */
package com.zendelix.sdk.objects;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A reference to an object by its id alone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdObject implements Identifiable {

    private final String mId;

    /**
     * A missing id key leaves the id null.
     */
    @JsonCreator
    public IdObject(@JsonProperty("id") String id) {
        this.mId = id;
    }

    @Override
    @JsonProperty("id")
    public String getId() {
        return mId;
    }
}
