package com.zendelix.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendelix.sdk.logging.Logger;
import com.zendelix.sdk.logging.StackedLogger;
import com.zendelix.sdk.modules.AdsCampaignModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's settings: which API server it talks to, with which project key and user agent, the
 * country to ask for, where it logs to, and data sources that replace the server for some calls.
 */
public class Configuration {

    /**
     * An API server: one of the three kinds, each with its base URL. The URLs are set once from the
     * app's manifest (see {@link ManifestReader}).
     */
    public static final class ApiServer {

        public enum Kind {
            PRODUCTION, APPROVAL, DEVELOPMENT
        }

        private static final Map<Kind, String> URLS = new EnumMap<>(Kind.class);

        private final Kind mKind;

        private ApiServer(Kind kind) {
            this.mKind = kind;
        }

        static synchronized void setUrl(@NonNull Kind kind, @NonNull String url) {
            URLS.put(kind, url.endsWith("/") ? url : url + "/");
        }

        public static ApiServer production() {
            return new ApiServer(Kind.PRODUCTION);
        }

        public static ApiServer approval() {
            return new ApiServer(Kind.APPROVAL);
        }

        public static ApiServer development() {
            return new ApiServer(Kind.DEVELOPMENT);
        }

        public boolean isProduction() {
            return mKind == Kind.PRODUCTION;
        }

        public boolean isApproval() {
            return mKind == Kind.APPROVAL;
        }

        public boolean isDevelopment() {
            return mKind == Kind.DEVELOPMENT;
        }

        /**
         * The base URL the requests' paths are appended to; null while none is known for this kind.
         */
        @Nullable
        public String getUrl() {
            synchronized (ApiServer.class) {
                return URLS.get(mKind);
            }
        }
    }

    private final ApiServer mApiServer;
    @Nullable
    private final String mProjectKey;
    @Nullable
    private final String mUserAgent;
    @Nullable
    private final String mCountry;
    private final List<Logger> mLoggers;
    private final Logger mLogger;
    @Nullable
    private final AdsCampaignModule.DataSource mAdsCampaignDataSource;

    private Configuration(Builder builder) {
        this.mApiServer = builder.mApiServer;
        this.mProjectKey = builder.mProjectKey;
        this.mUserAgent = builder.mUserAgent;
        this.mCountry = builder.mCountry;
        this.mLoggers = builder.mLoggers;
        this.mLogger = new StackedLogger(builder.mLoggers);
        this.mAdsCampaignDataSource = builder.mAdsCampaignDataSource;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public ApiServer getApiServer() {
        return mApiServer;
    }

    @Nullable
    public String getProjectKey() {
        return mProjectKey;
    }

    @Nullable
    public String getUserAgent() {
        return mUserAgent;
    }

    @Nullable
    public String getCountry() {
        return mCountry;
    }

    /**
     * Writes to every configured logger.
     */
    @NonNull
    public Logger getLogger() {
        return mLogger;
    }

    @Nullable
    public AdsCampaignModule.DataSource getAdsCampaignDataSource() {
        return mAdsCampaignDataSource;
    }

    public static final class Builder {

        private ApiServer mApiServer = ApiServer.production();
        private String mProjectKey;
        private String mUserAgent;
        private String mCountry;
        private List<Logger> mLoggers = Collections.emptyList();
        private AdsCampaignModule.DataSource mAdsCampaignDataSource;

        private Builder() {
        }

        private Builder(Configuration configuration) {
            this.mApiServer = configuration.mApiServer;
            this.mProjectKey = configuration.mProjectKey;
            this.mUserAgent = configuration.mUserAgent;
            this.mCountry = configuration.mCountry;
            this.mLoggers = configuration.mLoggers;
            this.mAdsCampaignDataSource = configuration.mAdsCampaignDataSource;
        }

        public Builder apiServer(@NonNull ApiServer apiServer) {
            this.mApiServer = apiServer;
            return this;
        }

        public Builder projectKey(@Nullable String projectKey) {
            this.mProjectKey = projectKey;
            return this;
        }

        public Builder userAgent(@Nullable String userAgent) {
            this.mUserAgent = userAgent;
            return this;
        }

        public Builder country(@Nullable String country) {
            this.mCountry = country;
            return this;
        }

        public Builder loggers(Logger... loggers) {
            this.mLoggers = Collections.unmodifiableList(Arrays.asList(loggers));
            return this;
        }

        public Builder adsCampaignDataSource(@Nullable AdsCampaignModule.DataSource dataSource) {
            this.mAdsCampaignDataSource = dataSource;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
