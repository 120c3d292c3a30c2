package com.zendelix.sdk.objects.filter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One value a filter widget offers: the value sent with a query and its title.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterValue {

    private final String mValue;
    private final String mTitle;

    @JsonCreator
    public FilterValue(@JsonProperty("value") String value, @JsonProperty("title") String title) {
        this.mValue = value;
        this.mTitle = title;
    }

    public String getValue() {
        return mValue;
    }

    public String getTitle() {
        return mTitle;
    }
}
