package com.zendelix.sdk.objects.ooi;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A mark on a content item: what kind of comment it is, whether a tour is a plan, premium content,
 * and badges.
 */
public enum Label {
    REVIEW("review"),
    QUESTION("question"),
    ANSWER("answer"),
    POST("post"),
    PLAN("plan"),
    PREMIUM("premium"),
    PRO("pro"),
    PRO_PLUS("proPlus"),
    VERIFIED("verified"),
    PUBLIC_TRANSPORT_FRIENDLY("publicTransportFriendly"),
    BADGE_EXPLORERS_CHOICE("badgeExplorersChoice");

    public final String mRawValue;

    Label(String rawValue) {
        this.mRawValue = rawValue;
    }

    @JsonValue
    public String getRawValue() {
        return mRawValue;
    }

    /**
     * The label with that name, in any case; null for null or an unknown name (which a label set
     * then leaves out).
     */
    @Nullable
    @JsonCreator
    public static Label from(@Nullable String rawValue) {
        if (rawValue == null) return null;
        for (Label label : values()) {
            if (label.mRawValue.equalsIgnoreCase(rawValue) || label.name().equalsIgnoreCase(rawValue)) {
                return label;
            }
        }
        return null;
    }
}
