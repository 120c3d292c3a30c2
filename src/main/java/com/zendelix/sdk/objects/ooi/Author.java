/*
 * Holds an author as read from or written to JSON. Jackson creates it through the four-argument
 * constructor and writes only the fields that are not null, so an author made with just id and
 * name is written without profileImageId and workflow. The builder sets the same four values in
 * code and hands them to that constructor on build.
 */
package com.zendelix.sdk.objects.ooi;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.IdObject;

/**
 * The user or organization that wrote an object, by id and name, with the id of their profile
 * image and the state of their profile where the server gives them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Author extends IdObject {

    @Nullable
    private final String mName;
    @Nullable
    private final String mProfileImageId;
    @Nullable
    private final Meta.WorkflowState mWorkflow;

    /**
     * Shortcut for code that knows only the id and name; profile image and workflow stay null and
     * so are left out when written.
     */
    public Author(String id, @Nullable String name) {
        this(id, name, null, null);
    }

    @JsonCreator
    public Author(@JsonProperty("id") String id, @JsonProperty("name") @Nullable String name,
                  @JsonProperty("profileImageId") @Nullable String profileImageId,
                  @JsonProperty("workflow") @Nullable Meta.WorkflowState workflow) {
        super(id);
        this.mName = name;
        this.mProfileImageId = profileImageId;
        this.mWorkflow = workflow;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("profileImageId")
    public String getProfileImageId() {
        return mProfileImageId;
    }

    @JsonProperty("workflow")
    public Meta.WorkflowState getWorkflow() {
        return mWorkflow;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects values in any order, with each setter returning this for chaining; a field that was
     * never set reaches the constructor as null.
     */
    public static final class Builder {

        private String mId;
        private String mName;
        private String mProfileImageId;
        private Meta.WorkflowState mWorkflow;

        public Builder id(String id) {
            mId = id;
            return this;
        }

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public Builder profileImageId(String profileImageId) {
            mProfileImageId = profileImageId;
            return this;
        }

        public Builder workflow(Meta.WorkflowState workflow) {
            mWorkflow = workflow;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new Author from the current values.
         */
        public Author build() {
            return new Author(mId, mName, mProfileImageId, mWorkflow);
        }
    }
}
