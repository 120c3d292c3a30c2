package com.zendelix.sdk.objects.filter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The group of the filter panel that a filter widget belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterUIGroup {

    private final String mName;

    @JsonCreator
    public FilterUIGroup(@JsonProperty("name") String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }
}
