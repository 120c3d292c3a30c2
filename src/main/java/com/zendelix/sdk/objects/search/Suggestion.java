package com.zendelix.sdk.objects.search;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * One entry of a search's type-ahead answer: a title to show and the kind of thing it stands for.
 * Kinds with more data (a content item, a place, coordinates) extend this class under their type.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = Suggestion.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = OoiSuggestion.class, name = "OOI"),
        @JsonSubTypes.Type(value = LocationSuggestion.class, name = "LOCATION"),
        @JsonSubTypes.Type(value = CoordinateSuggestion.class, name = "COORDINATE")
})
public class Suggestion {

    /**
     * What a suggestion stands for
     */
    public enum Type {
        OOI, LOCATION, COORDINATE, SEARCH
    }

    @Nullable
    private final String mTitle;
    @Nullable
    private final Type mType;

    @JsonCreator
    public Suggestion(@JsonProperty("title") @Nullable String title, @JsonProperty("type") @Nullable Type type) {
        this.mTitle = title;
        this.mType = type;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("type")
    public Type getType() {
        return mType;
    }

    /**
     * A suggestion without a title or a type can be neither shown nor opened.
     */
    @JsonIgnore
    public boolean isValid() {
        return mTitle != null && !mTitle.isEmpty() && mType != null;
    }
}
