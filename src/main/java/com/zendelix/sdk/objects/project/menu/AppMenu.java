/*
 * Models a menu entry that opens an app screen, read from JSON through the annotated constructor,
 * which always passes MenuType.APP to Menu whatever the JSON says. The screen comes from the
 * "appType" key via Type.from, and the settings come from "params" as one unparsed text.
 */
package com.zendelix.sdk.objects.project.menu;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * An entry that opens one of the app's screens, with its settings as a query text
 * ("views=list,map&amp;search_in_visible_bounds=true").
 */
public class AppMenu extends Menu {

    public enum Type {
        TOUR("tour"),
        CONDITION("condition"),
        STORY("story"),
        HUT("hut"),
        SKIRESORT("skiresort"),
        OFFER("offer"),
        POI("poi"),
        LODGING("lodging"),
        GASTRONOMY("gastronomy"),
        WEBCAM("webcam"),
        LITERATURE("literature"),
        EVENT("event"),
        MAP("map"),
        BASKET("basket"),
        TOURPLANNER("tourplanner"),
        TRACKRECORDER("trackrecorder"),
        /**
         * Raw values are matched as written apart from case, so this one is camelCase:
         * "avalancheReport" or "AVALANCHEREPORT" match, but the constant name "AVALANCHE_REPORT"
         * does not.
         */
        AVALANCHE_REPORT("avalancheReport"),
        GUIDE("guide"),
        CHALLENGES("challenges"),
        SOCIAL_GROUP("socialGroup"),
        JOINT_TRIP("jointTrip");

        public final String mRawValue;

        Type(String rawValue) {
            this.mRawValue = rawValue;
        }

        @JsonValue
        public String getRawValue() {
            return mRawValue;
        }

        /**
         * The type with that name; null for null or an unknown name.
         */
        @Nullable
        @JsonCreator
        public static Type from(@Nullable String rawValue) {
            if (rawValue == null) return null;
            for (Type type : values()) {
                // Only the raw value is compared, never name(), so "SKIRESORT" matches through
                // case-insensitivity while "SOCIAL_GROUP" gives null.
                if (type.mRawValue.equalsIgnoreCase(rawValue)) {
                    return type;
                }
            }
            return null;
        }
    }

    private final Type mAppType;
    private final String mParams;

    @JsonCreator
    public AppMenu(@JsonProperty("title") String title, @JsonProperty("appType") @Nullable Type appType,
                   @JsonProperty("params") @Nullable String params) {
        super(title, MenuType.APP);
        this.mAppType = appType;
        this.mParams = params;
    }

    /**
     * The screen, or null when the entry names none the app knows.
     */
    @JsonProperty("appType")
    public Type getAppType() {
        return mAppType;
    }

    @Nullable
    @JsonProperty("params")
    public String getParams() {
        return mParams;
    }

    @Override
    public void apply(MenuAction action) {
        // The overload chosen here at compile time is handle(AppMenu), so the handler gets the
        // concrete type without a cast.
        action.handle(this);
    }
}
