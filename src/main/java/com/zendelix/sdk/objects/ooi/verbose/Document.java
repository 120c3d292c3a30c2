/*
 * Models a document as an item with three strings of its own: a url, a uri and the id of its
 * parent, all stored as received. The class-level @JsonTypeInfo with Id.NONE tells Jackson not to
 * read or write a type id for it, so it is read plainly through its nested Builder; newBuilder()
 * copies a document's values into a new builder.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a document (a PDF that belongs to a place): where to get it, and the local file of a document not uploaded yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
@JsonDeserialize(builder = Document.Builder.class)
public class Document extends OoiDetailed {

    /**
     * The url and the uri are separate values; nothing here derives one from the other or requires
     * either to be set.
     */
    private final String mUrl;
    private final String mUri;
    /**
     * The id of the item the document belongs to, or null when the JSON has none.
     */
    private final String mParentId;

    protected Document(Builder builder) {
        super(builder);
        this.mUrl = builder.mUrl;
        this.mUri = builder.mUri;
        this.mParentId = builder.mParentId;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("uri")
    public String getUri() {
        return mUri;
    }

    @JsonProperty("parentId")
    public String getParentId() {
        return mParentId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Document.Builder, Document> {

        private String mUrl;
        private String mUri;
        private String mParentId;

        public Builder() {
        }

        /**
         * Copies the three values through their getters after super(copy) has received the whole
         * document.
         */
        public Builder(Document copy) {
            super(copy);
            mUrl = copy.getUrl();
            mUri = copy.getUri();
            mParentId = copy.getParentId();
        }

        @JsonProperty("url")
        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        @JsonProperty("uri")
        public Builder uri(String uri) {
            mUri = uri;
            return this;
        }

        @JsonProperty("parentId")
        public Builder parentId(String parentId) {
            mParentId = parentId;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Document build() {
            return new Document(this);
        }
    }
}
