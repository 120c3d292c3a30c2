/*
 * Holds one subscription of a user's membership as fixed values read by Jackson through the nested
 * Builder: product id and title, status, store platform, where it was bought, payment date, order
 * id and price. Status and Platform each turn a JSON string into a constant through their from()
 * creators, falling back to UNKNOWN for text that matches no name. PriceInfo wraps the store's
 * price text. Only builder() starts a Builder, and any key missing from the JSON leaves its field
 * null, including status and platform.
 */
package com.zendelix.sdk.objects.ooi;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * One subscription of a user's membership: the paid product, its state, where it was bought, its
 * order and payment date (ISO 8601, UTC) and price.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Subscription.Builder.class)
public class Subscription {

    public enum Status {
        ACTIVE, CANCELLED, TERMINATED, UNKNOWN;

        @JsonCreator
        public static Status from(@Nullable String raw) {
            for (Status status : values()) {
                if (status.name().equalsIgnoreCase(raw)) return status;
            }
            return UNKNOWN;
        }
    }

    /**
     * The store the subscription was bought in.
     */
    public enum Platform {
        /**
         * Keep constant names equal to the strings the JSON sends, because from() compares against
         * name() and anything unmatched becomes UNKNOWN; UNKNOWN itself matches the text
         * "unknown".
         */
        GOOGLE_PLAY_BILLING, APPLE_STORE, BRAIN_TREE, VOUCHER, UNKNOWN;

        @JsonCreator
        public static Platform from(@Nullable String raw) {
            for (Platform platform : values()) {
                if (platform.name().equalsIgnoreCase(raw)) return platform;
            }
            return UNKNOWN;
        }
    }

    /**
     * The price as the store shows it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PriceInfo {

        private final String mPriceText;

        /**
         * Jackson calls this constructor with the value of the "priceText" key, or null when it is
         * absent; other keys of the price object are ignored.
         */
        @JsonCreator
        public PriceInfo(@JsonProperty("priceText") String priceText) {
            mPriceText = priceText;
        }

        @JsonProperty("priceText")
        public String getPriceText() {
            return mPriceText;
        }
    }

    private final String mPayedContentId;
    private final String mPayedContentTitle;
    private final Status mStatus;
    private final Platform mPlatform;
    private final String mBuyPlace;
    private final String mBuyPlaceDisplayName;
    /**
     * Kept as the string from the JSON; nothing in this class parses or checks it as a date.
     */
    private final String mPaymentDate;
    private final String mOrderId;
    private final PriceInfo mPriceInfo;

    private Subscription(Builder builder) {
        mPayedContentId = builder.mPayedContentId;
        mPayedContentTitle = builder.mPayedContentTitle;
        mStatus = builder.mStatus;
        mPlatform = builder.mPlatform;
        mBuyPlace = builder.mBuyPlace;
        mBuyPlaceDisplayName = builder.mBuyPlaceDisplayName;
        mPaymentDate = builder.mPaymentDate;
        mOrderId = builder.mOrderId;
        mPriceInfo = builder.mPriceInfo;
    }

    @JsonProperty("payedContentId")
    public String getPayedContentId() {
        return mPayedContentId;
    }

    @JsonProperty("payedContentTitle")
    public String getPayedContentTitle() {
        return mPayedContentTitle;
    }

    /**
     * May be null when the JSON had no status key, since status() on the Builder is then never
     * called and the field keeps its null default; UNKNOWN instead marks text that from() did not
     * recognise.
     */
    @JsonProperty("status")
    public Status getStatus() {
        return mStatus;
    }

    @JsonProperty("platform")
    public Platform getPlatform() {
        return mPlatform;
    }

    @JsonProperty("buyPlace")
    public String getBuyPlace() {
        return mBuyPlace;
    }

    @JsonProperty("buyPlaceDisplayName")
    public String getBuyPlaceDisplayName() {
        return mBuyPlaceDisplayName;
    }

    @JsonProperty("paymentDate")
    public String getPaymentDate() {
        return mPaymentDate;
    }

    @JsonProperty("orderId")
    public String getOrderId() {
        return mOrderId;
    }

    @JsonProperty("priceInfo")
    public PriceInfo getPriceInfo() {
        return mPriceInfo;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mPayedContentId;
        private String mPayedContentTitle;
        private Status mStatus;
        private Platform mPlatform;
        private String mBuyPlace;
        private String mBuyPlaceDisplayName;
        private String mPaymentDate;
        private String mOrderId;
        private PriceInfo mPriceInfo;

        @JsonProperty("payedContentId")
        public Builder payedContentId(String payedContentId) {
            mPayedContentId = payedContentId;
            return this;
        }

        @JsonProperty("payedContentTitle")
        public Builder payedContentTitle(String payedContentTitle) {
            mPayedContentTitle = payedContentTitle;
            return this;
        }

        @JsonProperty("status")
        public Builder status(Status status) {
            mStatus = status;
            return this;
        }

        @JsonProperty("platform")
        public Builder platform(Platform platform) {
            mPlatform = platform;
            return this;
        }

        @JsonProperty("buyPlace")
        public Builder buyPlace(String buyPlace) {
            mBuyPlace = buyPlace;
            return this;
        }

        @JsonProperty("buyPlaceDisplayName")
        public Builder buyPlaceDisplayName(String buyPlaceDisplayName) {
            mBuyPlaceDisplayName = buyPlaceDisplayName;
            return this;
        }

        @JsonProperty("paymentDate")
        public Builder paymentDate(String paymentDate) {
            mPaymentDate = paymentDate;
            return this;
        }

        @JsonProperty("orderId")
        public Builder orderId(String orderId) {
            mOrderId = orderId;
            return this;
        }

        @JsonProperty("priceInfo")
        public Builder priceInfo(PriceInfo priceInfo) {
            mPriceInfo = priceInfo;
            return this;
        }

        /**
         * Each call creates a new Subscription from the current Builder values; the PriceInfo
         * reference is shared, not copied.
         */
        public Subscription build() {
            return new Subscription(this);
        }
    }
}
