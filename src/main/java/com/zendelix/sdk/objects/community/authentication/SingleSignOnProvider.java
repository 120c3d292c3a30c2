package com.zendelix.sdk.objects.community.authentication;

import androidx.annotation.Nullable;

/**
 * A third-party account a user can sign in with; [mRawValue] names it in addresses and pages.
 */
public enum SingleSignOnProvider {
    GOOGLE("google"),
    FACEBOOK("facebook"),
    APPLE("apple");

    public final String mRawValue;

    SingleSignOnProvider(String rawValue) {
        mRawValue = rawValue;
    }

    /**
     * The provider of this raw value (ignoring case), or null for none.
     */
    @Nullable
    public static SingleSignOnProvider from(@Nullable String rawValue) {
        for (SingleSignOnProvider provider : values()) {
            if (provider.mRawValue.equalsIgnoreCase(rawValue)) {
                return provider;
            }
        }
        return null;
    }
}
