package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a recorded track.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Track.Builder.class)
public class Track extends OoiDetailed {

    protected Track(Builder builder) {
        super(builder);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailed.Builder {

        @Override
        public Track build() {
            return new Track(this);
        }
    }
}
