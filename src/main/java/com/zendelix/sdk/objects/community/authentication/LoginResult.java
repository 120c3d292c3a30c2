/*
 * Reports how a sign-in attempt ended as a Type plus an optional session and server message, all
 * fixed at construction.
 */
package com.zendelix.sdk.objects.community.authentication;

import androidx.annotation.Nullable;

/**
 * How a sign-in ended: the session on success, otherwise why it failed and the server's message.
 */
public class LoginResult {

    public enum Type {
        SUCCESS,
        WRONG_CREDENTIALS,
        NOT_ACTIVATED,
        NETWORK_ERROR,
        NOT_AVAILABLE,
        ERROR
    }

    private final Type mType;
    @Nullable
    private final Session mSession;
    @Nullable
    private final String mMessage;

    public LoginResult(Type type, @Nullable Session session, @Nullable String message) {
        mType = type;
        mSession = session;
        mMessage = message;
    }

    /**
     * Needs both the SUCCESS type and a session: a result built as SUCCESS with a null session
     * still reports false here.
     */
    public boolean isSuccess() {
        return mType == Type.SUCCESS && mSession != null;
    }

    public Type getType() {
        return mType;
    }

    @Nullable
    public Session getSession() {
        return mSession;
    }

    @Nullable
    public String getMessage() {
        return mMessage;
    }
}
