package com.zendelix.sdk.objects.filter;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * FilterUI info objects
 */
@JsonDeserialize(builder = FilterUI.Builder.class)
public class FilterUI implements Validatable {

    /**
     * The filter UI type
     */
    public enum Type {

        @JsonProperty("select")
        SELECT("select"),

        @JsonProperty("rangeSlider")
        RANGE_SLIDER("rangeSlider"),

        @JsonProperty("valueSlider")
        VALUE_SLIDER("valueSlider"),

        @JsonProperty("datePicker")
        DATE_PICKER("datePicker"),

        @JsonProperty("dateRangePicker")
        DATE_RANGE_PICKER("dateRangePicker"),

        ;

        public final String mRawValue;

        Type(String rawValue) {
            mRawValue = rawValue;
        }

    }

    @Nullable
    private final Type mType;
    @Nullable
    private final FilterUIGroup mGroup;
    @Nullable
    private final String mTitle;
    /**
     * This is a primitive, so a missing "isDiscrete" key gives false from the builder's default.
     */
    private final boolean mIsDiscrete;
    @Nullable
    private final List<FilterValue> mValues;

    private FilterUI(Builder builder) {
        this.mType = builder.mType;
        this.mGroup = builder.mGroup;
        this.mTitle = builder.mTitle;
        this.mIsDiscrete = builder.mIsDiscrete;
        this.mValues = CollectionUtils.safeCopy(builder.mValues);
    }

    /**
     * The filter UI group
     *
     * @return A {@link FilterUIGroup} object
     */
    @Nullable
    public FilterUIGroup getGroup() {
        return mGroup;
    }

    /**
     * The filter UI title, optional
     *
     * @return A String object
     */
    @Nullable
    public String getTitle() {
        return mTitle;
    }

    /**
     * The filter UI type
     *
     * @return A {@link Type} value
     */
    @Nullable
    public Type getType() {
        return mType;
    }

    /**
     * A list of filter values
     *
     * @return List of {@link FilterValue}
     */
    @Nullable
    public List<FilterValue> getValues() {
        return mValues;
    }

    /**
     * Returns if the filter value is discrete, defaults to false
     *
     * @return true if it is
     */
    public boolean isDiscrete() {
        return mIsDiscrete;
    }

    @Override
    public boolean isValid() {
        // Only type and group are required. Title and values may be null, and values may be empty,
        // in a valid filter UI.
        return mType != null && mGroup != null;
    }

    // Builder

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private Type mType;
        private FilterUIGroup mGroup;
        private String mTitle;
        private boolean mIsDiscrete;
        private List<FilterValue> mValues;

        /**
         * Copies all fields from an existing FilterUI so single fields can be changed and rebuilt.
         * The source never changes because its fields are final.
         */
        public Builder(FilterUI filterUI) {
            this.mType = filterUI.mType;
            this.mGroup = filterUI.mGroup;
            this.mTitle = filterUI.mTitle;
            this.mIsDiscrete = filterUI.mIsDiscrete;
            this.mValues = CollectionUtils.safeCopy(filterUI.mValues);
        }

        public Builder() {
        }

        /**
         * Creates a new {@link FilterUI} object
         *
         * @return A new {@link FilterUI} object
         */
        public FilterUI build() {
            return new FilterUI(this);
        }

        /**
         * The filter group in {@link FilterUIGroup}
         */
        @JsonProperty("group")
        public Builder group(FilterUIGroup group) {
            mGroup = group;
            return this;
        }

        /**
         * Determines if the filter is discrete
         */
        @JsonProperty("isDiscrete")
        public Builder isDiscrete(boolean isDiscrete) {
            mIsDiscrete = isDiscrete;
            return this;
        }

        /**
         * The title of the filter "UI"
         */
        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        /**
         * The type of the filter "UI"
         */
        @JsonProperty("type")
        public Builder type(Type type) {
            mType = type;
            return this;
        }

        /**
         * A list of filter values
         */
        @JsonProperty("values")
        public Builder values(List<FilterValue> values) {
            // Stored as passed. The list goes through CollectionUtils.safeCopy only in build().
            mValues = values;
            return this;
        }

    }

}
