/*
 * Holds one base map style as read from JSON: Jackson builds it through the nested Builder, whose
 * setters take the "name", "title" and "styleUrl" keys, and the getters write the same keys back.
 * The style name goes through Name.from, so the spelling in the JSON is matched to a constant
 * without regard to case. The fields are set once in the private constructor and never change
 * afterwards, and keys the class does not know are skipped on both the style and its builder.
 */
package com.zendelix.sdk.objects.project.map;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * One style of a base map (summer, winter, dark ...): its name, title and the URL of its map style.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = BaseMapStyle.Builder.class)
public class BaseMapStyle {

    private final BaseMapStyle.Name mStyleName;
    private final String mTitle;
    private final String mStyleUrl;

    /**
     * Takes the builder's current values, so later calls on the same builder do not alter a style
     * already built.
     */
    private BaseMapStyle(Builder builder) {
        this.mStyleName = builder.mStyleName;
        this.mTitle = builder.mTitle;
        this.mStyleUrl = builder.mStyleUrl;
    }

    @JsonProperty("name")
    public BaseMapStyle.Name getStyleName() {
        return mStyleName;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("styleUrl")
    public String getStyleUrl() {
        return mStyleUrl;
    }

    /**
     * The styles.
     */
    public enum Name {
        SUMMER("summer"),
        WINTER("winter"),
        DARK("dark"),
        SATELLITE("satellite");

        public final String mRawValue;

        Name(String rawValue) {
            this.mRawValue = rawValue;
        }

        /**
         * Serialization writes the lower-case raw value, not the constant name; DARK is written as
         * "dark".
         */
        @JsonValue
        public String getRawValue() {
            return mRawValue;
        }

        @Nullable
        @JsonCreator
        public static Name from(@Nullable String rawValue) {
            if (rawValue == null) return null;
            for (Name value : values()) {
                // Either spelling matches regardless of case: "Satellite", "satellite" and
                // "SATELLITE" all give SATELLITE.
                if (value.mRawValue.equalsIgnoreCase(rawValue) || value.name().equalsIgnoreCase(rawValue)) {
                    return value;
                }
            }
            // An unknown name such as "night" gives null instead of an error.
            return null;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private BaseMapStyle.Name mStyleName;
        private String mTitle;
        private String mStyleUrl;

        @JsonProperty("name")
        public Builder styleName(BaseMapStyle.Name styleName) {
            this.mStyleName = styleName;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            this.mTitle = title;
            return this;
        }

        @JsonProperty("styleUrl")
        public Builder styleUrl(String styleUrl) {
            this.mStyleUrl = styleUrl;
            return this;
        }

        public BaseMapStyle build() {
            return new BaseMapStyle(this);
        }
    }
}
