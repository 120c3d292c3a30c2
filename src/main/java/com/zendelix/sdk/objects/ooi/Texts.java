/*
 * Immutable holder for the free texts of one content item, built only through the nested Builder,
 * either by Jackson or in code. Jackson maps each JSON key through the @JsonProperty on a builder
 * setter and then calls build(); the getters carry the same keys, so writing an instance out gives
 * the same key names. newBuilder() copies every text into a fresh builder, so a caller can change
 * a few texts and build a new object while the original keeps its values. No text is trimmed,
 * checked or given a default, so an absent key stays null.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
/**
 * The texts of a content item, each one null where the item has none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Texts.Builder.class)
public class Texts {

    /**
     * All texts are final and set once by the private constructor; null means the key was absent
     * or was set to null.
     */
    private final String mShort;
    private final String mLong;
    private final String mTerms;
    private final String mRules;
    private final String mPrizes;
    private final String mOnCompletionText;
    private final String mRiskDescription;
    private final String mWeatherDescription;
    /**
     * Each field here has a matching builder field, constructor line, getter, copy-constructor
     * line and setter; a new text needs all six, or its value is silently dropped on build or on
     * newBuilder().
     */
    private final String mRoomsDescription;
    private final String mKitchenDescription;
    private final String mWellnessDescription;
    private final String mSurroundingsDescription;
    private final String mBusinessHours;
    private final String mAdditionalInformation;
    private final String mDestination;
    private final String mDirections;
    private final String mEquipment;
    private final String mGettingThere;
    private final String mParking;
    private final String mPublicTransit;
    private final String mSafetyGuidelines;
    private final String mStartingPoint;
    private final String mTip;

    /**
     * Copies each builder field into the instance field of the same name, one by one; the builder
     * is not kept, so later setter calls on it do not change this object.
     */
    private Texts(Builder builder) {
        this.mShort = builder.mShort;
        this.mLong = builder.mLong;
        this.mTerms = builder.mTerms;
        this.mRules = builder.mRules;
        this.mPrizes = builder.mPrizes;
        this.mOnCompletionText = builder.mOnCompletionText;
        this.mRiskDescription = builder.mRiskDescription;
        this.mWeatherDescription = builder.mWeatherDescription;
        this.mRoomsDescription = builder.mRoomsDescription;
        this.mKitchenDescription = builder.mKitchenDescription;
        this.mWellnessDescription = builder.mWellnessDescription;
        this.mSurroundingsDescription = builder.mSurroundingsDescription;
        this.mBusinessHours = builder.mBusinessHours;
        this.mAdditionalInformation = builder.mAdditionalInformation;
        this.mDestination = builder.mDestination;
        this.mDirections = builder.mDirections;
        this.mEquipment = builder.mEquipment;
        this.mGettingThere = builder.mGettingThere;
        this.mParking = builder.mParking;
        this.mPublicTransit = builder.mPublicTransit;
        this.mSafetyGuidelines = builder.mSafetyGuidelines;
        this.mStartingPoint = builder.mStartingPoint;
        this.mTip = builder.mTip;
    }

    /**
     * The JSON key is "short", which is a Java keyword, so the getter is named getShort and the
     * builder setter shortText.
     */
    @JsonProperty("short")
    public String getShort() {
        return mShort;
    }

    /**
     * Same as for "short": "long" is a Java keyword, so the builder setter is named longText while
     * the key stays "long".
     */
    @JsonProperty("long")
    public String getLong() {
        return mLong;
    }

    @JsonProperty("terms")
    public String getTerms() {
        return mTerms;
    }

    @JsonProperty("rules")
    public String getRules() {
        return mRules;
    }

    @JsonProperty("prizes")
    public String getPrizes() {
        return mPrizes;
    }

    @JsonProperty("onCompletionText")
    public String getOnCompletionText() {
        return mOnCompletionText;
    }

    @JsonProperty("riskDescription")
    public String getRiskDescription() {
        return mRiskDescription;
    }

    @JsonProperty("weatherDescription")
    public String getWeatherDescription() {
        return mWeatherDescription;
    }

    @JsonProperty("roomsDescription")
    public String getRoomsDescription() {
        return mRoomsDescription;
    }

    @JsonProperty("kitchenDescription")
    public String getKitchenDescription() {
        return mKitchenDescription;
    }

    @JsonProperty("wellnessDescription")
    public String getWellnessDescription() {
        return mWellnessDescription;
    }

    @JsonProperty("surroundingsDescription")
    public String getSurroundingsDescription() {
        return mSurroundingsDescription;
    }

    /**
     * Returned as the raw server string; nothing here parses it into hours or times.
     */
    @JsonProperty("businessHours")
    public String getBusinessHours() {
        return mBusinessHours;
    }

    @JsonProperty("additionalInformation")
    public String getAdditionalInformation() {
        return mAdditionalInformation;
    }

    @JsonProperty("destination")
    public String getDestination() {
        return mDestination;
    }

    @JsonProperty("directions")
    public String getDirections() {
        return mDirections;
    }

    @JsonProperty("equipment")
    public String getEquipment() {
        return mEquipment;
    }

    @JsonProperty("gettingThere")
    public String getGettingThere() {
        return mGettingThere;
    }

    @JsonProperty("parking")
    public String getParking() {
        return mParking;
    }

    @JsonProperty("publicTransit")
    public String getPublicTransit() {
        return mPublicTransit;
    }

    @JsonProperty("safetyGuidelines")
    public String getSafetyGuidelines() {
        return mSafetyGuidelines;
    }

    @JsonProperty("startingPoint")
    public String getStartingPoint() {
        return mStartingPoint;
    }

    @JsonProperty("tip")
    public String getTip() {
        return mTip;
    }

    /**
     * A fresh builder has every text null, so build() straight away gives an instance whose
     * getters all return null.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts a builder from all 23 texts of this instance; only the setters called afterwards
     * differ in the built copy.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * The builder's setters have no "with" prefix, and withPrefix "" lets Jackson match them by
     * their plain names; unknown keys are skipped here too, since Jackson deserializes into the
     * builder.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        /**
         * The builder's fields are mutable and start null; they hold the values until build()
         * copies them into a Texts.
         */
        private String mShort;
        private String mLong;
        private String mTerms;
        private String mRules;
        private String mPrizes;
        private String mOnCompletionText;
        private String mRiskDescription;
        private String mWeatherDescription;
        private String mRoomsDescription;
        private String mKitchenDescription;
        private String mWellnessDescription;
        private String mSurroundingsDescription;
        private String mBusinessHours;
        private String mAdditionalInformation;
        private String mDestination;
        private String mDirections;
        private String mEquipment;
        private String mGettingThere;
        private String mParking;
        private String mPublicTransit;
        private String mSafetyGuidelines;
        private String mStartingPoint;
        private String mTip;

        /**
         * Used both by builder() and by Jackson, which needs a no-argument constructor to create
         * the builder before calling setters.
         */
        public Builder() {
        }

        /**
         * Reads every text through its getter; a text left out here would come back null in
         * anything built from newBuilder().
         */
        public Builder(Texts copy) {
            mShort = copy.getShort();
            mLong = copy.getLong();
            mTerms = copy.getTerms();
            mRules = copy.getRules();
            mPrizes = copy.getPrizes();
            mOnCompletionText = copy.getOnCompletionText();
            mRiskDescription = copy.getRiskDescription();
            mWeatherDescription = copy.getWeatherDescription();
            mRoomsDescription = copy.getRoomsDescription();
            mKitchenDescription = copy.getKitchenDescription();
            mWellnessDescription = copy.getWellnessDescription();
            mSurroundingsDescription = copy.getSurroundingsDescription();
            mBusinessHours = copy.getBusinessHours();
            mAdditionalInformation = copy.getAdditionalInformation();
            mDestination = copy.getDestination();
            mDirections = copy.getDirections();
            mEquipment = copy.getEquipment();
            mGettingThere = copy.getGettingThere();
            mParking = copy.getParking();
            mPublicTransit = copy.getPublicTransit();
            mSafetyGuidelines = copy.getSafetyGuidelines();
            mStartingPoint = copy.getStartingPoint();
            mTip = copy.getTip();
        }

        @JsonProperty("short")
        public Builder shortText(String shortText) {
            mShort = shortText;
            return this;
        }

        /**
         * Named longText for the same reason as shortText; it binds the "long" key.
         */
        @JsonProperty("long")
        public Builder longText(String longText) {
            mLong = longText;
            return this;
        }

        /**
         * Each setter returns this for chaining; calling one twice keeps the later value, so if a
         * key appears twice in the JSON the last one wins.
         */
        @JsonProperty("terms")
        public Builder terms(String terms) {
            mTerms = terms;
            return this;
        }

        @JsonProperty("rules")
        public Builder rules(String rules) {
            mRules = rules;
            return this;
        }

        @JsonProperty("prizes")
        public Builder prizes(String prizes) {
            mPrizes = prizes;
            return this;
        }

        @JsonProperty("onCompletionText")
        public Builder onCompletionText(String onCompletionText) {
            mOnCompletionText = onCompletionText;
            return this;
        }

        @JsonProperty("riskDescription")
        public Builder riskDescription(String riskDescription) {
            mRiskDescription = riskDescription;
            return this;
        }

        @JsonProperty("weatherDescription")
        public Builder weatherDescription(String weatherDescription) {
            mWeatherDescription = weatherDescription;
            return this;
        }

        @JsonProperty("roomsDescription")
        public Builder roomsDescription(String roomsDescription) {
            mRoomsDescription = roomsDescription;
            return this;
        }

        @JsonProperty("kitchenDescription")
        public Builder kitchenDescription(String kitchenDescription) {
            mKitchenDescription = kitchenDescription;
            return this;
        }

        @JsonProperty("wellnessDescription")
        public Builder wellnessDescription(String wellnessDescription) {
            mWellnessDescription = wellnessDescription;
            return this;
        }

        @JsonProperty("surroundingsDescription")
        public Builder surroundingsDescription(String surroundingsDescription) {
            mSurroundingsDescription = surroundingsDescription;
            return this;
        }

        @JsonProperty("businessHours")
        public Builder businessHours(String businessHours) {
            mBusinessHours = businessHours;
            return this;
        }

        @JsonProperty("additionalInformation")
        public Builder additionalInformation(String additionalInformation) {
            mAdditionalInformation = additionalInformation;
            return this;
        }

        @JsonProperty("destination")
        public Builder destination(String destination) {
            mDestination = destination;
            return this;
        }

        @JsonProperty("directions")
        public Builder directions(String directions) {
            mDirections = directions;
            return this;
        }

        @JsonProperty("equipment")
        public Builder equipment(String equipment) {
            mEquipment = equipment;
            return this;
        }

        @JsonProperty("gettingThere")
        public Builder gettingThere(String gettingThere) {
            mGettingThere = gettingThere;
            return this;
        }

        @JsonProperty("parking")
        public Builder parking(String parking) {
            mParking = parking;
            return this;
        }

        @JsonProperty("publicTransit")
        public Builder publicTransit(String publicTransit) {
            mPublicTransit = publicTransit;
            return this;
        }

        @JsonProperty("safetyGuidelines")
        public Builder safetyGuidelines(String safetyGuidelines) {
            mSafetyGuidelines = safetyGuidelines;
            return this;
        }

        @JsonProperty("startingPoint")
        public Builder startingPoint(String startingPoint) {
            mStartingPoint = startingPoint;
            return this;
        }

        /**
         * Passing null clears a text that a copy constructor brought in, which gives a built
         * instance with that text absent.
         */
        @JsonProperty("tip")
        public Builder tip(String tip) {
            mTip = tip;
            return this;
        }

        /**
         * Makes a new Texts each time from the current builder values; the builder stays usable
         * afterwards.
         */
        public Texts build() {
            return new Texts(this);
        }
    }
}
