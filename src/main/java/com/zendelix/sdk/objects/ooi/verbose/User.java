/*
 * Holds a user's membership, stats, web profile, contact, achievements, regions, permissions,
 * follow flags towards the signed-in user, account settings, logon organizations, connected
 * accounts and facility flag. These sit on top of the detailed-object fields inherited from
 * OoiDetailed. Jackson reads a user by creating a Builder, calling the setter named by each JSON
 * property, skipping unknown properties and then calling build(). The constructor turns any null
 * list into an empty one, while single objects are passed through and may be null. newBuilder()
 * fills a Builder from an existing user so a changed copy can be built.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.ConnectedAccount;
import com.zendelix.sdk.objects.ooi.AccountSettings;
import com.zendelix.sdk.objects.ooi.LogonOrganization;
import com.zendelix.sdk.objects.ooi.Membership;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.objects.ooi.UserPermissions;
import com.zendelix.sdk.objects.ooi.UserStats;
import com.zendelix.sdk.objects.ooi.WebProfile;
import com.zendelix.sdk.objects.ooi.Contact;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * The whole of a user's profile: membership, activity counts, regions, permissions and how they relate to the signed-in user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = User.Builder.class)
public class User extends OoiDetailed {

    private final Membership mMembership;
    private final UserStats mStats;
    private final WebProfile mWebProfile;
    private final Contact mContact;
    private final List<IdObject> mAchievements;
    private final RelatedRegion mPrimaryRegion;
    private final List<RelatedRegion> mRegions;
    private final UserPermissions mPermissions;
    /**
     * Primitive flags: when the JSON leaves them out they keep the builder's default of false.
     */
    private final boolean mFollowedByLoggedInUser;
    private final boolean mFollowsLoggedInUser;
    private final AccountSettings mAccountSettings;
    private final List<LogonOrganization> mLogonOrgs;

    private final List<ConnectedAccount> mConnectedAccounts;
    /**
     * Also a primitive, so a missing value reads as false and not as unknown.
     */
    private final boolean mFacilityResponsible;

    protected User(Builder builder) {
        super(builder);
        // The four lists (connected accounts, achievements, regions, logon organizations) are
        // handled the same way: null becomes an empty list, and any other list goes through
        // CollectionUtils.safeCopy.
        this.mConnectedAccounts = builder.mConnectedAccounts != null ? CollectionUtils.safeCopy(builder.mConnectedAccounts) : Collections.emptyList();
        this.mFacilityResponsible = builder.mFacilityResponsible;
        // Object-valued fields are stored as given, so the user shares them with the builder and
        // any of them may be null.
        this.mMembership = builder.mMembership;
        this.mStats = builder.mStats;
        this.mWebProfile = builder.mWebProfile;
        this.mContact = builder.mContact;
        this.mAchievements = builder.mAchievements != null ? CollectionUtils.safeCopy(builder.mAchievements) : Collections.emptyList();
        this.mPrimaryRegion = builder.mPrimaryRegion;
        this.mRegions = builder.mRegions != null ? CollectionUtils.safeCopy(builder.mRegions) : Collections.emptyList();
        this.mPermissions = builder.mPermissions;
        this.mFollowedByLoggedInUser = builder.mFollowedByLoggedInUser;
        this.mFollowsLoggedInUser = builder.mFollowsLoggedInUser;
        this.mAccountSettings = builder.mAccountSettings;
        this.mLogonOrgs = builder.mLogonOrgs != null ? CollectionUtils.safeCopy(builder.mLogonOrgs) : Collections.emptyList();
    }

    /**
     * The organizations the user may act for.
     */
    @JsonProperty("logonOrgs")
    public List<LogonOrganization> getLogonOrgs() {
        // Empty rather than null when the JSON has no logonOrgs.
        return mLogonOrgs;
    }

    @JsonProperty("membership")
    public Membership getMembership() {
        return mMembership;
    }

    @JsonProperty("stats")
    public UserStats getStats() {
        return mStats;
    }

    /**
     * The user's profiles on other sites.
     */
    @JsonProperty("webProfile")
    public WebProfile getWebProfile() {
        return mWebProfile;
    }

    /**
     * How to reach the user (their homepage).
     */
    @JsonProperty("contact")
    public Contact getContact() {
        return mContact;
    }

    /**
     * The challenges the user completed.
     */
    @JsonProperty("achievements")
    public List<IdObject> getAchievements() {
        // Empty rather than null when the JSON has no achievements.
        return mAchievements;
    }

    @JsonProperty("primaryRegion")
    public RelatedRegion getPrimaryRegion() {
        return mPrimaryRegion;
    }

    @JsonProperty("regions")
    public List<RelatedRegion> getRegions() {
        return mRegions;
    }

    @JsonProperty("permissions")
    public UserPermissions getPermissions() {
        return mPermissions;
    }

    @JsonProperty("followedByLoggedInUser")
    public boolean isFollowedByLoggedInUser() {
        return mFollowedByLoggedInUser;
    }

    @JsonProperty("followsLoggedInUser")
    public boolean isFollowsLoggedInUser() {
        return mFollowsLoggedInUser;
    }

    /**
     * The signed-in user's own settings; other users' profiles have none.
     */
    @JsonProperty("accountSettings")
    public AccountSettings getAccountSettings() {
        // Null when the JSON has no accountSettings.
        return mAccountSettings;
    }

    /**
     * The other services (devices, platforms) the user connected the account with.
     */
    @JsonProperty("connectedAccounts")
    public List<ConnectedAccount> getConnectedAccounts() {
        // Empty rather than null when the JSON has no connectedAccounts.
        return mConnectedAccounts;
    }

    /**
     * Whether the user may take responsibility for facilities.
     */
    @JsonProperty("facilityResponsible")
    public boolean isFacilityResponsible() {
        return mFacilityResponsible;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<User.Builder, User> {

        private Membership mMembership;
        private UserStats mStats;
        private WebProfile mWebProfile;
        private Contact mContact;
        private List<IdObject> mAchievements;
        private RelatedRegion mPrimaryRegion;
        private List<RelatedRegion> mRegions;
        private UserPermissions mPermissions;
        /**
         * Java starts these booleans at false, so JSON that omits followedByLoggedInUser and
         * followsLoggedInUser produces a user who neither follows nor is followed by the signed-in
         * user.
         */
        private boolean mFollowedByLoggedInUser;
        private boolean mFollowsLoggedInUser;
        private AccountSettings mAccountSettings;
        private List<LogonOrganization> mLogonOrgs;

        private List<ConnectedAccount> mConnectedAccounts;
        /**
         * Also false until facilityResponsible() is called.
         */
        private boolean mFacilityResponsible;

        public Builder() {
        }

        /**
         * Reads each value through the getters. Lists come back as the user holds them, so until a
         * setter replaces them the builder shares list and object references with the source user.
         */
        public Builder(User copy) {
            super(copy);
            mConnectedAccounts = copy.getConnectedAccounts();
            mFacilityResponsible = copy.isFacilityResponsible();
            mMembership = copy.getMembership();
            mStats = copy.getStats();
            mWebProfile = copy.getWebProfile();
            mContact = copy.getContact();
            mAchievements = copy.getAchievements();
            mPrimaryRegion = copy.getPrimaryRegion();
            mRegions = copy.getRegions();
            mPermissions = copy.getPermissions();
            mFollowedByLoggedInUser = copy.isFollowedByLoggedInUser();
            mFollowsLoggedInUser = copy.isFollowsLoggedInUser();
            mAccountSettings = copy.getAccountSettings();
            mLogonOrgs = copy.getLogonOrgs();
        }

        @JsonProperty("logonOrgs")
        public Builder logonOrgs(List<LogonOrganization> logonOrgs) {
            mLogonOrgs = logonOrgs;
            return this;
        }

        @JsonProperty("membership")
        public Builder membership(Membership membership) {
            mMembership = membership;
            return this;
        }

        @JsonProperty("stats")
        public Builder stats(UserStats stats) {
            mStats = stats;
            return this;
        }

        @JsonProperty("webProfile")
        public Builder webProfile(WebProfile webProfile) {
            mWebProfile = webProfile;
            return this;
        }

        @JsonProperty("contact")
        public Builder contact(Contact contact) {
            mContact = contact;
            return this;
        }

        @JsonProperty("achievements")
        public Builder achievements(List<IdObject> achievements) {
            mAchievements = achievements;
            return this;
        }

        @JsonProperty("primaryRegion")
        public Builder primaryRegion(RelatedRegion primaryRegion) {
            mPrimaryRegion = primaryRegion;
            return this;
        }

        @JsonProperty("regions")
        public Builder regions(List<RelatedRegion> regions) {
            mRegions = regions;
            return this;
        }

        @JsonProperty("permissions")
        public Builder permissions(UserPermissions permissions) {
            mPermissions = permissions;
            return this;
        }

        @JsonProperty("followedByLoggedInUser")
        public Builder followedByLoggedInUser(boolean followedByLoggedInUser) {
            mFollowedByLoggedInUser = followedByLoggedInUser;
            return this;
        }

        @JsonProperty("followsLoggedInUser")
        public Builder followsLoggedInUser(boolean followsLoggedInUser) {
            mFollowsLoggedInUser = followsLoggedInUser;
            return this;
        }

        @JsonProperty("accountSettings")
        public Builder accountSettings(AccountSettings accountSettings) {
            mAccountSettings = accountSettings;
            return this;
        }

        @JsonProperty("connectedAccounts")
        public Builder connectedAccounts(List<ConnectedAccount> connectedAccounts) {
            mConnectedAccounts = connectedAccounts;
            return this;
        }

        @JsonProperty("facilityResponsible")
        public Builder facilityResponsible(boolean facilityResponsible) {
            mFacilityResponsible = facilityResponsible;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public User build() {
            // Each call makes a new User from the builder's current values; the lists pass through
            // the constructor's null check again.
            return new User(this);
        }
    }
}
