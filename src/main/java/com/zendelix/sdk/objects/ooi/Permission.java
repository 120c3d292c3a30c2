package com.zendelix.sdk.objects.ooi;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * What the signed-in user may do with an object.
 */
public enum Permission {
    READ("read"),
    UPDATE("update"),
    DELETE("delete"),
    PUBLISH("publish"),
    CREATE_OF("createOf"),
    VIEW_OF("viewOf");

    public final String mRawValue;

    Permission(String rawValue) {
        this.mRawValue = rawValue;
    }

    @JsonValue
    public String getRawValue() {
        return mRawValue;
    }

    /**
     * The permission with that name, in any case; null for null or an unknown name.
     */
    @Nullable
    @JsonCreator
    public static Permission from(@Nullable String rawValue) {
        if (rawValue == null) return null;
        for (Permission permission : values()) {
            if (permission.mRawValue.equalsIgnoreCase(rawValue)) {
                return permission;
            }
        }
        return null;
    }
}
