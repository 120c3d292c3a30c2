/*
 * Wraps one weather code from the JSON key "code" in an object built through the nested Builder.
 * The code text becomes a Code constant through Code.from, which accepts the mixed-case raw value
 * or the constant name in any case and gives null for text it does not know. Writing uses the raw
 * value, so a parsed icon is written back in the mixed-case form. newBuilder copies the code into
 * a fresh builder for making a changed copy.
 */
package com.zendelix.sdk.objects.weather;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The weather shown by a forecast, as a code that names its icon file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Icon.Builder.class)
public class Icon {

    /**
     * May be null when the JSON had no "code" key or had a text that matches no constant.
     */
    private final Icon.Code mCode;

    private Icon(Builder builder) {
        this.mCode = builder.mCode;
    }

    @JsonProperty("code")
    public Icon.Code getCode() {
        return mCode;
    }

    /**
     * The kinds of weather, each naming its icon file.
     */
    public enum Code {
        /**
         * Each raw value here is the constant name in CamelCase without underscores; CLOUDY_BRIGHT
         * becomes "CloudyBright".
         */
        CLOUDY_BRIGHT("CloudyBright"),
        /**
         * The kinds come in pairs here: a plain one and a _NIGHT one whose raw value ends in
         * "Night".
         */
        CLOUDY_BRIGHT_NIGHT("CloudyBrightNight"),
        CLOUD_BRIGHT_RAIN_DRIZZLE("CloudBrightRainDrizzle"),
        CLOUD_BRIGHT_RAIN_DRIZZLE_NIGHT("CloudBrightRainDrizzleNight"),
        CLOUD_BRIGHT_RAIN_EASY("CloudBrightRainEasy"),
        CLOUD_BRIGHT_RAIN_EASY_NIGHT("CloudBrightRainEasyNight"),
        CLOUD_BRIGHT_RAIN_HARD("CloudBrightRainHard"),
        CLOUD_BRIGHT_RAIN_HARD_NIGHT("CloudBrightRainHardNight"),
        CLOUD_BRIGHT_RAIN_SNOW_EASY("CloudBrightRainSnowEasy"),
        CLOUD_BRIGHT_RAIN_SNOW_EASY_NIGHT("CloudBrightRainSnowEasyNight"),
        CLOUD_BRIGHT_RAIN_SNOW_HARD("CloudBrightRainSnowHard"),
        CLOUD_BRIGHT_RAIN_SNOW_HARD_NIGHT("CloudBrightRainSnowHardNight"),
        CLOUD_BRIGHT_SNOW_DRIZZLE("CloudBrightSnowDrizzle"),
        CLOUD_BRIGHT_SNOW_DRIZZLE_NIGHT("CloudBrightSnowDrizzleNight"),
        CLOUD_BRIGHT_SNOW_EASY("CloudBrightSnowEasy"),
        CLOUD_BRIGHT_SNOW_EASY_NIGHT("CloudBrightSnowEasyNight"),
        CLOUD_BRIGHT_SNOW_HARD("CloudBrightSnowHard"),
        CLOUD_BRIGHT_SNOW_HARD_NIGHT("CloudBrightSnowHardNight"),
        CLOUD_THUNDER_RAIN("CloudThunderRain"),
        CLOUD_THUNDER_RAIN_NIGHT("CloudThunderRainNight"),
        CLOUD_THUNDER_RAIN_SNOW("CloudThunderRainSnow"),
        CLOUD_THUNDER_RAIN_SNOW_NIGHT("CloudThunderRainSnowNight"),
        CLOUD_THUNDER_SNOW("CloudThunderSnow"),
        CLOUD_THUNDER_SNOW_NIGHT("CloudThunderSnowNight"),
        SUNNY("Sunny"),
        SUNNY_NIGHT("SunnyNight"),
        SUN_BRIGHT_CLOUD("SunBrightCloud"),
        SUN_BRIGHT_CLOUD_NIGHT("SunBrightCloudNight"),
        SUN_CLOUDY_BRIGHT("SunCloudyBright"),
        SUN_CLOUDY_BRIGHT_NIGHT("SunCloudyBrightNight"),
        SUN_CLOUD_BRIGHT_RAIN_DRIZZLE("SunCloudBrightRainDrizzle"),
        SUN_CLOUD_BRIGHT_RAIN_DRIZZLE_NIGHT("SunCloudBrightRainDrizzleNight"),
        SUN_CLOUD_BRIGHT_RAIN_EASY("SunCloudBrightRainEasy"),
        SUN_CLOUD_BRIGHT_RAIN_EASY_NIGHT("SunCloudBrightRainEasyNight"),
        SUN_CLOUD_BRIGHT_RAIN_HARD("SunCloudBrightRainHard"),
        SUN_CLOUD_BRIGHT_RAIN_HARD_NIGHT("SunCloudBrightRainHardNight"),
        SUN_CLOUD_BRIGHT_RAIN_SNOW("SunCloudBrightRainSnow"),
        SUN_CLOUD_BRIGHT_RAIN_SNOW_NIGHT("SunCloudBrightRainSnowNight"),
        SUN_CLOUD_BRIGHT_RAIN_SNOW_EASY("SunCloudBrightRainSnowEasy"),
        SUN_CLOUD_BRIGHT_RAIN_SNOW_EASY_NIGHT("SunCloudBrightRainSnowEasyNight"),
        SUN_CLOUD_BRIGHT_RAIN_SNOW_HARD("SunCloudBrightRainSnowHard"),
        SUN_CLOUD_BRIGHT_RAIN_SNOW_HARD_NIGHT("SunCloudBrightRainSnowHardNight"),
        SUN_CLOUD_BRIGHT_RAIN_SNOW_THUNDER("SunCloudBrightRainSnowThunder"),
        SUN_CLOUD_BRIGHT_RAIN_SNOW_THUNDER_NIGHT("SunCloudBrightRainSnowThunderNight"),
        SUN_CLOUD_BRIGHT_RAIN_THUNDER("SunCloudBrightRainThunder"),
        SUN_CLOUD_BRIGHT_RAIN_THUNDER_NIGHT("SunCloudBrightRainThunderNight"),
        SUN_CLOUD_BRIGHT_SNOW_DRIZZLE("SunCloudBrightSnowDrizzle"),
        SUN_CLOUD_BRIGHT_SNOW_DRIZZLE_NIGHT("SunCloudBrightSnowDrizzleNight"),
        SUN_CLOUD_BRIGHT_SNOW_EASY("SunCloudBrightSnowEasy"),
        SUN_CLOUD_BRIGHT_SNOW_EASY_NIGHT("SunCloudBrightSnowEasyNight"),
        SUN_CLOUD_BRIGHT_SNOW_HARD("SunCloudBrightSnowHard"),
        SUN_CLOUD_BRIGHT_SNOW_HARD_NIGHT("SunCloudBrightSnowHardNight"),
        SUN_CLOUD_BRIGHT_SNOW_THUNDER("SunCloudBrightSnowThunder"),
        SUN_CLOUD_BRIGHT_SNOW_THUNDER_NIGHT("SunCloudBrightSnowThunderNight");

        /**
         * Public and final; getRawValue also returns it, and Jackson uses that for writing.
         */
        public final String mRawValue;

        Code(String rawValue) {
            this.mRawValue = rawValue;
        }

        @JsonValue
        public String getRawValue() {
            return mRawValue;
        }

        @Nullable
        @JsonCreator
        public static Code from(@Nullable String rawValue) {
            // A null text gives null without scanning the constants.
            if (rawValue == null) return null;
            for (Code value : values()) {
                // Because either spelling matches regardless of case, "SunnyNight", "sunnynight"
                // and "SUNNY_NIGHT" all give SUNNY_NIGHT, but "Sunny Night" with a space gives
                // null.
                if (value.mRawValue.equalsIgnoreCase(rawValue) || value.name().equalsIgnoreCase(rawValue)) {
                    return value;
                }
            }
            // No match gives null rather than an exception, so unknown text leaves the icon's code
            // null.
            return null;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Jackson reads an Icon through this builder: with an empty prefix, the "code" key goes to
     * code(), and unknown keys are skipped.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private Icon.Code mCode;

        public Builder() {
        }

        /**
         * Starts from the copy's code, so only the values set afterwards differ in the next build.
         */
        public Builder(Icon copy) {
            mCode = copy.getCode();
        }

        @JsonProperty("code")
        public Builder code(Icon.Code code) {
            mCode = code;
            return this;
        }

        /**
         * Builds a new Icon on each call, so the builder can be reused.
         */
        public Icon build() {
            return new Icon(this);
        }
    }
}
