package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The whole of a facility (a place that the community keeps up to date), with its documents and
 * the activities it serves.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Facility.Builder.class)
public class Facility extends OoiDetailed {

    private final List<Document> mDocuments;
    private final List<Category> mActivities;

    protected Facility(Builder builder) {
        super(builder);
        this.mDocuments = builder.mDocuments != null ? CollectionUtils.safeCopy(builder.mDocuments) : Collections.emptyList();
        this.mActivities = builder.mActivities != null ? CollectionUtils.safeCopy(builder.mActivities) : Collections.emptyList();
    }

    @JsonProperty("activities")
    public List<Category> getActivities() {
        return mActivities;
    }

    @JsonProperty("documents")
    public List<Document> getDocuments() {
        return mDocuments;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Facility.Builder, Facility> {

        private List<Document> mDocuments;
        private List<Category> mActivities;

        public Builder() {
        }

        public Builder(Facility copy) {
            super(copy);
            mDocuments = copy.getDocuments();
            mActivities = copy.getActivities();
        }

        @JsonProperty("activities")
        public Builder activities(List<Category> activities) {
            mActivities = activities;
            return this;
        }

        @JsonProperty("documents")
        public Builder documents(List<Document> documents) {
            mDocuments = documents;
            return this;
        }

        /**
         * Adds the document, or replaces the one of the same id; [atEnd] puts a new one last.
         */
        @JsonIgnore
        public Builder addDocument(Document document, boolean atEnd) {
            List<Document> documents = mDocuments != null ? new ArrayList<>(mDocuments) : new ArrayList<>();
            int index = documents.indexOf(document);
            if (index >= 0) {
                documents.set(index, document);
            } else if (atEnd) {
                documents.add(document);
            } else {
                documents.add(0, document);
            }
            mDocuments = documents;
            return this;
        }

        @JsonIgnore
        public Builder removeDocument(Document document) {
            if (mDocuments != null) {
                List<Document> documents = new ArrayList<>(mDocuments);
                documents.remove(document);
                mDocuments = documents;
            }
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Facility build() {
            return new Facility(this);
        }
    }
}
