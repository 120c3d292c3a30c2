/*
 * Models a node of a category tree read from JSON, where each node lists its child nodes under
 * "children". Jackson fills Builder key by key and calls build, and each child in the list is
 * itself a CategoryTree built the same way. toCategory turns a node into a flat Category for
 * attaching to a content item.
 */
package com.zendelix.sdk.objects.category;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * A category with the categories below it; the root of a tree names the content type it sorts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = CategoryTree.Builder.class)
public class CategoryTree implements Identifiable {

    private final String mId;
    private final String mTitle;
    @Nullable
    private final OoiType mOoiType;
    /**
     * Never null: the constructor puts an empty list here when no list comes back from the copy.
     */
    private final List<CategoryTree> mCategories;

    private CategoryTree(Builder builder) {
        this.mId = builder.mId;
        this.mTitle = builder.mTitle;
        this.mOoiType = builder.mOoiType;
        // Whatever safeCopy returns for a missing "children" key, a null result is replaced by an
        // empty list on the next line, so leaves and unset lists look the same to callers.
        List<CategoryTree> categories = CollectionUtils.safeCopy(builder.mCategories);
        this.mCategories = categories != null ? categories : Collections.emptyList();
    }

    @Override
    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    @Nullable
    public OoiType getOoiType() {
        return mOoiType;
    }

    /**
     * The categories right below this one; empty for a leaf.
     */
    @NonNull
    public List<CategoryTree> getCategories() {
        return mCategories;
    }

    /**
     * The node as the category an item carries: its id, title and type.
     */
    public Category toCategory() {
        // Keeps only the id, title and type: the children are dropped and the icon stays null, so
        // the result carries less than a Category read from JSON can.
        return Category.builder().id(getId()).title(getTitle()).ooiType(getOoiType()).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mId;
        private String mTitle;
        private OoiType mOoiType;
        private List<CategoryTree> mCategories;

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("ooiType")
        public Builder ooiType(OoiType ooiType) {
            mOoiType = ooiType;
            return this;
        }

        @JsonProperty("children")
        public Builder categories(List<CategoryTree> categories) {
            mCategories = categories;
            return this;
        }

        public CategoryTree build() {
            return new CategoryTree(this);
        }
    }
}
