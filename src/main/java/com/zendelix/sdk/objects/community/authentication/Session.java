/*
 * Holds a signed-in user's token, user id, optional username and optional expiry, deserialized by
 * Jackson through Builder from the keys "token", "userId", "username" and "expiresAt". The
 * instance is immutable and has no copy builder, so a changed session must be built anew.
 */
package com.zendelix.sdk.objects.community.authentication;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Date;

/**
 * A signed-in user's session: the token that community calls send, whose it is, and until when it
 * is valid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Session.Builder.class)
public class Session {

    private final String mToken;
    private final String mUserId;
    @Nullable
    private final String mUsername;
    @Nullable
    private final Date mExpiresAt;

    private Session(Builder builder) {
        this.mToken = builder.mToken;
        this.mUserId = builder.mUserId;
        this.mUsername = builder.mUsername;
        this.mExpiresAt = builder.mExpiresAt;
    }

    /**
     * Returned as stored; the builder accepts a null token, so this can return null.
     */
    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    @Nullable
    public String getUsername() {
        return mUsername;
    }

    @Nullable
    public Date getExpiresAt() {
        return mExpiresAt;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mToken;
        private String mUserId;
        private String mUsername;
        private Date mExpiresAt;

        @JsonProperty("token")
        public Builder token(String token) {
            mToken = token;
            return this;
        }

        @JsonProperty("userId")
        public Builder userId(String userId) {
            mUserId = userId;
            return this;
        }

        @JsonProperty("username")
        public Builder username(String username) {
            mUsername = username;
            return this;
        }

        @JsonProperty("expiresAt")
        public Builder expiresAt(Date expiresAt) {
            mExpiresAt = expiresAt;
            return this;
        }

        /**
         * Checks nothing, so a session can lack both a token and a user id.
         */
        public Session build() {
            return new Session(this);
        }
    }
}
