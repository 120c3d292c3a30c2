package com.zendelix.sdk.objects.community.authentication;

/**
 * How a sign-out ended: the session on the device is gone either way; whether the server took the
 * sign-out too.
 */
public class LogoutResult {

    private final boolean mSignedOutOnServer;

    public LogoutResult(boolean signedOutOnServer) {
        mSignedOutOnServer = signedOutOnServer;
    }

    public boolean isSignedOutOnServer() {
        return mSignedOutOnServer;
    }
}
