package com.zendelix.sdk.objects.community;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The answer of a community call: its data, or the reason why there is none.
 */
public final class CommunityResult<T> {

    public enum Error {
        /**
         * No user is signed in, so the call was not sent.
         */
        NOT_LOGGED_IN,
        /**
         * The server refused the call or could not be reached.
         */
        REQUEST_FAILED
    }

    @Nullable
    private final T mData;
    @Nullable
    private final Error mError;

    private CommunityResult(@Nullable T data, @Nullable Error error) {
        this.mData = data;
        this.mError = error;
    }

    public static <T> CommunityResult<T> success(@Nullable T data) {
        return new CommunityResult<>(data, null);
    }

    public static <T> CommunityResult<T> failure(@NonNull Error error) {
        return new CommunityResult<>(null, error);
    }

    /**
     * The data of the answer; null when the call failed.
     */
    @Nullable
    public T getData() {
        return mData;
    }

    /**
     * Why the call failed; null when it succeeded.
     */
    @Nullable
    public Error getError() {
        return mError;
    }

    public boolean isSuccess() {
        return mError == null;
    }
}
