/*
 * Defines the actions a user can take on an item's detail page, and for each one both whether it
 * is offered and what it does. isAvailableFor decides from the item's type, publication state,
 * feature flags, the signed-in user and purchases whether an action applies. performAction carries
 * it out against the hosting OoiDetailFragment and does not repeat that check. Menu entries reach
 * the constants through fromMenuItemId, and moreMenuItems keeps only entries whose action is
 * available. Many actions come in pairs: a REQUEST_ or confirmation step shows a dialog, and a
 * separate constant does the work. The static helpers further down continue those confirmations
 * and asynchronous repository requests, mostly by requesting a sync and updating or navigating the
 * fragment.
 */
package knowledge;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import gallery.GalleryFragmentFactory;

import messages.MessageBuilder;

import com.zendelix.navigation.R;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.community.query.content.AuthorsContentQuery;
import com.zendelix.sdk.api.community.query.content.BasketsContentQuery;
import com.zendelix.sdk.api.community.query.content.ConditionsContentQuery;
import com.zendelix.sdk.api.community.query.content.HutsContentQuery;
import com.zendelix.sdk.api.community.query.content.LodgingsContentQuery;
import com.zendelix.sdk.api.community.query.content.PoisContentQuery;
import com.zendelix.sdk.api.community.query.content.ToursContentQuery;
import com.zendelix.sdk.api.contents.related.RelatedQuery;
import com.zendelix.sdk.api.sync.BasketsRepository;
import com.zendelix.sdk.api.sync.Repository;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.api.sync.RepositoryUtils;
import com.zendelix.sdk.objects.ooi.GroupState;
import com.zendelix.sdk.objects.ooi.HutInfo;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Meta;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.zendelix.sdk.objects.ooi.Source;
import com.zendelix.sdk.objects.ooi.snippet.EventSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet;
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet;
import com.zendelix.sdk.objects.ooi.verbose.Basket;
import com.zendelix.sdk.objects.ooi.verbose.Challenge;
import com.zendelix.sdk.objects.ooi.verbose.Document;
import com.zendelix.sdk.objects.ooi.verbose.Event;
import com.zendelix.sdk.objects.ooi.verbose.Facility;
import com.zendelix.sdk.objects.ooi.verbose.Hut;
import com.zendelix.sdk.objects.ooi.verbose.Literature;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.objects.ooi.verbose.Organization;
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup;
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity;
import com.zendelix.sdk.objects.ooi.verbose.Tour;
import com.zendelix.sdk.objects.ooi.verbose.Track;
import com.zendelix.sdk.objects.ooi.verbose.User;
import com.zendelix.sdk.utils.BundleUtils;
import com.zendelix.sdk.utils.CollectionUtils;
import com.zendelix.sdk.utils.ConnectivityUtils;
import com.zendelix.sdk.utils.UrlUtils;
import com.zendelix.showcase.OAApplication;
import com.zendelix.showcase.AnalyticsTracker;
import com.zendelix.showcase.UriIntentFactory;
import com.zendelix.showcase.framework.ModuleFragment;
import androidx.fragment.app.Fragment;
import com.zendelix.showcase.framework.ItemListFragment;
import com.zendelix.showcase.map.MapBoxFragment;
import com.zendelix.showcase.offline.OfflineRemoval;
import com.zendelix.showcase.offline.SaveOfflineService;
import com.zendelix.showcase.settings.PreferenceStore;

import ec.DimensionUtils;
import app.text.HtmlTextUtils;
import network.NetworkUtils;
import com.zendelix.sdk.utils.StringUtils;

import features.NavigationFeature;

import fe.ListConfig;

import app.team.ParticipantsFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;

import app.ui.BaseWebFragment;
import app.ui.ConditionEditFragment;
import ui.CreateTeamActivityFragment;
import app.ui.EditCommentFragment;
import app.ui.Flight3dFragment;
import ui.FlightVideoCreationFragment;
import app.ui.ListFragmentFactory;
import app.ui.OoiContributionsFragment;
import app.ui.OoiDetailFragment;
import ui.OoiListFragment;
import app.ui.SocialGroupMembersFragment;
import ui.TaskFormFactory;
import app.ui.TourEditFragment;
import app.ui.TourPlannerModuleFragment;
import app.ui.TrackRecorderModuleFragment;
import app.ui.UserProfileFragment;

import app.deeplink.DocumentDialogFragment;
import deeplink.GpxExportDialog;
import app.deeplink.RuntimeConfig;

import modules.AllDatesFragment;
import modules.ContactFragment;
import modules.CurrentInformationFragment;
import app.detail.modules.CurrentRisksFragment;
import app.detail.modules.CurrentWeatherFragment;
import app.detail.modules.DescriptionFragment;
import app.detail.modules.GettingThereDialogs;
import modules.DetailsFragment;
import modules.GettingThereModuleFragment;
import modules.LiteratureFragment;
import modules.OpeningHoursFragment;
import modules.RoadbookFragment;
import modules.SignpostFragment;
import modules.SkiResortCurrentInfoFragment;
import modules.SkipassesFragment;
import app.detail.modules.StatisticsFragment;

import app.challenges.ParticipantHostFragment;
import app.challenges.ChallengeTracksFragment;

import app.category.AppRepositories;
import storage.OfflineContent;

import app.menu.NavItemType;
import app.menu.OoiNavigator;
import app.menu.PopupMenuHolder;

import app.viewmodel.OoiDetailViewModel2;
import app.viewmodel.OoiEditViewModel;

import pagewidget.PageWidgetFactory;

import location.LocationUtils;

import tracking.TrackingModels;

import logging.AppLogger;
import app.util.OoiMenuUtils;
import common.OoiMenuHelper;

import checkin.CheckInService;

import errors.FragmentErrorUtils;

import dialogs.AlertDialogFragment;

import geo.LatLngBoundsConverter;
import content.OoiUtils;
import app.helpers.SocialGroupUtils;
import teamactivities.TeamActivityUtils;

import purchase.PurchaseManager;


import video.VideoCreationDialog;

import elevation.ElevationProfileDialog;

/**
 * Each constant is a dispatch key in both switches below. Several are also used through name() as
 * the tag of the dialog they open, so renaming a constant changes that tag too.
 */
public enum OoiAction {
    BOOKMARK,
    CALL_CELL_PHONE,
    CALL_PHONE,
    CLAIM_RESPONSIBILITY,
    STAR_LIST,
    FOLLOW,
    UNFOLLOW,
    /**
     * A REQUEST_ constant only shows a confirmation dialog in performAction; the unprefixed
     * constant next to it performs the change itself.
     */
    REQUEST_CONVERT_PLAN_TO_ROUTE,
    CONVERT_PLAN_TO_ROUTE,
    REQUEST_CONVERT_TRACK_TO_ROUTE,
    CONVERT_TRACK_TO_ROUTE,
    /**
     * Offered for tours when the flight_3d__enabled flag is set; performAction only asks, in a
     * dialog, whether a video should be made.
     */
    CONVERTED_TRACK_TO_ROUTE,
    DOWNLOAD,
    DOWNLOAD_WITHOUT_IMAGES,
    EMAIL,
    EXPORT_GPX,
    COPY_ROUTE,
    EXTENDED_ELEVATION_PROFILE,
    FLIGHT_3D,
    PUBLISH_TRACK,
    FLIGHT_VIDEO_CREATION,
    LEAVE_SOCIAL_GROUP,
    JOIN_SOCIAL_GROUP,
    ACCEPT_SOCIAL_GROUP_INVITATION,
    REJECT_SOCIAL_GROUP_INVITATION,
    REQUEST_SOCIAL_GROUP_JOIN,
    LEAVE_TEAM_ACTIVITY,
    JOIN_TEAM_ACTIVITY,
    ACCEPT_TEAM_ACTIVITY_INVITATION,
    REJECT_TEAM_ACTIVITY_INVITATION,
    REQUEST_TEAM_ACTIVITY_JOIN,
    REQUEST_CANCEL_TEAM_ACTIVITY,
    CANCEL_TEAM_ACTIVITY,
    NEW_REVIEW,
    NEW_QUESTION,
    NEW_CONDITION,
    NEW_INSPECTION,
    NEW_TASK,
    OPEN_ACCESS_TOURS,
    OPEN_ACCESSIBILITY_REPORT,
    OPEN_ALL_DATES,
    OPEN_AUTHOR,
    OPEN_AUTHORS,
    OPEN_BOOKING,
    OPEN_REVIEWS,
    OPEN_QUESTIONS,
    OPEN_CLASSIFIED_POI_DESCRIPTION,
    OPEN_CONDITIONS,
    OPEN_ORGANIZATION_CONDITIONS,
    OPEN_CONTACT,
    OPEN_SKI_RESORT_CURRENT_INFORMATION,
    OPEN_CURRENT_RISKS,
    OPEN_CURRENT_WEATHER,
    OPEN_DESCRIPTION,
    OPEN_DETAILS,
    OPEN_FACILITY_DOCUMENTS,
    OPEN_GALLERY,
    OPEN_GETTING_THERE_MODULE,
    OPEN_GETTING_THERE_DIALOG,
    OPEN_HOMEPAGE,
    OPEN_HUTS,
    OPEN_INQUIRE,
    OPEN_POI_RECOMMENDATIONS,
    OPEN_ORGANIZATION_LISTS,
    OPEN_OPENING_HOURS,
    OPEN_LITERATURE,
    OPEN_LODGINGS,
    OPEN_MAP,
    OPEN_OOIS,
    OPEN_POIS,
    OPEN_CURRENT_INFORMATION,
    OPEN_REST_STOPS,
    OPEN_RISK_DESCRIPTION,
    OPEN_ROADBOOK,
    OPEN_SHOP_URL,
    OPEN_SIGNPOST_DETAILS,
    OPEN_SKI_LODGINGS,
    OPEN_SKI_RESORT_REST_STOPS,
    OPEN_SKIPASSES,
    OPEN_SOCIAL_PROFILE_FACEBOOK,
    OPEN_SOCIAL_PROFILE_GOOGLE,
    OPEN_SOCIAL_PROFILE_INSTAGRAM,
    OPEN_SOCIAL_PROFILE_LINKED_IN,
    OPEN_SOCIAL_PROFILE_TWITTER,
    OPEN_SOCIAL_PROFILE_XING,
    OPEN_SOCIAL_PROFILE_YOUTUBE,
    OPEN_SOURCE,
    OPEN_STAGES,
    OPEN_PART_OF_STAGES,
    OPEN_STATISTICS,
    OPEN_TASKS,
    OPEN_TECHNIQUE_DESCRIPTION,
    OPEN_TOUR_PLANNER,
    OPEN_TOUR_RECOMMENDATIONS,
    OPEN_ORGANIZATION_TOURS,
    OPEN_TRANSIT_TOURS,
    OPEN_WEBSITE,
    OPEN_TICKET_URL,
    OPEN_RESPONSIBLES,
    OPEN_SOCIAL_GROUPS_PARTICIPANTS,
    PLAN_A_ROUTE,
    PRINT_OR_SEND_PDF,
    REMOVE_DOWNLOAD,
    /**
     * The menu's download entry maps here through fromMenuItemId. It leads to DOWNLOAD either
     * directly or through a dialog, by way of handleSaveOffline and startOfflineDownload.
     */
    REQUEST_DOWNLOAD,
    SEND_QR_CODE,
    SET_PUBLIC,
    SHOW_KNOWLEDGE_PAGE_EXPLORERS_CHOICE,
    SHOW_KNOWLEDGE_PAGE_VERIFIED_PARTNER,
    SHOW_MORE_MENU,
    START_NAVIGATION,
    TOGGLE_ON_MY_MAP,
    USE_AS_TEMPLATE,
    CONNECTED_ACCOUNTS_SEND_ROUTE,
    CHALLENGE_SIGNUP,
    REQUEST_CHALLENGE_SIGNUP,
    CHALLENGE_LEAVE,
    REQUEST_CHALLENGE_LEAVE,
    CHALLENGE_POI_CHECK_IN,
    OPEN_RELATED_TRACKS,
    OPEN_CHALLENGES_LEADERBOARD,
    OPEN_ORGANIZATION,
    OPEN_CHALLENGES_REWARDS,
    CREATE_TEAM_ACTIVITY,
    OPEN_TEAM_ACTIVITY_RELATED_OOI,
    ADD_TEAM_ACTIVITY_PARTICIPANTS;


    /**
     * Fragment tag of the getting-there dialog; performAction looks this tag up before showing the
     * dialog, so a second tap does not open a second copy.
     */
    public static final String TAG_GETTING_THERE_DIALOG = "verbose_action_getting_there_dialog";


    /**
     * Returns false at the first rule an action fails. Constants without a case fall through to
     * default and are always available, so a new action that needs a rule must get its own case.
     * Several rules read the signed-in user from AppRepositories, which is looked up by
     * Application; that is why the application context is cast here.
     */
    public boolean isAvailableFor(Context context, @NonNull OoiDetailed ooi) {
        Application application = (Application) context.getApplicationContext();
        switch (this) {
            case TOGGLE_ON_MY_MAP:
                // getValue() is the signed-in user, or null when isLoggedIn would return false.
                // Unpublished items qualify only when the current user owns them.
                AppRepositories repositories = AppRepositories.getInstance(application);
                User user = repositories.getValue();
                if (!isPublished(ooi) && !isOwnedContent2(context, ooi)) {
                    return false;
                }

                // Collecting in My Map requires a purchase or a subscription.
                if (!PurchaseManager.isPurchased(context) && !FragmentErrorUtils.hasSubscription(user)) {
                    return false;
                }

                // BOOKMARK refuses the same thirteen types. Every type not in this list may be
                // collected in My Map once the earlier checks pass.
                if (ooi.getType() == OoiType.ACCESSIBILITY_REPORT ||
                        ooi.getType() == OoiType.AVALANCHE_REPORT ||
                        ooi.getType() == OoiType.BASKET ||
                        ooi.getType() == OoiType.CHALLENGE ||
                        ooi.getType() == OoiType.CUSTOM_PAGE ||
                        ooi.getType() == OoiType.GUIDE ||
                        ooi.getType() == OoiType.IMAGE ||
                        ooi.getType() == OoiType.KNOWLEDGE_PAGE ||
                        ooi.getType() == OoiType.LANDING_PAGE ||
                        ooi.getType() == OoiType.ORGANIZATION ||
                        ooi.getType() == OoiType.REGION ||
                        ooi.getType() == OoiType.USER ||
                        ooi.getType() == OoiType.OTHER) {
                    return false;
                }
                return true;
            // FOLLOW and UNFOLLOW split organizations by isFollowing, so exactly one of the two is
            // offered for any organization and neither is offered for other types.
            case FOLLOW:
                if (ooi.getType() != OoiType.ORGANIZATION) {
                    return false;
                }
                return !RepositoryManager.instance(context).getSocialFollowing().isFollowing(ooi);
            case UNFOLLOW:
                if (ooi.getType() != OoiType.ORGANIZATION) {
                    return false;
                }
                return RepositoryManager.instance(context).getSocialFollowing().isFollowing(ooi);
            // Only published lists that belong to someone else can be starred; a list the user
            // owns is refused even when published.
            case STAR_LIST:
                if (ooi.getType() != OoiType.BASKET) {
                    return false;
                }
                if (!isPublished(ooi)) {
                    return false;
                }
                if (isOwnedContent2(context, ooi)) {
                    return false;
                }
                return true;
            case REQUEST_CONVERT_PLAN_TO_ROUTE:
            case CONVERT_PLAN_TO_ROUTE:
                // The Tour cast is reached only after the type test succeeds, because && stops at
                // the first false operand. Only tours carrying the PLAN label are converted, and a
                // premium item needs access.
                return ooi.getType() == OoiType.TOUR && ((Tour) ooi).hasLabel(Label.PLAN) && hasPremiumAccess(ooi);
            case REQUEST_CONVERT_TRACK_TO_ROUTE:
            case CONVERT_TRACK_TO_ROUTE:
                return ooi.getType() == OoiType.TRACK;
            case CONVERTED_TRACK_TO_ROUTE:
                // CONVERTED_TRACK_TO_ROUTE depends on the flight_3d__enabled flag rather than on a
                // video flag, because its dialog offers a flight video.
                return ooi.getType() == OoiType.TOUR
                        && context.getResources().getBoolean(R.bool.flight_3d__enabled);
            // A member who owns the group cannot leave it; every social-group case except
            // REQUEST_SOCIAL_GROUP_JOIN is switched off by the social_groups__enabled flag.
            case LEAVE_SOCIAL_GROUP: {
                if (!context.getResources().getBoolean(R.bool.social_groups__enabled)) {
                    return false;
                }
                if (ooi.getType() != OoiType.SOCIAL_GROUP) {
                    return false;
                }
                SocialGroup socialGroup = (SocialGroup) ooi;
                return SocialGroupUtils.isMember(socialGroup, context) && !SocialGroupUtils.isOwner(socialGroup, context);
            }
            case JOIN_SOCIAL_GROUP: {
                if (!context.getResources().getBoolean(R.bool.social_groups__enabled)) {
                    return false;
                }
                if (ooi.getType() != OoiType.SOCIAL_GROUP) {
                    return false;
                }
                // Only public groups can be joined directly; private ones go through
                // REQUEST_SOCIAL_GROUP_JOIN.
                SocialGroup socialGroup = (SocialGroup) ooi;
                return !SocialGroupUtils.isMember(socialGroup, context) && socialGroup.getGroupState() == GroupState.PUBLIC;
            }
            case ACCEPT_SOCIAL_GROUP_INVITATION:
            case REJECT_SOCIAL_GROUP_INVITATION: {
                if (!context.getResources().getBoolean(R.bool.social_groups__enabled)) {
                    return false;
                }
                if (ooi.getType() != OoiType.SOCIAL_GROUP) {
                    return false;
                }
                SocialGroup socialGroup = (SocialGroup) ooi;
                // The invitation is pending while the user is invited and has not accepted. Accept
                // and reject share this rule, so both buttons appear together and disappear
                // together.
                return SocialGroupUtils.isInvited(socialGroup, context)
                        && !SocialGroupUtils.hasAcceptedInvitation(socialGroup, context);
            }
            // Requesting covers private groups only, while JOIN_SOCIAL_GROUP requires a public
            // one, so the two are never both offered for the same group. A user who already asked
            // is not offered the request again.
            case REQUEST_SOCIAL_GROUP_JOIN: {
                if (ooi.getType() != OoiType.SOCIAL_GROUP) {
                    return false;
                }
                SocialGroup socialGroup = (SocialGroup) ooi;
                return !SocialGroupUtils.isMember(socialGroup, context)
                        && !SocialGroupUtils.hasRequestedJoin(socialGroup, context)
                        && socialGroup.getGroupState() == GroupState.PRIVATE;
            }
            // Participants may leave, except the owner, who is offered cancelling instead through
            // REQUEST_CANCEL_TEAM_ACTIVITY.
            case LEAVE_TEAM_ACTIVITY: {
                if (ooi.getType() != OoiType.TEAM_ACTIVITY) {
                    return false;
                }
                TeamActivity teamActivity = (TeamActivity) ooi;
                return TeamActivityUtils.isParticipant(teamActivity, context)
                        && !TeamActivityUtils.isOwner(teamActivity, context);
            }
            // A non-participant joins directly only when the activity's visibility is PUBLIC.
            case JOIN_TEAM_ACTIVITY: {
                if (ooi.getType() != OoiType.TEAM_ACTIVITY) {
                    return false;
                }
                TeamActivity teamActivity = (TeamActivity) ooi;
                return !TeamActivityUtils.isParticipant(teamActivity, context)
                        && teamActivity.getVisibility() == TeamActivity.Visibility.PUBLIC;
            }
            case ACCEPT_TEAM_ACTIVITY_INVITATION:
            case REJECT_TEAM_ACTIVITY_INVITATION: {
                if (ooi.getType() != OoiType.TEAM_ACTIVITY) {
                    return false;
                }
                TeamActivity teamActivity = (TeamActivity) ooi;
                return TeamActivityUtils.isInvited(teamActivity, context)
                        && !TeamActivityUtils.hasAcceptedInvitation(teamActivity, context);
            }
            // Any visibility other than PRIVATE qualifies here. A public activity that the user
            // has not joined or asked to join therefore passes both this rule and
            // JOIN_TEAM_ACTIVITY.
            case REQUEST_TEAM_ACTIVITY_JOIN: {
                if (ooi.getType() != OoiType.TEAM_ACTIVITY) {
                    return false;
                }
                TeamActivity teamActivity = (TeamActivity) ooi;
                return !TeamActivityUtils.isParticipant(teamActivity, context)
                        && !TeamActivityUtils.hasRequestedJoin(teamActivity, context)
                        && !TeamActivityUtils.isOwner(teamActivity, context)
                        && teamActivity.getVisibility() != TeamActivity.Visibility.PRIVATE;
            }
            // Only the owner may cancel; the request shows a dialog and CANCEL_TEAM_ACTIVITY
            // performs the cancellation.
            case REQUEST_CANCEL_TEAM_ACTIVITY:
            case CANCEL_TEAM_ACTIVITY:
                if (ooi.getType() != OoiType.TEAM_ACTIVITY) {
                    return false;
                }
                return TeamActivityUtils.isOwner((TeamActivity) ooi, context);
            case NEW_CONDITION:
                // Conditions can be reported for tours that are not plans, and for tracks, points
                // of interest, huts and ski resorts. Example: a tour labelled PLAN gives false for
                // the first operand, and no later type matches, so the action is hidden.
                boolean isConditionType = (ooi.getType() == OoiType.TOUR && !((Tour) ooi).hasLabel(Label.PLAN))
                        || ooi.getType() == OoiType.TRACK
                        || ooi.getType() == OoiType.POI
                        || ooi.getType() == OoiType.HUT
                        || ooi.getType() == OoiType.SKIRESORT;
                if (!isConditionType) {
                    return false;
                }

                // The condition form needs a signed-in user, and a premium item also needs access,
                // so both are checked after the type rule.
                if (!isLoggedIn(context)) {
                    return false;
                }

                if (!hasPremiumAccess(ooi)) {
                    return false;
                }
                return true;
            case NEW_REVIEW:
            case NEW_QUESTION:
                // The premium check comes first, so a premium item without access is refused
                // whatever its type.
                if (!hasPremiumAccess(ooi)) {
                    return false;
                }
                // Not offered for organizations, planned tours, images and guides.
                return ooi.getType() != OoiType.ORGANIZATION &&
                        !(ooi.getType() == OoiType.TOUR && ((Tour) ooi).hasLabel(Label.PLAN)) &&
                        ooi.getType() != OoiType.IMAGE &&
                        ooi.getType() != OoiType.GUIDE;
            // GPX export applies to tours, tracks and points of interest, and only after their
            // premium, sync and publication checks pass.
            case EXPORT_GPX:
                if (ooi.getType() != OoiType.TOUR &&
                        ooi.getType() != OoiType.TRACK &&
                        ooi.getType() != OoiType.POI) {
                    return false;
                }
                if (!hasPremiumAccess(ooi)) {
                    return false;
                }
                // Content that is still unsynced is refused here.
                if (isUnsyncedContent2(context, ooi)) {
                    return false;
                }
                if (!isPublished(ooi) && !isOwnedContent2(context, ooi)) {
                    return false;
                }
                return true;
            case COPY_ROUTE:
                // Copying opens the tour planner on this tour, so only published tours or the
                // user's own tours qualify.
                if (ooi.getType() != OoiType.TOUR || !(ooi instanceof Tour)) {
                    return false;
                }
                if (!hasPremiumAccess(ooi)) {
                    return false;
                }
                return isPublished(ooi) || isOwnedContent2(context, ooi);
            // Any tour may start a team activity; no premium or login check is made here.
            case CREATE_TEAM_ACTIVITY:
                if (ooi.getType() != OoiType.TOUR) {
                    return false;
                }
                return true;
            // performAction's SET_PUBLIC handles exactly these two types: a tour's workflow
            // becomes PUBLISHED and a social group's state becomes PUBLIC.
            case SET_PUBLIC:
                if (ooi.getType() != OoiType.TOUR && ooi.getType() != OoiType.SOCIAL_GROUP) {
                    return false;
                }
                return true;
            case BOOKMARK:
                if (ooi.getType() == OoiType.ACCESSIBILITY_REPORT
                        || ooi.getType() == OoiType.AVALANCHE_REPORT
                        || ooi.getType() == OoiType.BASKET
                        || ooi.getType() == OoiType.CHALLENGE
                        || ooi.getType() == OoiType.CUSTOM_PAGE
                        || ooi.getType() == OoiType.GUIDE
                        || ooi.getType() == OoiType.IMAGE
                        || ooi.getType() == OoiType.KNOWLEDGE_PAGE
                        || ooi.getType() == OoiType.LANDING_PAGE
                        || ooi.getType() == OoiType.ORGANIZATION
                        || ooi.getType() == OoiType.REGION
                        || ooi.getType() == OoiType.USER
                        || ooi.getType() == OoiType.OTHER) {
                    return false;
                }
                if (!isPublished(ooi) && !isOwnedContent2(context, ooi)) {
                    return false;
                }
                return true;
            // These challenge actions need nothing but the type. CHALLENGE_SIGNUP does not look at
            // the terms, whereas REQUEST_CHALLENGE_SIGNUP below does.
            case CHALLENGE_SIGNUP:
            case CHALLENGE_LEAVE:
            case REQUEST_CHALLENGE_LEAVE:
            case OPEN_RELATED_TRACKS:
            case OPEN_CHALLENGES_LEADERBOARD:
            case OPEN_ORGANIZATION:
            case CHALLENGE_POI_CHECK_IN:
                return ooi.getType() == OoiType.CHALLENGE;
            case REQUEST_CHALLENGE_SIGNUP:
                // performAction shows the terms text as the dialog message, so the action is
                // hidden when the texts or their terms are missing.
                if (ooi.getType() != OoiType.CHALLENGE || ooi.getTexts() == null || ooi.getTexts().getTerms() == null) {
                    return false;
                }
                return true;
            case OPEN_CHALLENGES_REWARDS:
                // The reward button opens getPrizeButtonUrl(), so a challenge without that URL
                // does not offer it.
                if (ooi.getType() != OoiType.CHALLENGE || ((Challenge) ooi).getPrizeButtonUrl() == null) {
                    return false;
                }
                return true;
            case OPEN_SOCIAL_GROUPS_PARTICIPANTS:
                return ooi.getType() == OoiType.SOCIAL_GROUP;
            case OPEN_TEAM_ACTIVITY_RELATED_OOI:
                // performAction opens the related tour by this id, so an activity without one
                // hides the action.
                if (ooi.getType() != OoiType.TEAM_ACTIVITY || ((TeamActivity) ooi).getRelatedTourId() == null) {
                    return false;
                }
                return true;
            case ADD_TEAM_ACTIVITY_PARTICIPANTS:
                return ooi.getType() == OoiType.TEAM_ACTIVITY;
            case OPEN_INQUIRE:
                // An inquiry link is enough on its own. Without one, only a hut marked as an
                // official AV mountain hut qualifies; every other type gives false.
                if (OoiUtils.hasInquiry(ooi)) {
                    return true;
                }
                if (ooi.getType() == OoiType.HUT) {
                    return ((Hut) ooi).hasHutInfo(HutInfo.IS_OFFICIAL_AV_MOUNTAIN_HUT);
                }
                return false;
            case OPEN_GALLERY:
                // Both the image list and the URLs derived from it must be present; performAction
                // uses the same URL list to choose between one image and a grid.
                return ooi.getImages() != null && !OoiLists.getImageUrls(ooi).isEmpty();
            case OPEN_DESCRIPTION:
                // Either a short or a long text is enough; a texts object with both empty hides
                // the description.
                return ooi.getTexts() != null
                        && (StringUtils.hasText(ooi.getTexts().getShort()) || StringUtils.hasText(ooi.getTexts().getLong()));
            case OPEN_DETAILS:
                // This case and the ones that follow ask the submodule's own static check, so an
                // entry is shown only when the module it opens has content for this item.
                return DetailsFragment.hasDetails(ooi);
            case OPEN_ROADBOOK:
                return RoadbookFragment.hasRoadbook(ooi);
            case OPEN_GETTING_THERE_MODULE:
                if (!GettingThereModuleFragment.hasGettingThere(ooi) ||
                        !hasPremiumAccess(ooi)) {
                    return false;
                }
                return true;
            case OPEN_CLASSIFIED_POI_DESCRIPTION:
                return DescriptionFragment.hasDescription(ooi);
            case OPEN_CURRENT_RISKS:
                return CurrentRisksFragment.hasRiskDescription(ooi);
            case OPEN_CURRENT_WEATHER:
                return CurrentWeatherFragment.hasWeatherDescription(ooi);
            case OPEN_LITERATURE:
                return LiteratureFragment.hasLiterature(ooi);
            // Reviews and questions are listed only for published items, and a premium item also
            // needs access.
            case OPEN_REVIEWS:
            case OPEN_QUESTIONS:
                if (!isPublished(ooi)) {
                    return false;
                }
                if (!hasPremiumAccess(ooi)) {
                    return false;
                }
                return true;
            case OPEN_STATISTICS:
                return StatisticsFragment.isAccessible(ooi);
            case OPEN_SHOP_URL:
                return ooi.getType() == OoiType.LITERATURE && ((Literature) ooi).getShopUrl() != null;
            case OPEN_STAGES:
                // The list actions from here on are offered only when the related list from
                // OoiLists is non-empty, so the list screens never open empty.
                return !OoiLists.getStages(ooi).isEmpty();
            case OPEN_PART_OF_STAGES:
                return !OoiLists.getPartOfStages(ooi).isEmpty();
            case OPEN_OOIS:
                return !OoiLists.getRelatedOois(ooi).isEmpty();
            case OPEN_RESPONSIBLES:
                // Only facilities have responsible persons; the action needs at least one.
                return ooi.getType() == OoiType.FACILITY && ((Facility) ooi).getResponsiblePersons().size() > 0;
            case OPEN_CURRENT_INFORMATION:
                return CurrentInformationFragment.hasCurrentInformation(ooi);
            case OPEN_SKIPASSES:
                return SkipassesFragment.hasSkipasses(ooi);
            // Both rest-stop actions read the same list; performAction uses it with two different
            // titles.
            case OPEN_REST_STOPS:
            case OPEN_SKI_RESORT_REST_STOPS:
                return !OoiLists.getRestStops(ooi).isEmpty();
            case OPEN_SKI_LODGINGS:
                return !OoiLists.getSkiLodgings(ooi).isEmpty();
            case OPEN_TOUR_RECOMMENDATIONS:
                return !OoiLists.getTourRecommendations(ooi).isEmpty();
            case OPEN_TRANSIT_TOURS:
                return !OoiLists.getTransitTours(ooi).isEmpty();
            case OPEN_ACCESS_TOURS:
                return !OoiLists.getAccessTours(ooi).isEmpty();
            case OPEN_ACCESSIBILITY_REPORT:
                return !OoiLists.getAccessibilityReports(ooi).isEmpty();
            case OPEN_CONTACT:
                return ContactFragment.hasContact(ooi);
            case OPEN_SKI_RESORT_CURRENT_INFORMATION:
                return SkiResortCurrentInfoFragment.hasCurrentInfo(ooi);
            case OPEN_AUTHOR:
                // The item needs an author with an id and must be published, and the author's own
                // workflow must be PUBLISHED as well, so an unpublished profile is never opened.
                if (ooi.getMeta() == null || ooi.getMeta().getAuthor() == null ||
                        ooi.getMeta().getAuthor().getId() == null) {
                    return false;
                }
                if (!isPublished(ooi)) {
                    return false;
                }
                return ooi.getMeta().getAuthor().getWorkflow() == Meta.WorkflowState.PUBLISHED;
            case OPEN_SOURCE:
                // A source is opened as its own detail page, so it needs an id and the item must
                // be published.
                if (ooi.getMeta() == null || ooi.getMeta().getSource() == null ||
                        ooi.getMeta().getSource().getId() == null) {
                    return false;
                }
                if (!isPublished(ooi)) {
                    return false;
                }
                return true;
            case OPEN_ALL_DATES:
                return AllDatesFragment.hasAllDates(ooi);
            case OPEN_POI_RECOMMENDATIONS:
                return !OoiLists.getPoiRecommendations(ooi).isEmpty();
            case CALL_PHONE:
                return OoiUtils.getPhoneNumber(ooi) != null;
            case OPEN_WEBSITE:
                // The website must be non-null and non-empty; performAction repeats the same
                // getWebsite call with the same argument.
                String website = OoiLists.getWebsite(ooi, false);
                return website != null && !website.isEmpty();
            case OPEN_TICKET_URL:
                // Only events carry registration info; for every other type ticketUrl stays null
                // and the action is hidden.
                String ticketUrl = null;
                if (ooi.getType() == OoiType.EVENT) {
                    EventSnippet eventSnippet = (Event) ooi;
                    if (eventSnippet.getRegistrationInfo() != null) {
                        ticketUrl = eventSnippet.getRegistrationInfo().getTicketUrl();
                    }
                }
                return ticketUrl != null && !ticketUrl.isEmpty();
            case OPEN_HOMEPAGE:
                return OoiUtils.getHomepage(ooi) != null;

            case DOWNLOAD:
            case DOWNLOAD_WITHOUT_IMAGES:
            case REMOVE_DOWNLOAD:
            case REQUEST_DOWNLOAD: {
                // Downloaded content stays available, so that it can be removed.
                if (OfflineContent.isSavedOffline(context, ooi.getId())) {
                    return true;
                }

                // An unpublished item qualifies when the dms__enabled flag is set or the user owns
                // it. Example: unpublished, flag off and not owned gives true && true && true, so
                // false is returned.
                if (!isPublished(ooi) && !context.getResources().getBoolean(R.bool.dms__enabled)
                        && !isOwnedContent2(context, ooi)) {
                    return false;
                }
                if (RepositoryManager.instance(context).utils().isUnsyncedContent(ooi)) {
                    return false;
                }

                // Nine types can be saved offline; any other type is refused here.
                if (ooi.getType() != OoiType.TOUR &&
                        ooi.getType() != OoiType.TRACK &&
                        ooi.getType() != OoiType.POI &&
                        ooi.getType() != OoiType.EVENT &&
                        ooi.getType() != OoiType.LODGING &&
                        ooi.getType() != OoiType.HUT &&
                        ooi.getType() != OoiType.SKIRESORT &&
                        ooi.getType() != OoiType.OFFER &&
                        ooi.getType() != OoiType.FACILITY) {
                    return false;
                }

                // When both destination_app__enabled and offline__enabled are set, no purchase is
                // needed. Example: destination on and offline off, not purchased and not premium
                // gives (false || true) && true && true, so the download is refused.
                if ((!context.getResources().getBoolean(R.bool.destination_app__enabled) ||
                        !context.getResources().getBoolean(R.bool.offline__enabled))
                        && !PurchaseManager.isPurchased(context) && !isPremiumUser(context)) {
                    return false;
                }

                if (!hasPremiumAccess(ooi)) {
                    return false;
                }
                return true;
            }
            case FLIGHT_3D:
                // A 3D flight needs a tour, ski resort or track, premium access when the item is
                // premium, and a membership level above 1 or a purchase.
                if (ooi.getType() != OoiType.TOUR &&
                        ooi.getType() != OoiType.SKIRESORT &&
                        ooi.getType() != OoiType.TRACK) {
                    return false;
                }

                if (!hasPremiumAccess(ooi)) {
                    return false;
                }

                if (!hasMembership(context) && !PurchaseManager.isPurchased(context)) {
                    return false;
                }
                return true;
            case FLIGHT_VIDEO_CREATION:
                // There are two ways to qualify: a tour that is not a plan while the
                // flight_video__enabled flag is set, or the user's own track with a pro membership
                // or a purchase. The flag is not consulted on the track path.
                if (context.getResources().getBoolean(R.bool.flight_video__enabled)
                        && ooi.getType() == OoiType.TOUR && !((Tour) ooi).hasLabel(Label.PLAN)) {
                    return true;
                }
                if (ooi.getType() == OoiType.TRACK && isOwnedContent2(context, ooi)
                        && (isProMember(context) || PurchaseManager.isPurchased(context))) {
                    return true;
                }
                return false;
            case PUBLISH_TRACK:
                // Tracks are offered publishing until their workflow is PUBLISHED.
                if (ooi.getType() != OoiType.TRACK) {
                    return false;
                }
                return ooi.getMeta().getWorkflow() != Meta.WorkflowState.PUBLISHED;
            // These actions list content of an organization, queried by the organization's id in
            // performAction, so they apply only to organizations.
            case OPEN_ORGANIZATION_TOURS:
            case OPEN_ORGANIZATION_LISTS:
            case OPEN_ORGANIZATION_CONDITIONS:
            case OPEN_AUTHORS:
            case OPEN_LODGINGS:
            case OPEN_HUTS:
            case OPEN_POIS:
                return ooi.getType() == OoiType.ORGANIZATION;
            case OPEN_OPENING_HOURS:
                // Either business-hours text or structured opening hours is enough; the action is
                // hidden only when both are absent.
                if ((ooi.getTexts() == null || ooi.getTexts().getBusinessHours() == null) && OoiUtils.getOpeningHours(ooi) == null) {
                    return false;
                }
                return true;
            case OPEN_CONDITIONS:
                // A missing community info and a count of zero or less both hide the conditions
                // list.
                if (ooi.getCommunityInfo() == null || ooi.getCommunityInfo().getConditionCount() <= 0) {
                    return false;
                }
                return true;
            case OPEN_BOOKING:
                // Bookable items are lodgings with an inquiry, official AV mountain huts and
                // offers. For those, the first element of the booking pair must be a non-empty
                // string, because performAction opens it as the link.
                boolean isInquiry = ooi.getType() == OoiType.HUT && ((Hut) ooi).getHutInfo().contains(HutInfo.IS_OFFICIAL_AV_MOUNTAIN_HUT);
                if ((ooi.getType() == OoiType.LODGING && OoiUtils.hasInquiry(ooi)) || isInquiry || ooi.getType() == OoiType.OFFER) {
                    androidx.core.util.Pair<String, String> bookingPair = OoiLists.getBookingPair(ooi);
                    return bookingPair != null && bookingPair.first != null && !bookingPair.first.isEmpty();
                }
                return false;
            case CLAIM_RESPONSIBILITY: {
                // The signed-in user must be flagged as facility-responsible and must not already
                // be in the facility's list. addFacilityResponsible repeats this test before it
                // changes anything.
                User responsibleUser = AppRepositories.getInstance(application).getValue();
                Facility facility = ooi.getType() == OoiType.FACILITY ? (Facility) ooi : null;

                if (facility == null || responsibleUser == null || !responsibleUser.isFacilityResponsible() ||
                        RepositoryManager.instance(context).utils().isContainedIn(responsibleUser, facility.getResponsiblePersons())) {
                    return false;
                }
                return true;
            }
            case PLAN_A_ROUTE:
            case OPEN_GETTING_THERE_DIALOG:
                // Both actions need the item's point, which PLAN_A_ROUTE turns into a location
                // intent; a premium item also needs access.
                if (ooi.getPoint() == null) {
                    return false;
                }
                if (!hasPremiumAccess(ooi)) {
                    return false;
                }
                return true;
            case OPEN_FACILITY_DOCUMENTS:
                // Only facilities carry documents, and at least one must be present.
                if (ooi.getType() != OoiType.FACILITY ||
                        ((Facility) ooi).getDocuments().isEmpty()) {
                    return false;
                }
                return true;
            case OPEN_SIGNPOST_DETAILS:
                return SignpostFragment.hasSignpost(ooi);
            case NEW_TASK:
            case NEW_INSPECTION:
                // Tasks and inspections exist only for facilities, and only while the dms__enabled
                // flag is set.
                if (!context.getResources().getBoolean(R.bool.dms__enabled)) {
                    return false;
                }
                return ooi.getType() == OoiType.FACILITY;
            case START_NAVIGATION:
                // Navigation needs the feature switch, a tour or track, premium access, and a
                // runtime configuration that is present and not locked.
                if (!NavigationFeature.isEnabled(context)) {
                    return false;
                }

                if (ooi.getType() != OoiType.TOUR &&
                        ooi.getType() != OoiType.TRACK) {
                    return false;
                }
                if (!hasPremiumAccess(ooi)) {
                    return false;
                }

                RuntimeConfig navConfig = OAApplication.getMainComponent(context);
                if (navConfig == null || navConfig.isLocked()) {
                    return false;
                }
                return true;
            case USE_AS_TEMPLATE:
                // Using an item as a template opens the track recorder, so the
                // track_recorder__enabled flag must be set.
                if (!context.getResources().getBoolean(R.bool.track_recorder__enabled)) {
                    return false;
                }
                if (ooi.getType() != OoiType.TRACK &&
                        ooi.getType() != OoiType.TOUR) {
                    return false;
                }
                if (!hasPremiumAccess(ooi)) {
                    return false;
                }
                return true;
            case CONNECTED_ACCOUNTS_SEND_ROUTE:
                // Sending a route needs a tour and a signed-in user with at least one connected
                // account.
                AppRepositories userRepositories = AppRepositories.getInstance(application);
                User userVal = userRepositories.getValue();
                if (ooi.getType() != OoiType.TOUR
                        || userVal == null
                        || userVal.getConnectedAccounts() == null
                        || userVal.getConnectedAccounts().isEmpty()) {
                    return false;
                }
                return true;
            // Every constant without a case above, for example OPEN_MAP or SHOW_MORE_MENU, is
            // always available.
            default:
                return true;
        }
    }

    /**
     * Missing meta or missing premium info counts as free content. Only an item whose premium info
     * exists and denies user access returns false.
     */
    public final boolean hasPremiumAccess(@NonNull OoiDetailed ooi) {
        return ooi.getMeta() == null || ooi.getMeta().getPremium() == null || ooi.getMeta().getPremium().isUserAccess();
    }

    /**
     * No signed-in user means not premium; otherwise FragmentErrorUtils decides from the user.
     */
    public final boolean isPremiumUser(Context context) {
        AppRepositories appRepositories = AppRepositories.getInstance((Application) context.getApplicationContext());
        User user = appRepositories.getValue();
        return user != null && FragmentErrorUtils.isPremium(user);
    }

    /**
     * Either level above 1 is enough. Example: level "1" with business level " 3 " gives 1 and 3
     * after trimming, so true; level "gold" parses to 0, so on its own it gives false.
     */
    public final boolean hasMembership(Context context) {
        AppRepositories appRepositories = AppRepositories.getInstance((Application) context.getApplicationContext());
        User user = appRepositories.getValue();
        return user != null && user.getMembership() != null &&
                (membershipLevel(user.getMembership().getLevel()) > 1 || membershipLevel(user.getMembership().getBusinessLevel()) > 1);
    }

    /**
     * A membership level as a number; a level that is no number counts as 0.
     */
    private static int membershipLevel(String level) {
        try {
            return level == null ? 0 : Integer.parseInt(level.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Pro membership requires a signed-in user with a membership that reports isProUser.
     */
    public final boolean isProMember(Context context) {
        AppRepositories appRepositories = AppRepositories.getInstance((Application) context.getApplicationContext());
        User user = appRepositories.getValue();
        return user != null && user.getMembership() != null && user.getMembership().isProUser();
    }

    /**
     * AppRepositories' value is the signed-in user, so null means nobody is logged in.
     */
    public final boolean isLoggedIn(Context context) {
        AppRepositories appRepositories = AppRepositories.getInstance((Application) context.getApplicationContext());
        return appRepositories.getValue() != null;
    }

    /**
     * Shows the item on the map, then opens the track recorder in navigation mode for
     * START_NAVIGATION and in template mode for USE_AS_TEMPLATE. The recorder fragment is built
     * mainly to obtain its arguments, which are offered first to the navigator's TRACK_RECORDER
     * destination.
     */
    private void openNavigationOrTemplate(
            @NonNull final OoiDetailed ooi, @NonNull final OoiDetailFragment ooiDetailFragment,
            final String ref, @NonNull final MapBoxFragment.MapInteraction mapInteraction) {

        // The map is pointed at this item before the recorder opens, so the route is shown when
        // the recorder appears.
        mapInteraction.setMapItems(mapInteraction.mapItemsBuilder().addDetailed(ooi, null).withIds(ooi.getId()));
        final TrackingModels.TemplateMode mode = (this == START_NAVIGATION)
                ? TrackingModels.TemplateMode.NAVIGATION : TrackingModels.TemplateMode.TEMPLATE;

        TrackRecorderModuleFragment recorder = TrackRecorderModuleFragment.create(
                ooiDetailFragment.requireContext(), mode, ooi.getId(), ref, false, true);

        // navigateTo takes an Intent, so the recorder's arguments are copied into its extras;
        // without arguments the intent stays empty.
        Intent intent = new Intent();
        if (recorder.getArguments() != null) {
            intent.putExtras(recorder.getArguments());
        }

        // When the navigator cannot switch to the track-recorder destination, the fragment built
        // above is pushed instead, so the user always reaches a recorder.
        boolean result = ooiDetailFragment.getNavigator().navigateTo(NavItemType.TRACK_RECORDER, intent);
        if (!result) {
            ooiDetailFragment.getNavigator().push(recorder, null);
        }
        AnalyticsTracker.trackButtonTap(mode == TrackingModels.TemplateMode.NAVIGATION ? "navigate" : "template", ooi.getType());
    }

    /**
     * Same as the full overload, with no ref.
     */
    public void performAction(
            @NonNull final OoiDetailFragment ooiDetailFragment, @NonNull final OoiDetailed ooi,
            final List<androidx.core.util.Pair<View, String>> sharedTransitions) {
        performAction(ooiDetailFragment, ooi, sharedTransitions, null);
    }

    /**
     * Carries out the action without re-checking isAvailableFor. It returns at once when the
     * fragment's state is saved or it is detached, because fragment transactions and dialogs are
     * not allowed then. It also returns when there is no context or activity.
     */
    public void performAction(
            @NonNull final OoiDetailFragment ooiDetailFragment, @NonNull final OoiDetailed ooi,
            final List<androidx.core.util.Pair<View, String>> sharedTransitions, final String ref) {
        if (ooiDetailFragment.isStateSaved() || ooiDetailFragment.isDetached()) return;

        final Context context = ooiDetailFragment.getContext();
        final FragmentActivity activity = ooiDetailFragment.getActivity();
        if (context == null || activity == null) return;

        switch (this) {
            case CLAIM_RESPONSIBILITY:
                // withUser hands over a user; addFacilityResponsible applies the same rules as
                // isAvailableFor before it updates the facility.
                FragmentErrorUtils.withUser(ooiDetailFragment,
                        user -> addFacilityResponsible(ooi, context, ooiDetailFragment, user));
                break;
            case STAR_LIST:
                AnalyticsTracker.trackButtonTap("follow", ooi.getType());
                // Starring only works on Basket objects; any other item is tracked but not
                // changed.
                if (ooi instanceof Basket) {
                    FragmentErrorUtils.withConfirmation(ooiDetailFragment,
                            isAllowed -> toggleStarredBasket(context, ooi, ooiDetailFragment, isAllowed));
                }
                break;
            case TOGGLE_ON_MY_MAP: {
                AnalyticsTracker.trackButtonTap("myMap", ooi.getType());

                // withMapConfirmation decides whether the user may use My Map; handleMyMapToggle
                // adds or removes the item, or shows the help page.
                FragmentErrorUtils.withMapConfirmation(ooiDetailFragment,
                        isAllowed -> handleMyMapToggle(context, ooi, ooiDetailFragment, isAllowed));
            }
            break;
            case FOLLOW: {
                RepositoryManager repositoryManager = RepositoryManager.instance(context);
                // Following is sent asynchronously; onFollowResult requests a following sync only
                // on success with a network.
                repositoryManager.getSocialFollowing().follow(ooi)
                        .async(isSuccess -> onFollowResult(context, repositoryManager, isSuccess));
            }
            break;
            case UNFOLLOW: {
                // Only asks; no unfollow happens in this method. The dialog carries the item id as
                // payload and is tagged with UNFOLLOW's name.
                ooiDetailFragment.showDialog(
                        AlertDialogFragment.builder()
                                .message(MessageBuilder.create(context, R.string.unfollow_name)
                                        .withArgument(ooi.getTitle())
                                        .build())
                                .positiveButton(context.getString(R.string.unfollow))
                                .negativeButton(context.getString(R.string.cancel))
                                .setPayload(CollectionUtils.wrap(ooi.getId()))
                                .build(),
                        UNFOLLOW.name()
                );
            }
            break;
            case REQUEST_CONVERT_PLAN_TO_ROUTE:
                AnalyticsTracker.trackButtonTap("createRoute", ooi.getType());
                // Shows the completion dialog for a planned tour, tagged
                // REQUEST_CONVERT_PLAN_TO_ROUTE; the conversion itself is CONVERT_PLAN_TO_ROUTE.
                ooiDetailFragment.showDialog(
                        AlertDialogFragment.builder()
                                .title(ooiDetailFragment.getString(R.string.complete_tour))
                                .message(ooiDetailFragment.getString(R.string.complete_tour_text))
                                .positiveButton(ooiDetailFragment.getString(R.string.complete_tour))
                                .negativeButton(ooiDetailFragment.getString(R.string.cancel))
                                .build(),
                        REQUEST_CONVERT_PLAN_TO_ROUTE.name());
                break;
            case CONVERT_PLAN_TO_ROUTE: {
                // The labels are copied into a new set before PLAN is removed, so the tour's own
                // set is left as it was, and null labels become an empty set. tryUpdate may return
                // null, in which case nothing is sent.
                Tour tour = (Tour) ooi;
                Set<Label> labels = tour.getLabels();
                Set<Label> newLabels = labels != null ? new HashSet<>(labels) : new HashSet<>();
                newLabels.remove(Label.PLAN);
                BaseRequest<Tour> request = RepositoryManager.instance(context).getTours()
                        .tryUpdate(((Tour.Builder) tour.newBuilder().labels(newLabels))
                                .properties(tour.getProperties()).build());
                if (request != null) {
                    request.async(tourConvertListener(ooiDetailFragment, TourEditFragment.Origin.CONVERT_TRACK));
                }
            }
            break;
            case REQUEST_CONVERT_TRACK_TO_ROUTE:
                AnalyticsTracker.trackButtonTap("createRoute", ooi.getType());
                ooiDetailFragment.showDialog(
                        AlertDialogFragment.builder()
                                .message(ooiDetailFragment.getString(R.string.createRoute_text))
                                .positiveButton(ooiDetailFragment.getString(R.string.createRoute))
                                .negativeButton(ooiDetailFragment.getString(R.string.cancel))
                                .build(),
                        REQUEST_CONVERT_TRACK_TO_ROUTE.name());
                break;
            case CONVERT_TRACK_TO_ROUTE: {
                Track track = (Track) ooi;
                // The server imports the track by id into a new tour; tourConvertListener then
                // opens that tour in the editor and syncs tours.
                BaseRequest<Tour> request = RepositoryManager.instance(context.getApplicationContext())
                        .getTours().importTrack(track.getId());
                if (request != null) {
                    request.async(tourConvertListener(ooiDetailFragment, TourEditFragment.Origin.CONVERT_TRACK));
                }
            }
            break;
            case CONVERTED_TRACK_TO_ROUTE:
                // Asks whether a video should be made for the saved tour; the dialog is tagged
                // CONVERTED_TRACK_TO_ROUTE.
                ooiDetailFragment.showDialog(
                        AlertDialogFragment.builder()
                                .title(ooiDetailFragment.getString(R.string.dialog_title_save_tour))
                                .message(ooiDetailFragment.getString(R.string.videocreation_askforvideo))
                                .positiveButton(ooiDetailFragment.getString(R.string.videocreation_make_video_text))
                                .negativeButton(ooiDetailFragment.getString(R.string.videocreation_videooption_reject))
                                .build(),
                        CONVERTED_TRACK_TO_ROUTE.name());
                break;
            case CALL_CELL_PHONE: {
                // Only organizations are dialled here; CALL_PHONE covers other items through
                // OoiUtils.getPhoneNumber.
                if (ooi.getType() == OoiType.ORGANIZATION) {
                    ooiDetailFragment.startActivity(
                            UriIntentFactory.createCallIntent(((Organization) ooi).getContact().getCellPhone()));
                }
            }
            break;
            case EMAIL: {
                if (ooi.getType() == OoiType.ORGANIZATION) {
                    Organization organization = (Organization) ooi;
                    Intent emailIntent = UriIntentFactory.createEmailIntent(context, organization.getContact().getEmail());
                    // createEmailIntent can return null, for example when no intent can be built,
                    // and then nothing is started.
                    if (emailIntent != null) {
                        ooiDetailFragment.startActivity(emailIntent);
                    }
                }
            }
            break;
            // Each social-profile action opens the matching link of an organization's web profile
            // through openLink; other types are ignored.
            case OPEN_SOCIAL_PROFILE_YOUTUBE: {
                if (ooi.getType() == OoiType.ORGANIZATION) {
                    Organization organization = (Organization) ooi;
                    openLink(ooiDetailFragment, organization.getWebProfile().getYoutube());
                }
            }
            break;
            case OPEN_SOCIAL_PROFILE_FACEBOOK: {
                if (ooi.getType() == OoiType.ORGANIZATION) {
                    Organization organization = (Organization) ooi;
                    openLink(ooiDetailFragment, organization.getWebProfile().getFacebook());
                }
            }
            break;
            case OPEN_SOCIAL_PROFILE_INSTAGRAM: {
                if (ooi.getType() == OoiType.ORGANIZATION) {
                    Organization organization = (Organization) ooi;
                    openLink(ooiDetailFragment, organization.getWebProfile().getInstagram());
                }
            }
            break;
            case OPEN_SOCIAL_PROFILE_TWITTER: {
                if (ooi.getType() == OoiType.ORGANIZATION) {
                    Organization organization = (Organization) ooi;
                    openLink(ooiDetailFragment, organization.getWebProfile().getTwitter());
                }
            }
            break;
            case OPEN_SOCIAL_PROFILE_GOOGLE: {
                if (ooi.getType() == OoiType.ORGANIZATION) {
                    Organization organization = (Organization) ooi;
                    openLink(ooiDetailFragment, organization.getWebProfile().getGoogle());
                }
            }
            break;
            case OPEN_SOCIAL_PROFILE_LINKED_IN: {
                if (ooi.getType() == OoiType.ORGANIZATION) {
                    Organization organization = (Organization) ooi;
                    openLink(ooiDetailFragment, organization.getWebProfile().getLinkedIn());
                }
            }
            break;
            case OPEN_SOCIAL_PROFILE_XING: {
                if (ooi.getType() == OoiType.ORGANIZATION) {
                    Organization organization = (Organization) ooi;
                    openLink(ooiDetailFragment, organization.getWebProfile().getXing());
                }
            }
            break;
            case OPEN_INQUIRE:
                // The inquiry form is shown as an in-app web page built from the item.
                ooiDetailFragment.getNavigator().push(BaseWebFragment.newInstance(
                                new OAX(context).projectX().inquireUrl(ooi)),
                        null);
                break;
            case OPEN_GALLERY: {
                List<String> urls = OoiLists.getImageUrls(ooi);
                // The guard covers callers that did not check isAvailableFor first; an empty list
                // opens nothing.
                if (urls.isEmpty()) {
                    break;
                }

                // A single image opens the gallery directly. Two or more are shown as a
                // four-column grid.
                Fragment fragment = (urls.size() == 1)
                        ? GalleryFragmentFactory.newInstance(urls, ooi.getType() == OoiType.IMAGE)
                        : ListFragmentFactory.newInstance(R.string.gallery,
                                ListConfig.builder()
                                        .setColumns(4)
                                        .setIds(CollectionUtils.asIdList(ooi.getImages()))
                                        .build());
                ooiDetailFragment.getNavigator().push(fragment, sharedTransitions);
            }
            break;
            case OPEN_DESCRIPTION:
                // The description is shown as a dialog widget; knowledge pages are flagged so the
                // widget can treat them separately.
                ooiDetailFragment.showDialog(
                        PageWidgetFactory.createDescriptionWidget(context, ooi, ooi.getType() == OoiType.KNOWLEDGE_PAGE),
                        OPEN_DESCRIPTION.name());
                break;
            case OPEN_DETAILS:
                // Submodule actions open inside the detail page through showSubmodule, while list
                // and detail actions below push a new screen onto the navigator.
                ooiDetailFragment.showSubmodule(DetailsFragment.newInstance());
                break;
            case OPEN_ROADBOOK:
                ooiDetailFragment.showSubmodule(RoadbookFragment.newInstance());
                break;
            case OPEN_GETTING_THERE_MODULE:
                ooiDetailFragment.showSubmodule(GettingThereModuleFragment.newInstance());
                break;
            case OPEN_CLASSIFIED_POI_DESCRIPTION:
                ooiDetailFragment.showSubmodule(DescriptionFragment.newInstance());
                break;
            case OPEN_CURRENT_RISKS:
                ooiDetailFragment.showSubmodule(CurrentRisksFragment.newInstance());
                break;
            case OPEN_CURRENT_WEATHER:
                ooiDetailFragment.showSubmodule(CurrentWeatherFragment.newInstance());
                break;
            case OPEN_LITERATURE:
                // The literature module receives the title and year computed by OoiLists.
                ooiDetailFragment.showSubmodule(LiteratureFragment.newInstance(context,
                        OoiLists.getLiteratureTitle(ooi), OoiLists.getLiteratureYear(ooi)));
                break;
            case OPEN_REVIEWS:
                // These contribution lists are built by newInstanceWithPremiumCheck, which
                // receives the item.
                ooiDetailFragment.showSubmodule(OoiContributionsFragment.newInstanceWithPremiumCheck(OoiContributionsFragment.ContributionType.REVIEWS, ooi));
                break;
            case OPEN_QUESTIONS:
                ooiDetailFragment.showSubmodule(OoiContributionsFragment.newInstanceWithPremiumCheck(OoiContributionsFragment.ContributionType.QUESTIONS, ooi));
                break;
            case EXTENDED_ELEVATION_PROFILE:
                ooiDetailFragment.showDialog(ElevationProfileDialog.newInstance(ooi), null);
                break;
            case OPEN_TASKS:
                ooiDetailFragment.showSubmodule(OoiContributionsFragment.newInstanceWithPremiumCheck(OoiContributionsFragment.ContributionType.TASKS, ooi));
                break;
            case OPEN_STATISTICS:
                ooiDetailFragment.showSubmodule(StatisticsFragment.newInstance(ooi.getId()));
                break;
            case OPEN_SHOP_URL: {
                // The shop link is tracked under the category title, then opened through an intent
                // after ensureHttpUrl; a null intent opens nothing.
                String shopUrl = ((Literature) ooi).getShopUrl();
                AnalyticsTracker.trackCategoryLink(ooi.getCategory().getTitle(), shopUrl);
                Intent intent = UriIntentFactory.createUrlIntent(ooiDetailFragment.requireContext(),
                        UrlUtils.ensureHttpUrl(shopUrl), ooi.getTitle());
                if (intent != null) {
                    ooiDetailFragment.startActivity(intent);
                }
            }
            break;
            case OPEN_STAGES:
                // Stages open as a submodule list built from the stage ids.
                ooiDetailFragment.showSubmodule(ListFragmentFactory.newInstance(R.string.stages, ListConfig.builder()
                        .setIds(OoiLists.getStages(ooi))));
                break;
            case OPEN_PART_OF_STAGES: {
                // The item's own stages are appended to the list getPartOfStages returned. More
                // than one id opens a list; otherwise the first id opens directly, typed like the
                // current item. Example: part of [A] with no stages opens A.
                List<String> partOfStages = OoiLists.getPartOfStages(ooi);
                partOfStages.addAll(OoiLists.getStages(ooi));
                if (partOfStages.size() > 1) {
                    ooiDetailFragment.getNavigator().push(
                            OoiListFragment.Companion.newInstance(ooiDetailFragment.getString(R.string.stages),
                                    ListConfig.builder().setIds(partOfStages)), null);
                } else {
                    ooiDetailFragment.getNavigator()
                            .push(OoiDetailFragment.newInstanceForId(partOfStages.get(0), ooi.getType()), null);
                }
            }
            break;
            case OPEN_OOIS:
                ooiDetailFragment.getNavigator().push(
                        OoiListFragment.Companion.newInstance(ooiDetailFragment.getString(R.string.related_content),
                                ListConfig.builder().setIds(OoiLists.getRelatedOois(ooi))), null);
                break;
            case OPEN_RESPONSIBLES:
                // Only a facility with at least one responsible person opens the list, which shows
                // their ids in list mode only.
                Facility facility = ooi.getType() == OoiType.FACILITY ? (Facility) ooi : null;

                if (facility != null && !facility.getResponsiblePersons().isEmpty()) {
                    ooiDetailFragment.getNavigator().push(
                            OoiListFragment.Companion.newInstance(ooiDetailFragment.getString(R.string.responsiblePersons),
                                    false, 0, new OoiListFragment.ListViewMode[]{OoiListFragment.ListViewMode.LIST},
                                    ListConfig.builder().setIds(CollectionUtils.asIdList(facility.getResponsiblePersons()))), null);
                }
                break;
            case OPEN_CURRENT_INFORMATION:
                ooiDetailFragment.showSubmodule(CurrentInformationFragment.newInstance());
                break;
            case OPEN_SKIPASSES:
                ooiDetailFragment.showSubmodule(SkipassesFragment.newInstance(context));
                break;
            case OPEN_REST_STOPS:
                // Each of these list actions pushes an OoiListFragment titled by its own string
                // over the ids from OoiLists, matching the non-empty check in isAvailableFor.
                ooiDetailFragment.getNavigator().push(
                        OoiListFragment.Companion.newInstance(ooiDetailFragment.getString(R.string.reststops),
                                ListConfig.builder().setIds(OoiLists.getRestStops(ooi))), null);
                break;
            case OPEN_SKI_RESORT_REST_STOPS:
                ooiDetailFragment.getNavigator().push(
                        OoiListFragment.Companion.newInstance(ooiDetailFragment.getString(R.string.skiresort_reststops),
                                ListConfig.builder().setIds(OoiLists.getRestStops(ooi))), null);
                break;
            case OPEN_SKI_LODGINGS:
                ooiDetailFragment.getNavigator().push(
                        OoiListFragment.Companion.newInstance(ooiDetailFragment.getString(R.string.lodgings),
                                ListConfig.builder().setIds(OoiLists.getSkiLodgings(ooi))), null);
                break;
            case OPEN_TOUR_RECOMMENDATIONS:
                ooiDetailFragment.getNavigator().push(
                        OoiListFragment.Companion.newInstance(ooiDetailFragment.getString(R.string.poi_tourRecommendations),
                                ListConfig.builder().setIds(OoiLists.getTourRecommendations(ooi))), null);
                break;
            case OPEN_TRANSIT_TOURS:
                ooiDetailFragment.getNavigator().push(
                        OoiListFragment.Companion.newInstance(ooiDetailFragment.getString(R.string.transitionsToFurtherHuts),
                                ListConfig.builder().setIds(OoiLists.getTransitTours(ooi))), null);
                break;
            case OPEN_ACCESS_TOURS:
                ooiDetailFragment.getNavigator().push(
                        OoiListFragment.Companion.newInstance(ooiDetailFragment.getString(R.string.access_tours_section_title),
                                ListConfig.builder().setIds(OoiLists.getAccessTours(ooi))), null);
                break;
            case OPEN_ACCESSIBILITY_REPORT:
                // A single report opens as its own detail page; two or more are shown as a
                // sectioned list inside the page.
                List<String> accessibilityReportIds = OoiLists.getAccessibilityReports(ooi);
                if (accessibilityReportIds.size() == 1) {
                    ooiDetailFragment.getNavigator().push(
                            OoiDetailFragment.newInstanceForId(accessibilityReportIds.get(0), OoiType.ACCESSIBILITY_REPORT),
                            null);
                } else {
                    ooiDetailFragment.showSubmodule(ListFragmentFactory.newInstance(
                            R.string.accessibility,
                            ListConfig.builder().asSectioned().setIds(accessibilityReportIds)));
                }
                break;

            case OPEN_CONTACT:
                ooiDetailFragment.showSubmodule(ContactFragment.newInstance());
                break;
            case OPEN_SKI_RESORT_CURRENT_INFORMATION:
                ooiDetailFragment.showSubmodule(SkiResortCurrentInfoFragment.newInstance());
                break;
            case OPEN_AUTHOR:
                // Opens the author's profile with the shared element transitions.
                ooiDetailFragment.getNavigator().push(UserProfileFragment.createForAuthor(ooi.getMeta().getAuthor()),
                        sharedTransitions);
                break;
            case OPEN_SOURCE:
                // The source is re-checked here because performAction can be reached without
                // isAvailableFor.
                Source source = (ooi.getMeta() != null) ? ooi.getMeta().getSource() : null;
                if (source != null && source.getId() != null) {
                    ooiDetailFragment.getNavigator().push(OoiDetailFragment.newInstanceForSource(source), sharedTransitions);
                }
                break;
            case OPEN_ALL_DATES:
                ooiDetailFragment.showSubmodule(AllDatesFragment.newInstance(context));
                break;
            case OPEN_POI_RECOMMENDATIONS:
                ooiDetailFragment.getNavigator().push(
                        OoiListFragment.Companion.newInstance(ooiDetailFragment.getString(R.string.nearby),
                                ListConfig.builder().setIds(OoiLists.getPoiRecommendations(ooi))), null);
                break;
            case REQUEST_DOWNLOAD:
                // withDownloadConfirmation decides whether the user may save offline;
                // handleSaveOffline then explains the feature, offers removal, reports missing
                // network, starts a download or reports one already running.
                AnalyticsTracker.trackButtonTap("download", ooi.getType());

                FragmentErrorUtils.withDownloadConfirmation(ooiDetailFragment, (isAllowed) -> {
                    return handleSaveOffline(ooiDetailFragment, context, ooi, sharedTransitions, isAllowed);
                });
                break;
            case DOWNLOAD: {
                // Starts the offline service for this item with media, then opens the downloads
                // screen. DOWNLOAD_WITHOUT_IMAGES differs only in passing false for
                // should_save_media.
                Intent intent = new Intent(activity, SaveOfflineService.class);
                intent.putExtra("ooi_id", ooi.getId());
                intent.putExtra("should_save_media", true);
                activity.startService(intent);

                ooiDetailFragment.startActivity(UriIntentFactory.createDownloadsIntent(context));
            }
            break;
            case DOWNLOAD_WITHOUT_IMAGES: {
                Intent intent = new Intent(activity, SaveOfflineService.class);
                intent.putExtra("ooi_id", ooi.getId());
                intent.putExtra("should_save_media", false);
                activity.startService(intent);

                ooiDetailFragment.startActivity(UriIntentFactory.createDownloadsIntent(context));
            }
            break;
            case REMOVE_DOWNLOAD: {
                // The offline copy is stored under its own id; without one there is nothing to
                // remove.
                String downloadId = OfflineContent.getOfflineId(context, ooi.getId());
                if (downloadId != null) {
                    OfflineRemoval.remove(context, CollectionUtils.wrap(downloadId));
                }
            }
            break;
            case FLIGHT_3D:
                AnalyticsTracker.trackButtonTap("flight3D", ooi.getType());

                // With no network the flight is refused with a toast. The destination app opens
                // the flight without a confirmation; otherwise withFlightConfirmation decides and
                // startFlight3d opens it or shows the help page.
                if (!NetworkUtils.isOnline(context)) {
                    Toast.makeText(context, R.string.alert_3dflight_failedOffline, Toast.LENGTH_LONG).show();
                } else if (ooiDetailFragment.requireContext().getResources().getBoolean(R.bool.destination_app__enabled)) {
                    ooiDetailFragment.getNavigator().push(Flight3dFragment.newInstance(ooi.getId(), ooi.getType()), null);
                } else {
                    FragmentErrorUtils.withFlightConfirmation(ooiDetailFragment, (isAllowed) -> {
                        return startFlight3d(ooiDetailFragment, ooi, isAllowed);
                    });
                }
                break;
            case FLIGHT_VIDEO_CREATION:
                AnalyticsTracker.trackButtonTap("makeVideo", ooi.getType());

                // Video creation shares the My Map confirmation; onFlightVideoConfirmed shows the
                // help page once, then the creation screen.
                FragmentErrorUtils.withMapConfirmation(ooiDetailFragment, (isAllowed) -> {
                    return onFlightVideoConfirmed(context, ooiDetailFragment, ooi, isAllowed);
                });
                break;
            case PUBLISH_TRACK:
                AnalyticsTracker.trackButtonTap("publish", ooi.getType());
                // Only asks; the dialog is tagged PUBLISH_TRACK.
                ooiDetailFragment.showDialog(
                        AlertDialogFragment.builder()
                                .title(ooiDetailFragment.getString(R.string.publish_track_modal_title))
                                .message(ooiDetailFragment.getString(R.string.publish_track_modal_text))
                                .positiveButton(ooiDetailFragment.getString(R.string.ok))
                                .negativeButton(ooiDetailFragment.getString(R.string.cancel))
                                .build(),
                        PUBLISH_TRACK.name());
                break;
            case EXPORT_GPX: {
                AnalyticsTracker.trackButtonTap("exportGPX", ooi.getType());
                // The type is checked again because this method can be reached directly, and GPX
                // exists only for tours, tracks and points of interest.
                if (ooi.getType() != OoiType.TOUR &&
                        ooi.getType() != OoiType.TRACK &&
                        ooi.getType() != OoiType.POI) {
                    return;
                }

                // Exporting needs the network, so without one a dialog explains this and nothing
                // else happens.
                if (!ConnectivityUtils.isNetworkAvailable(context)) {
                    ooiDetailFragment.showDialog(
                            AlertDialogFragment.builder()
                                    .message(context.getString(R.string.alert_gpx_export_failed_offline))
                                    .positiveButton(context.getString(R.string.ok))
                                    .build(),
                            EXPORT_GPX.name());
                    return;
                }

                // Outside a branded community the export dialog opens at once; in one,
                // withConfirmation must allow it first, and onExportGpxConfirmed opens the same
                // dialog.
                if (!ooiDetailFragment.getResources().getBoolean(R.bool.community__branded_community)) {
                    ooiDetailFragment.showDialog(
                            GpxExportDialog.create(ooi),
                            EXPORT_GPX.name());
                } else {
                    FragmentErrorUtils.withConfirmation(ooiDetailFragment, (isAllowed) -> {
                        return onExportGpxConfirmed(ooiDetailFragment, ooi, isAllowed);
                    });
                }
            }
            break;
            case COPY_ROUTE:
                AnalyticsTracker.trackButtonTap("copyRoute", ooi.getType());
                // The planner opens on a copy of this tour, with ref passed along.
                ooiDetailFragment.getNavigator().push(TourPlannerModuleFragment.newInstance(ooi.getId(), ref), null);
                break;
            case CREATE_TEAM_ACTIVITY:
                AnalyticsTracker.trackButtonTap("jointTrip", ooi.getType());
                ooiDetailFragment.getNavigator().push(CreateTeamActivityFragment.newInstance(ooi.getId()), null);
                break;
            case SET_PUBLIC:
                // A tour is published by setting its meta workflow to PUBLISHED, a social group by
                // setting its state to PUBLIC. Both listeners pop two screens and request a sync.
                switch (ooi.getType()) {
                    case TOUR: {
                        Tour tour = (Tour) ooi;
                        RepositoryManager.instance(context).getTours()
                                .tryUpdate(tour.newBuilder()
                                        .meta(tour.getMeta().newBuilder().workflow(Meta.WorkflowState.PUBLISHED).build())
                                        .build())
                                .async(tourPublishListener(ooiDetailFragment));
                        break;
                    }
                    case SOCIAL_GROUP: {
                        SocialGroup socialGroup = (SocialGroup) ooi;
                        RepositoryManager.instance(context).getSocialGroups()
                                .tryUpdate(socialGroup.newBuilder().groupState(GroupState.PUBLIC).build())
                                .async(socialGroupPublishListener(ooiDetailFragment));
                        break;
                    }
                    default:
                        break;
                }
                break;
            case BOOKMARK:
                AnalyticsTracker.trackButtonTap("bookmark", ooi.getType());
                // onBookmarkConfirmed opens the bookmark dialog, or the login page when not
                // allowed.
                FragmentErrorUtils.withConfirmation(ooiDetailFragment,
                        isAllowed -> onBookmarkConfirmed(ooiDetailFragment, ooi, isAllowed));
                break;
            case OPEN_OPENING_HOURS: {
                ooiDetailFragment.showSubmodule(OpeningHoursFragment.newInstance());
            }
            break;
            case OPEN_CONDITIONS:
                // Conditions are loaded by a related query on the item's id rather than from ids
                // carried by the item.
                ooiDetailFragment.showSubmodule(ListFragmentFactory.newInstance(R.string.currentConditions, ListConfig.builder()
                        .fromRelatedQuery(RelatedQuery.builder().id(ooi.getId()).type(RelatedQuery.Type.CONDITIONS).build())));
                break;
            case OPEN_ORGANIZATION_TOURS:
                // The organization lists are built from content queries filtered by the
                // organization's id, so they load from the server rather than from the item's own
                // fields.
                ooiDetailFragment.getNavigator().push(
                        OoiListFragment.Companion.newInstance(ooiDetailFragment.getString(R.string.tours),
                                ListConfig.builder().fromQuery(ToursContentQuery.builder()
                                        .organizationId(ooi.getId())
                                        .build())), null);
                break;
            case OPEN_ORGANIZATION_LISTS:
                ooiDetailFragment.showSubmodule(
                        ListFragmentFactory.newInstance(R.string.lists, ListConfig.builder()
                                .fromQuery(BasketsContentQuery.builder()
                                        .organizationId(ooi.getId()).build())));
                break;
            case OPEN_ORGANIZATION_CONDITIONS:
                ooiDetailFragment.showSubmodule(
                        ListFragmentFactory.newInstance(R.string.currentConditions, ListConfig.builder()
                                .fromQuery(ConditionsContentQuery.builder()
                                        .organizationId(ooi.getId()).build())));
                break;
            case OPEN_AUTHORS:
                ooiDetailFragment.showSubmodule(
                        ListFragmentFactory.newInstance(R.string.authors, ListConfig.builder()
                                .asSectioned()
                                .fromQuery(AuthorsContentQuery.builder()
                                        .organizationId(ooi.getId()).build())));
                break;
            case OPEN_LODGINGS:
                ooiDetailFragment.getNavigator().push(
                        OoiListFragment.Companion.newInstance(ooiDetailFragment.getString(R.string.lodgings),
                                ListConfig.builder().fromQuery(LodgingsContentQuery.builder()
                                        .organizationId(ooi.getId())
                                        .build())), null);
                break;
            case OPEN_HUTS:
                ooiDetailFragment.getNavigator().push(
                        OoiListFragment.Companion.newInstance(ooiDetailFragment.getString(R.string.huts),
                                ListConfig.builder().fromQuery(HutsContentQuery.builder()
                                        .organizationId(ooi.getId())
                                        .build())), null);
                break;
            case OPEN_POIS:
                ooiDetailFragment.getNavigator().push(
                        OoiListFragment.Companion.newInstance(ooiDetailFragment.getString(R.string.sights),
                                ListConfig.builder().fromQuery(PoisContentQuery.builder()
                                        .organizationId(ooi.getId())
                                        .build())), null);
                break;
            case OPEN_BOOKING:
                // Opens the first element of the booking pair, which isAvailableFor requires to be
                // non-empty.
                androidx.core.util.Pair<String, String> bookingPair = OoiLists.getBookingPair(ooi);
                openLink(ooiDetailFragment, bookingPair.first);
                break;
            case OPEN_WEBSITE:
                // Only a non-null website is opened.
                String website = OoiLists.getWebsite(ooi, false);
                if (website != null) {
                    openLink(ooiDetailFragment, website);
                }
                break;
            case OPEN_HOMEPAGE:
                openLink(ooiDetailFragment, OoiUtils.getHomepage(ooi));
                break;
            case OPEN_TICKET_URL: {
                // The ticket URL is read the same way as in isAvailableFor: events only, through
                // their registration info.
                String ticketUrl = null;
                if (ooi.getType() == OoiType.EVENT) {
                    EventSnippet eventSnippet = (Event) ooi;
                    if (eventSnippet.getRegistrationInfo() != null) {
                        ticketUrl = eventSnippet.getRegistrationInfo().getTicketUrl();
                    }
                }
                if (ticketUrl != null) {
                    openLink(ooiDetailFragment, ticketUrl);
                }
            }
            break;
            case CALL_PHONE:
                // A null number dials nothing.
                String phoneNumber = OoiUtils.getPhoneNumber(ooi);
                if (phoneNumber != null) {
                    ooiDetailFragment.startActivity(UriIntentFactory.createCallIntent(phoneNumber));
                }
                break;
            case PLAN_A_ROUTE:
                // Hands the item's point to an external app through a location intent;
                // isAvailableFor requires the point.
                ooiDetailFragment.startActivity(UriIntentFactory.createLocationIntent(context, ooi.getPoint()));
                break;
            case OPEN_GETTING_THERE_DIALOG:
                AnalyticsTracker.trackButtonTap("gettingThere", ooi.getType());
                // The tag check keeps a second tap from stacking another getting-there dialog.
                if (!GettingThereDialogs.getInstance().isDialogShown(ooiDetailFragment, TAG_GETTING_THERE_DIALOG)) {
                    GettingThereDialogs.getInstance().showDialog(ooiDetailFragment, ooi, TAG_GETTING_THERE_DIALOG);
                }
                break;
            case OPEN_FACILITY_DOCUMENTS: {
                // Documents without a URL are skipped, and an untitled document gets a numbered
                // label from its id. Example: three documents with one lacking a URL give two
                // items and a chooser; one item opens at once; none opens nothing.
                List<Document> documents = (ooi.getType() == OoiType.FACILITY)
                        ? ((Facility) ooi).getDocuments() : Collections.<Document>emptyList();
                if (!documents.isEmpty()) {
                    List<ItemListFragment.Item> items = new ArrayList<>();

                    for (Document document : documents) {
                        String url = document.getUrl();
                        if (url != null && !url.isEmpty()) {
                            Bundle args = new Bundle();
                            BundleUtils.put(args, "argument_document", document);

                            items.add(ItemListFragment.createItem(
                                    (document.getTitle() != null) ? document.getTitle() : MessageBuilder
                                            .create(context, R.string.document_value)
                                            .withArgument(document.getId())
                                            .build(),
                                    null, DocumentDialogFragment.class, args, false));
                        }
                    }

                    if (items.size() > 1) {
                        ooiDetailFragment.getNavigator().push(
                                ItemListFragment.createChooser(
                                        ooiDetailFragment.getString(R.string.document), items),
                                null);
                    } else if (items.size() == 1) {
                        ItemListFragment.Item item = items.get(0);
                        ItemListFragment.openItem(activity, ooiDetailFragment.getNavigator(), item);
                    }
                }
            }
            break;
            case OPEN_SIGNPOST_DETAILS:
                ooiDetailFragment.showSubmodule(SignpostFragment.newInstance(ooi));
                break;
            case NEW_CONDITION:
                AnalyticsTracker.trackButtonTap("condition", ooi.getType());
                // onConditionConfirmed opens the condition editor, or the login page when not
                // allowed.
                FragmentErrorUtils.withConfirmation(ooiDetailFragment, (isConfirmed) -> {
                    return onConditionConfirmed(ooiDetailFragment, ooi, isConfirmed);
                });
                break;
            case NEW_REVIEW:
            case NEW_QUESTION:
                // onReviewOrQuestionConfirmed reads this constant to choose between a review and a
                // question.
                FragmentErrorUtils.withConfirmation(ooiDetailFragment, (isConfirmed) -> {
                    return onReviewOrQuestionConfirmed(ooiDetailFragment, ooi, isConfirmed);
                });
                break;
            case NEW_TASK:
                AnalyticsTracker.trackButtonTap("createTask", ooi.getType());
                // The same task form serves both; the boolean is false for a task and true for an
                // inspection.
                ooiDetailFragment.getNavigator().push(TaskFormFactory
                        .newInstance(null, false, OoiUtils.toRelatedOoi(ooi)), null);
                break;
            case NEW_INSPECTION:
                ooiDetailFragment.getNavigator().push(TaskFormFactory
                        .newInstance(null, true, OoiUtils.toRelatedOoi(ooi)), null);
                break;
            case START_NAVIGATION:
            case USE_AS_TEMPLATE:
                // confirmNavigation reads this constant to pick navigation or template mode once
                // the map is ready.
                FragmentErrorUtils.withConfirmation(ooiDetailFragment, (isConfirmed) -> {
                    return confirmNavigation(ooiDetailFragment, ooi, ref, isConfirmed);
                });
                break;
            case CONNECTED_ACCOUNTS_SEND_ROUTE:
                AnalyticsTracker.trackButtonTap("sendToConnectedAccounts", ooi.getType());
                // Only tracks the tap and reloads the item.
                ooiDetailFragment.refreshOoi();
                break;
            case CHALLENGE_SIGNUP:
                // Signs up without showing the terms; challengeSignupListener shows a toast and
                // syncs on success.
                RepositoryManager.instance(context).getChallenges().signup((Challenge) ooi).async(challengeSignupListener(ooiDetailFragment, ooi));
                break;
            case CHALLENGE_LEAVE:
                // onChallengeLeft syncs challenges and refreshes the page whatever the outcome.
                RepositoryManager.instance(context).getChallenges().leave((Challenge) ooi).async((concluded -> {
                    onChallengeLeft(ooi, context, ooiDetailFragment, concluded);
                }));
                break;
            case REQUEST_CHALLENGE_LEAVE:
                // Only asks; the dialog is tagged REQUEST_CHALLENGE_LEAVE.
                ooiDetailFragment.showDialog(
                        AlertDialogFragment.builder()
                                .message(context.getResources().getString(R.string.challenges_leavechallenge_alert_message))
                                .positiveButton(context.getResources().getString(R.string.challenges_leavechallenge))
                                .negativeButton(ooiDetailFragment.getString(R.string.cancel))
                                .build(),
                        REQUEST_CHALLENGE_LEAVE.name()
                );
                break;
            case REQUEST_CHALLENGE_SIGNUP:
                // The terms are stored as HTML and converted to plain text for the dialog message.
                ooiDetailFragment.showDialog(
                        AlertDialogFragment.builder()
                                .message(HtmlTextUtils.fromHtml(ooi.getTexts().getTerms()).toString())
                                .positiveButton(context.getResources().getString(R.string.challenge_acceptTermsSignUp))
                                .negativeButton(ooiDetailFragment.getString(R.string.cancel))
                                .build(),
                        REQUEST_CHALLENGE_SIGNUP.name()
                );
                break;
            case OPEN_RELATED_TRACKS:
                ooiDetailFragment.showSubmodule(ChallengeTracksFragment.newInstance(ooi.getId()));
                break;
            case OPEN_CHALLENGES_LEADERBOARD:
                // Opens the leaderboard for this challenge as a submodule.
                ooiDetailFragment.showSubmodule(new ParticipantHostFragment().newBuilder().challengeId(ooi.getId()).build());
                break;
            case OPEN_ORGANIZATION:
                // Opens the first sponsor of the challenge as an organization page, using its id,
                // title and primary image id; a challenge without sponsors opens nothing.
                if (ooi instanceof Challenge) {
                    Challenge chal = (Challenge) ooi;
                    if (chal.getSponsoredBy() != null && !chal.getSponsoredBy().isEmpty()) {
                        String id = ((OrganizationSnippet) chal.getSponsoredBy().get(0)).getId();
                        String title = ((OrganizationSnippet) chal.getSponsoredBy().get(0)).getTitle();
                        String imageId = ((OrganizationSnippet) chal.getSponsoredBy().get(0)).getPrimaryImage().getId();

                        ooiDetailFragment.getNavigator().push(OoiDetailFragment.newInstanceWithAction(id, title, OoiType.ORGANIZATION, imageId, null, null), sharedTransitions);
                    }
                }
                break;
            case CHALLENGE_POI_CHECK_IN:
                // Check-in uses the device's last known location; without one nothing is sent.
                Location lastLocation = LocationUtils.getLastLocation(context);

                if (lastLocation != null) {
                    CheckInService checkInService = CheckInService.FACTORY.get(context);
                    checkInService.checkIn(LatLngBoundsConverter.toApiLocation(lastLocation))
                            .async(challengePoiListener(ooiDetailFragment, ooi));
                }
                break;
            case OPEN_CHALLENGES_REWARDS:
                openLink(ooiDetailFragment, ((Challenge) ooi).getPrizeButtonUrl());
                break;
            case LEAVE_SOCIAL_GROUP:
                // The social-group and team-activity requests from here on are sent with a null
                // listener, so their results are not handled in this class.
                RepositoryManager.instance(context).getSocialGroups().leave(ooi.getId())
                        .async(null);
                break;
            case JOIN_SOCIAL_GROUP:
                RepositoryManager.instance(context).getSocialGroups().join(ooi.getId())
                        .async(null);
                break;
            case ACCEPT_SOCIAL_GROUP_INVITATION:
                RepositoryManager.instance(context).getSocialGroups().accept(ooi.getId())
                        .async(null);
                break;
            case REJECT_SOCIAL_GROUP_INVITATION:
                RepositoryManager.instance(context).getSocialGroups().reject(ooi.getId())
                        .async(null);
                break;
            case REQUEST_SOCIAL_GROUP_JOIN:
                RepositoryManager.instance(context).getSocialGroups().request(ooi.getId())
                        .async(null);
                break;
            case LEAVE_TEAM_ACTIVITY:
                RepositoryManager.instance(context).getTeamActivities().leave(ooi.getId())
                        .async(null);
                break;
            case JOIN_TEAM_ACTIVITY:
                RepositoryManager.instance(context).getTeamActivities().join(ooi.getId())
                        .async(null);
                break;
            case ACCEPT_TEAM_ACTIVITY_INVITATION:
                RepositoryManager.instance(context).getTeamActivities().accept(ooi.getId())
                        .async(null);
                break;
            case REJECT_TEAM_ACTIVITY_INVITATION:
                RepositoryManager.instance(context).getTeamActivities().reject(ooi.getId())
                        .async(null);
                break;
            case REQUEST_TEAM_ACTIVITY_JOIN:
                RepositoryManager.instance(context).getTeamActivities().request(ooi.getId())
                        .async(null);
                break;
            case OPEN_SOCIAL_GROUPS_PARTICIPANTS:
                // The members screen learns whether the current user owns the group.
                ooiDetailFragment.getNavigator().push(SocialGroupMembersFragment.newInstance(
                        ooi.getId(), SocialGroupUtils.isOwner((SocialGroup) ooi, context)), null);
                break;
            case OPEN_TEAM_ACTIVITY_RELATED_OOI:
                String extra = ((TeamActivity) ooi).getRelatedTourId();
                // Opens the tour linked to the activity; isAvailableFor requires its id.
                ooiDetailFragment.getNavigator().push(OoiDetailFragment.newInstanceForId(extra, OoiType.TOUR), null);
                break;
            case ADD_TEAM_ACTIVITY_PARTICIPANTS:
                // The participant editor receives the activity's participants and its author's id.
                ooiDetailFragment.getNavigator().push(ParticipantsFragment.Companion.newInstance(ooi.getId(),
                        ((TeamActivity) ooi).getParticipants(), ooi.getMeta().getAuthor().getId(), true), null);
                break;
            case REQUEST_CANCEL_TEAM_ACTIVITY:
                // Only asks; the dialog is tagged REQUEST_CANCEL_TEAM_ACTIVITY and can be
                // dismissed.
                ooiDetailFragment.showDialog(
                        AlertDialogFragment.builder()
                                .message(context.getString(R.string.teamActivityCancelTeamActivityAlertMessage))
                                .positiveButton(context.getString(R.string.teamActivity_cancelTour))
                                .negativeButton(context.getString(R.string.cancel))
                                .cancelable(true)
                                .build(),
                        REQUEST_CANCEL_TEAM_ACTIVITY.name()
                );
                break;
            case CANCEL_TEAM_ACTIVITY:
                // onTeamActivityCanceled syncs team activities and refreshes the page whatever the
                // result.
                RepositoryManager.instance(context).getTeamActivities().cancel(
                        ooi.getId()).async(concluded -> onTeamActivityCanceled(context, ooiDetailFragment, concluded));
                break;
            case OPEN_MAP:
                ooiDetailFragment.openMapTab();
                break;
            case OPEN_TECHNIQUE_DESCRIPTION:
                AppLogger.log(OoiAction.class.getName(), "Missing action implementation for " + this);
                break;
            case OPEN_RISK_DESCRIPTION:
                AppLogger.log(OoiAction.class.getName(), "Missing action implementation for " + this);
                break;
            case PRINT_OR_SEND_PDF:
            case SEND_QR_CODE:
            case OPEN_TOUR_PLANNER:
                break;
            case SHOW_MORE_MENU:
                // Offers the menu entries beyond the first three in a dialog.
                showMoreMenu(ooiDetailFragment, ooi);
                break;
            case SHOW_KNOWLEDGE_PAGE_EXPLORERS_CHOICE:
                // Both knowledge-page actions open a help page through OoiNavigator.
                OoiNavigator.showKnowledgePage(ooiDetailFragment, new KnowledgePageFragment.Config(OoiNavigator.HelpPage.EXPLORERS_CHOICE));
                break;
            case SHOW_KNOWLEDGE_PAGE_VERIFIED_PARTNER:
                OoiNavigator.showKnowledgePage(ooiDetailFragment, new KnowledgePageFragment.Config(OoiNavigator.HelpPage.VERIFIED_PARTNER));
                break;
            default:
                AppLogger.log(OoiAction.class.getName(), "Missing action implementation for " + this);
                break;
        }
    }

    /**
     * Null item, null meta or any other workflow state all count as unpublished.
     */
    public static boolean isPublished(OoiDetailed ooi) {
        return ooi != null && ooi.getMeta() != null && ooi.getMeta().getWorkflow() == Meta.WorkflowState.PUBLISHED;
    }

    /**
     * Asks the repository utilities whether the item is unsynced.
     */
    public static boolean isUnsyncedContent2(Context context, OoiDetailed ooi) {
        RepositoryUtils repositoryUtils = RepositoryManager.instance(context).utils();
        return repositoryUtils.isUnsyncedContent(ooi);
    }

    /**
     * Builds the overflow menu from the menu resource for this OOI. An item is kept only if it
     * maps to an action, that action is available, and the item is still visible after
     * OoiMenuUtils has updated it.
     */
    public final void showMoreMenu(final OoiDetailFragment ooiDetailFragment, final OoiDetailed ooi) {
        // The view model's state tells moreMenuItems whether the page is in SHOW state, which
        // decides whether the send-route entry is kept.
        final OoiDetailViewModel2 viewModel = new ViewModelProvider(ooiDetailFragment).get(OoiDetailViewModel2.class);
        final List<MenuItem> menuItems = moreMenuItems(ooiDetailFragment.requireContext(), ooi,
                viewModel.getState().getValue() == OoiDetailViewModel2.UiState.SHOW);

        // With more than four items, the items from the fourth on are offered in a dialog.
        int numItems = menuItems.size();
        if (numItems > 4) {
            List<String> menuTitles = new ArrayList<>();
            List<String> menuItemIds = new ArrayList<>();
            // Items are taken from index 3 on. Example: six items put indices 3, 4 and 5 in the
            // dialog; the payload holds their ids as strings in the same order as the titles.
            for (int i = 3; i < numItems; i++) {
                menuTitles.add(menuItems.get(i).getTitle().toString());
                menuItemIds.add(Integer.toString(menuItems.get(i).getItemId()));
            }
            AlertDialogFragment dialog = AlertDialogFragment.builder()
                    .items(menuTitles)
                    .setPayload(menuItemIds)
                    .cancelable(true)
                    .negativeButton(ooiDetailFragment.getString(R.string.cancel))
                    .setDismissible(true)
                    .build();

            dialog.show(ooiDetailFragment.getChildFragmentManager(), SHOW_MORE_MENU.name());
        }
    }

    /**
     * The entries of the item's More menu that are available for it, in the menu's order: the
     * page's footer shows the first three (all of them with four or fewer), showMoreMenu's dialog
     * the rest. [showing] is whether the page is in its SHOW state (not sending to accounts).
     */
    public static List<MenuItem> moreMenuItems(final Context context, final OoiDetailed ooi, final boolean showing) {
        // The menu resource is chosen per item. Entries that map to no action are dropped, as are
        // entries whose action is not available, and entries that OoiMenuUtils leaves invisible.
        int menuId = OoiMenuHelper.getMenuResource(context, ooi);
        final PopupMenuHolder menuHolder = new PopupMenuHolder(context);
        menuHolder.setMenuResource(menuId);

        final Menu menu = menuHolder.getMenu();
        final List<MenuItem> menuItems = new ArrayList<>();

        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);

            OoiAction ooiAction = OoiAction.fromMenuItemId(menuItem.getItemId());

            // The send-route entry is dropped when the page is not in SHOW state, before its
            // availability is checked.
            if (ooiAction == OoiAction.CONNECTED_ACCOUNTS_SEND_ROUTE && !showing) {
                continue;
            }

            if (ooiAction != null && ooiAction.isAvailableFor(context, ooi)) {
                OoiMenuUtils.updateMenuItem(context, menuItem, ooi);

                if (menuItem.isVisible()) {
                    menuItems.add(menuItem);
                }
            }
        }
        return menuItems;
    }

    /**
     * Asks the repository utilities whether the current user owns the item.
     */
    public final boolean isOwnedContent2(Context context, OoiDetailed ooi) {
        RepositoryUtils repositoryUtils = RepositoryManager.instance(context).utils();
        return repositoryUtils.isOwnedContent(ooi);
    }

    /**
     * Applies the same rules as CLAIM_RESPONSIBILITY's availability, then appends the user as a
     * snippet to the list getResponsiblePersons returned and sends the facility update. Returning
     * null for the Kotlin Unit type is accepted from Java.
     */
    public static Unit addFacilityResponsible(OoiDetailed ooi, Context context, OoiDetailFragment fragment, User user) {
        Facility facility = ooi.getType() == OoiType.FACILITY ? (Facility) ooi : null;

        if (facility != null && user != null && user.isFacilityResponsible() &&
                !RepositoryManager.instance(context).utils().isContainedIn(user, facility.getResponsiblePersons())) {
            List<UserSnippet> responsibles = facility.getResponsiblePersons();
            responsibles.add((UserSnippet) UserSnippet.builder().id(user.getId()).title(user.getTitle()).type(OoiType.USER).build());
            BaseRequest<Facility> request = RepositoryManager.instance(context).getFacilities()
                    .tryUpdate(facility.newBuilder()
                            .responsiblePersons(responsibles)
                            .build());
            if (request != null) {
                request.async(OoiAction.facilityUpdateListener(fragment));
            }
        }
        return null;
    }

    @Nullable
    public static ResultListener<Facility> facilityUpdateListener(@NonNull OoiDetailFragment ooiDetailFragment) {
        // Without a context no listener is made. The listener keeps only the application context,
        // so it does not hold the fragment.
        if (ooiDetailFragment.getContext() == null) {
            return null;
        }
        final Context appContext = ooiDetailFragment.getContext().getApplicationContext();
        return facility -> onFacilityUpdated(appContext, facility);
    }

    public static void onFacilityUpdated(Context context, Facility facility) {
        // Syncs facilities after the update.
        RepositoryManager.instance(context).requestSync(Repository.Type.FACILITIES);
    }

    /**
     * Links are opened by an external intent when one can be built; otherwise they open in the
     * in-app web page.
     */
    public static void openLink(ModuleFragment fragment, String link) {
        Intent intent = UriIntentFactory.createIntent(fragment.requireContext(), link);
        if (intent != null) {
            fragment.startActivity(intent);
        } else {
            fragment.getNavigationDelegate().navigateTo(BaseWebFragment.newInstance(link), null);
        }
    }

    /**
     * Maps menu ids to actions. The plan-a-route entry maps to OPEN_GETTING_THERE_DIALOG, not
     * PLAN_A_ROUTE, and unknown ids give null, which moreMenuItems drops.
     */
    public static OoiAction fromMenuItemId(int menuItemId) {
        switch (menuItemId) {
            case com.zendelix.zugspitzregion.R.id.ooi_menu_bookmark:
                return BOOKMARK;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_following:
                return STAR_LIST;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_rate:
                return NEW_REVIEW;
            case com.zendelix.zugspitzregion.R.id.ooi_create_question:
                return NEW_QUESTION;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_download:
                return REQUEST_DOWNLOAD;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_export_gpx:
                return EXPORT_GPX;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_copy_route:
                return COPY_ROUTE;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_team_activity:
                return CREATE_TEAM_ACTIVITY;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_condition:
                return NEW_CONDITION;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_new_inspection:
                return NEW_INSPECTION;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_new_task:
                return NEW_TASK;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_convert_plan_to_route:
                return REQUEST_CONVERT_PLAN_TO_ROUTE;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_convert_track_to_route:
                return REQUEST_CONVERT_TRACK_TO_ROUTE;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_start_navigation:
                return START_NAVIGATION;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_use_as_template:
                return USE_AS_TEMPLATE;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_plan_a_route:
                return OPEN_GETTING_THERE_DIALOG;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_start_3D_flight:
                return FLIGHT_3D;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_flight_video_creation:
                return FLIGHT_VIDEO_CREATION;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_publish:
                return PUBLISH_TRACK;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_connected_accounts_send_route:
                return CONNECTED_ACCOUNTS_SEND_ROUTE;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_add_to_my_map:
                return TOGGLE_ON_MY_MAP;
            case com.zendelix.zugspitzregion.R.id.ooi_menu_group_members:
                return OPEN_SOCIAL_GROUPS_PARTICIPANTS;
            default:
                return null;
        }
    }

    /**
     * When allowed, an item not yet in My Map is added and one already in it is removed; when not
     * allowed, the My Map help page opens. setMyMapProcessing is set true on add and false on
     * remove.
     */
    private Unit handleMyMapToggle(Context context, @NonNull final OoiDetailed ooi, @NonNull final OoiDetailFragment ooiDetailFragment, Boolean isAllowed) {
        if (isAllowed) {
            // User is allowed to collect in My Map, so toggle the associated OOI.
            RepositoryManager repositoryManager = RepositoryManager.instance(context);
            BasketsRepository basketsRepository = repositoryManager.getBaskets();
            if (!basketsRepository.isContainedIn(BasketsRepository.BasketId.MY_MAP.getLocalId(), ooi.getId())) {
                ooiDetailFragment.setMyMapProcessing(true);
                repositoryManager.getBaskets()
                        .updateItems(BasketsRepository.BasketId.MY_MAP.getLocalId(), BasketsRepository.Utils.BasketOp.ADD, ooi.getId())
                        .async((basket) -> onAddedToBasket(ooiDetailFragment, ooi, repositoryManager, basket));
            } else {
                ooiDetailFragment.setMyMapProcessing(false);
                repositoryManager.getBaskets()
                        .updateItems(BasketsRepository.BasketId.MY_MAP.getLocalId(), BasketsRepository.Utils.BasketOp.REMOVE, ooi.getId())
                        .async(basket -> onRemovedFromBasket(ooiDetailFragment, ooi, repositoryManager, basket));
            }
        } else {
            OoiNavigator.showKnowledgePage(ooiDetailFragment, new KnowledgePageFragment.Config(OoiNavigator.HelpPage.MY_MAP));
        }
        return null;
    }

    /**
     * An allowed user gets the bookmark dialog; otherwise the login or registration page opens.
     */
    public static Unit onBookmarkConfirmed(@NonNull OoiDetailFragment fragment, @NonNull final OoiDetailed ooi, Boolean isAllowed) {
        if (isAllowed) {
            fragment.showDialog(BookmarkDialogFragment.newInstance(ooi), BOOKMARK.name());
        } else {
            OoiNavigator.showLoginOrRegistrationPageDefault(fragment);
        }
        return null;
    }

    /**
     * When allowed, stars a list that is not starred and unstars one that is; both use the same
     * result listener. Not allowed opens the login page.
     */
    public static Unit toggleStarredBasket(Context context, @NonNull final OoiDetailed ooi, @NonNull final OoiDetailFragment ooiDetailFragment, Boolean isAllowed) {
        if (isAllowed) {
            if (RepositoryManager.instance(context).getStarredBaskets().isStarred((Basket) ooi)) {
                RepositoryManager.instance(context).getStarredBaskets()
                        .unstar((Basket) ooi)
                        .async(starredBasketListener(ooiDetailFragment, ooi));
            } else {
                RepositoryManager.instance(context).getStarredBaskets()
                        .star((Basket) ooi)
                        .async(starredBasketListener(ooiDetailFragment, ooi));
            }
        } else {
            OoiNavigator.showLoginOrRegistrationPageDefault(ooiDetailFragment);
        }
        return null;
    }

    /**
     * A null permission is treated as refused.
     */
    public static Unit onConditionConfirmed(@NonNull OoiDetailFragment fragment, @NonNull OoiDetailed ooi, Boolean isAllowed) {
        if (isAllowed != null && isAllowed) {
            // User may create condition entries.
            fragment.getNavigator().push(
                    ConditionEditFragment.newInstance(null, ooi.getId()),
                    null);
        } else {
            OoiNavigator.showLoginOrRegistrationPageDefault(fragment);
        }
        return null;
    }

    /**
     * The review or question type follows the constant that was performed, and the analytics label
     * follows the type.
     */
    private Unit onReviewOrQuestionConfirmed(@NonNull OoiDetailFragment ooiDetailFragment, @NonNull final OoiDetailed ooi, Boolean isAllowed) {
        if (isAllowed != null && isAllowed) {
            // User may create reviews/questions.
            final EditCommentFragment.CommentType commentType = (this == NEW_REVIEW)
                    ? EditCommentFragment.CommentType.REVIEW : EditCommentFragment.CommentType.QUESTION;
            ooiDetailFragment.getNavigator().push(
                    EditCommentFragment.newInstance(commentType, OoiUtils.toRelatedOoi(ooi)),
                    null);
            AnalyticsTracker.trackButtonTap(
                    commentType == EditCommentFragment.CommentType.REVIEW ? "comment" : "question",
                    ooi.getType());
        } else {
            OoiNavigator.showLoginOrRegistrationPageDefault(ooiDetailFragment);
        }
        return null;
    }

    /**
     * The checks run in order. Example: allowed, not yet saved, online, service idle reaches
     * withMap; not allowed with both offline flags set falls through to the same later checks.
     */
    public static Unit handleSaveOffline(OoiDetailFragment ooiDetailFragment, Context context, OoiDetailed ooi, List<androidx.core.util.Pair<View, String>> sharedTransitions, Boolean isAllowed) {
        // Without permission and without offline support, explain the feature instead.
        if (!isAllowed && (!ooiDetailFragment.getResources().getBoolean(R.bool.destination_app__enabled) ||
                !ooiDetailFragment.getResources().getBoolean(R.bool.offline__enabled))) {
            OoiNavigator.showKnowledgePage(ooiDetailFragment, new KnowledgePageFragment.Config(OoiNavigator.HelpPage.SAVE_OFFLINE));
        } else if (OfflineContent.isSavedOffline(context, ooi.getId())) {
            ooiDetailFragment.showDialog(
                    AlertDialogFragment.builder()
                            .title(ooiDetailFragment.getString(R.string.save_offline_popup_title))
                            .message(ooiDetailFragment.getString(R.string.save_offline_popup_remove_message))
                            .negativeButton(ooiDetailFragment.getString(R.string.cancel))
                            .positiveButton(ooiDetailFragment.getString(R.string.ok))
                            .setPayload(CollectionUtils.wrap("remove_download"))
                            .build(),
                    REQUEST_DOWNLOAD.name());
        } else if (!ConnectivityUtils.isNetworkAvailable(context)) {
            Toast t = Toast.makeText(context, R.string.no_internet_connect, Toast.LENGTH_SHORT);
            t.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, DimensionUtils.dpToPixels(context, 80.0f));
            t.show();
        } else if (!SaveOfflineService.isRunning()) {
            // The download needs the map interaction, so it starts only once withMap delivers
            // one.
            ooiDetailFragment.withMap(mapInteraction -> startOfflineDownload(ooi, ooiDetailFragment, context, sharedTransitions, mapInteraction));

        } else {
            Toast.makeText(context, R.string.download_in_progress, Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    public static void startOfflineDownload(OoiDetailed ooi, OoiDetailFragment ooiDetailFragment, Context context, List<androidx.core.util.Pair<View, String>> sharedTransitions, MapBoxFragment.MapInteraction mapInteraction) {
        // Offline maps need aerial mode. With more than one image, or a facility with more than
        // one document, a dialog asks first; otherwise DOWNLOAD starts at once with media.
        // Example: one image and no documents downloads directly.
        if (mapInteraction.isAerialMode()) {
            // With several images or documents, ask whether media should be saved too.
            if (ooi.getImages().size() > 1 ||
                    (ooi.getType() == OoiType.FACILITY && ((Facility) ooi).getDocuments().size() > 1)) {

                // A missing title is shown as the unknown label.
                String unknown = ooiDetailFragment.getString(com.zendelix.skyline.R.string.unknown);
                String location = ooi.getTitle() == null ? unknown : ooi.getTitle();

                ooiDetailFragment.showDialog(
                        AlertDialogFragment.builder()
                                .title(ooiDetailFragment.getString(R.string.download))
                                .message(MessageBuilder.create(context,
                                        R.string.save_offline_popup_add_message_value)
                                        .withArgument(location)
                                        .build())
                                .showCheckbox(true)
                                .checkboxText(MessageBuilder.create(context,
                                        R.string.save_offline_popup_checkbox_message)
                                        .withArgument(String.valueOf(ooi.getImages().size()))
                                        .build())
                                .setCheckboxChecked(true)
                                .positiveButton(ooiDetailFragment.getString(R.string.download))
                                .negativeButton(ooiDetailFragment.getString(R.string.cancel))
                                .setPayload(CollectionUtils.wrap("start_download"))
                                .build(),
                        REQUEST_DOWNLOAD.name());
            } else {
                // Runs DOWNLOAD through performAction, so its state and context checks apply
                // again.
                DOWNLOAD.performAction(ooiDetailFragment, ooi, sharedTransitions);
            }
        } else {
            Toast.makeText(context, context.getString(R.string.map_download_aerial_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Not allowed opens the login page; allowed opens the GPX export dialog.
     */
    public static Unit onExportGpxConfirmed(@NonNull OoiDetailFragment fragment, @NonNull final OoiDetailed ooi, Boolean isAllowed) {
        if (!isAllowed) {
            OoiNavigator.showLoginOrRegistrationPageDefault(fragment);
            return null;
        }
        fragment.showDialog(
                GpxExportDialog.create(ooi),
                EXPORT_GPX.name());
        return null;
    }

    /**
     * When allowed, shows the flight-video help page while its hint is still to be shown,
     * otherwise the creation screen. When not allowed, shows the video creation dialog.
     */
    public static Unit onFlightVideoConfirmed(Context context, @NonNull OoiDetailFragment fragment, OoiDetailed ooi, Boolean isAllowed) {
        if (isAllowed) {
            PreferenceStore store = new PreferenceStore(context);
            // Until this hint is marked shown, the help page for flight videos is shown first. It
            // carries an open-feature action instead of going straight to video creation.
            boolean shouldDisplayWarning = store.shouldShow("flight_3d_video_creation");

            if (shouldDisplayWarning) {
                OoiNavigator.showKnowledgePageWithTag(
                        fragment,
                        new KnowledgePageFragment.Config(
                                OoiNavigator.HelpPage.FLIGHT_3D_VIDEOS,
                                KnowledgePageFragment.Action.OPEN_FEATURE),
                        "dialog_flight_3d_video_creation");
            } else {
                fragment.getNavigator().push(FlightVideoCreationFragment.newInstance(ooi.getId(), ooi.getType()), null);
            }
        } else {
            fragment.showDialog(VideoCreationDialog.create(), null);
        }
        return null;
    }

    /**
     * Sinks for asynchronous results whose value is not needed; the My Map add and remove calls
     * pass their results here.
     */
    public static void ignoreResult(Boolean it) {
    }

    public static void ignoreStatus(Boolean it) {
    }

    /**
     * Not allowed opens the login page; allowed waits for the map before openNavigationOrTemplate
     * runs.
     */
    private Unit confirmNavigation(@NonNull final OoiDetailFragment ooiDetailFragment, @NonNull final OoiDetailed ooi, final String ref, Boolean isAllowed) {
        if (!isAllowed) {
            OoiNavigator.showLoginOrRegistrationPageDefault(ooiDetailFragment);
            return null;
        }
        // User may navigate along this or use it as a template.
        ooiDetailFragment.withMap((interaction) -> openNavigationOrTemplate(ooi, ooiDetailFragment, ref, interaction));
        return null;
    }

    /**
     * Allowed opens the 3D flight; otherwise the flight help page opens.
     */
    public static Unit startFlight3d(OoiDetailFragment ooiDetailFragment, OoiDetailed ooi, Boolean isAllowed) {
        if (isAllowed) {
            ooiDetailFragment.getNavigator().push(Flight3dFragment.newInstance(ooi.getId(), ooi.getType()), null);
        } else {
            OoiNavigator.showKnowledgePage(ooiDetailFragment, new KnowledgePageFragment.Config(OoiNavigator.HelpPage.FLIGHT_3D));
        }
        return null;
    }

    /**
     * concluded is not read: teams are synced and the page refreshed either way.
     */
    public static void onTeamActivityCanceled(Context context, @NonNull OoiDetailFragment ooiDetailFragment, Boolean concluded) {
        RepositoryManager.instance(context).requestSync(Repository.Type.TEAM_ACTIVITIES);
        ooiDetailFragment.refreshOoi();
    }

    /**
     * This listener factory and the next ones return null when the fragment has no context. Their
     * listeners keep the application context and only a WeakReference to the fragment, so a late
     * result does not keep a removed fragment alive.
     */
    public static ResultListener<Boolean> starredBasketListener(final OoiDetailFragment ooiDetailFragment, final OoiDetailed ooi) {
        final Context context = ooiDetailFragment.getContext();
        if (context == null) {
            return null;
        }

        final Context appContext = context.getApplicationContext();
        final WeakReference<OoiDetailFragment> fragmentWeakReference = new WeakReference<>(ooiDetailFragment);
        return starred -> onStarredBasketResult(fragmentWeakReference, ooi, appContext, starred);
    }

    public static ResultListener<Tour> tourPublishListener(final OoiDetailFragment ooiDetailFragment) {
        final Context context = ooiDetailFragment.getContext();
        if (context == null) {
            return null;
        }

        final Context appContext = context.getApplicationContext();
        final WeakReference<OoiDetailFragment> fragmentWeakReference = new WeakReference<>(ooiDetailFragment);
        return (tour) -> onTourPublished(fragmentWeakReference, appContext, tour);
    }

    public static ResultListener<SocialGroup> socialGroupPublishListener(final OoiDetailFragment ooiDetailFragment) {
        final Context context = ooiDetailFragment.getContext();
        if (context == null) {
            return null;
        }

        final Context appContext = context.getApplicationContext();
        final WeakReference<OoiDetailFragment> fragmentWeakReference = new WeakReference<>(ooiDetailFragment);
        return (socialGroup) -> onSocialGroupPublished(fragmentWeakReference, appContext, socialGroup);
    }

    public static ResultListener<Tour> tourConvertListener(final OoiDetailFragment ooiDetailFragment,
                                                           final TourEditFragment.Origin origin) {
        final Context context = ooiDetailFragment.getContext();
        if (context == null) {
            return null;
        }

        final Context appContext = context.getApplicationContext();
        final WeakReference<OoiDetailFragment> fragmentWeakReference = new WeakReference<>(ooiDetailFragment);
        return (tour) -> onTourConverted(fragmentWeakReference, origin, appContext, tour);
    }

    public static ResultListener<Boolean> challengeSignupListener(final OoiDetailFragment ooiDetailFragment, final OoiDetailed ooi) {
        final Context context = ooiDetailFragment.getContext();
        if (context == null) {
            return null;
        }

        final Context appContext = context.getApplicationContext();
        final WeakReference<OoiDetailFragment> fragmentWeakReference = new WeakReference<>(ooiDetailFragment);
        return (concluded) -> onChallengeSignupResult(fragmentWeakReference, appContext, ooi, concluded);
    }

    /**
     * The check-in result only shows toasts and syncs, so this listener keeps no fragment at all.
     */
    public static ResultListener<Pair<Challenge, Boolean>> challengePoiListener(final OoiDetailFragment ooiDetailFragment, final OoiDetailed ooi) {
        final Context context = ooiDetailFragment.getContext();
        if (context == null) {
            return null;
        }

        final Context appContext = context.getApplicationContext();
        return response -> showChallengePoiResult(appContext, ooi, response);
    }

    /**
     * A failed follow, a null result or a missing network skips the sync.
     */
    public static void onFollowResult(Context context, RepositoryManager repositoryManager, Boolean isSuccess) {
        if (isSuccess != null && isSuccess && ConnectivityUtils.isNetworkAvailable(context)) {
            repositoryManager.requestSync(Repository.Type.SOCIAL_FOLLOWING);
        }
    }

    /**
     * Only a successful leave is tracked; syncing and refreshing happen in every case.
     */
    public static void onChallengeLeft(OoiDetailed ooi, Context context, @NonNull OoiDetailFragment ooiDetailFragment, Boolean isSuccess) {
        if (isSuccess != null && isSuccess) {
            // The challenge id is tracked with the title.
            AnalyticsTracker.trackFavorite(
                    ooi.getId(),
                    ooi.getTitle());
        }

        RepositoryManager.instance(context).requestSync(Repository.Type.CHALLENGES);
        ooiDetailFragment.refreshOoi();
    }

    /**
     * The snackbar reports the removal. Editable types are also removed from My Map's own store,
     * and then baskets and My Map are synced.
     */
    public static void onRemovedFromBasket(OoiDetailFragment ooiDetailFragment, OoiDetailed ooi, RepositoryManager repositoryManager, Basket basket) {
        ooiDetailFragment.showMyMapSnackbar(false);
        if (OoiEditViewModel.Companion.getEditableTypes().contains(ooi.getType())) {
            RepositoryManager.instance(ooiDetailFragment.requireContext())
                    .getMyMap().removeOoi(ooi).async(result -> ignoreStatus(result != null));
        }
        repositoryManager.requestSync(Repository.Type.BASKETS, Repository.Type.MY_MAP);
    }

    /**
     * Mirrors onRemovedFromBasket: snackbar, My Map store for editable types, then a sync of
     * baskets and My Map.
     */
    private void onAddedToBasket(OoiDetailFragment ooiDetailFragment, final OoiDetailed ooi, RepositoryManager repositoryManager, Basket basket) {
        ooiDetailFragment.showMyMapSnackbar(true);
        if (OoiEditViewModel.Companion.getEditableTypes().contains(ooi.getType())) {
            RepositoryManager.instance(ooiDetailFragment.requireContext()).getMyMap()
                    .addOoi(ooi).async(result -> ignoreResult(result != null));
        }
        repositoryManager.requestSync(Repository.Type.BASKETS, Repository.Type.MY_MAP);
    }

    /**
     * Two screens are popped if the fragment still exists; the groups are synced either way.
     */
    public static void onSocialGroupPublished(
            final WeakReference<OoiDetailFragment> fragmentWeakReference, final Context context,
            final SocialGroup socialGroup) {

        final OoiDetailFragment ooiDetailFragment = fragmentWeakReference.get();
        if (ooiDetailFragment != null) {
            ooiDetailFragment.getNavigator().pop();
            ooiDetailFragment.getNavigator().pop();
        }
        RepositoryManager.instance(context).requestSync(Repository.Type.SOCIAL_GROUPS);
    }

    /**
     * On success the starred state on the page is updated if the fragment still exists, and
     * starred lists are synced.
     */
    public static void onStarredBasketResult(WeakReference<OoiDetailFragment> fragmentWeakReference, OoiDetailed ooi, Context context, Boolean result) {
        if (result) {
            OoiDetailFragment ooiDetailFragment = fragmentWeakReference.get();
            if (ooiDetailFragment != null) {
                ooiDetailFragment.updateStarredState(ooi);
            }
            RepositoryManager.instance(context).requestSync(Repository.Type.STARRED_BASKETS);
        }
    }

    /**
     * Two screens are popped if the fragment still exists; tours are synced either way.
     */
    public static void onTourPublished(
            WeakReference<OoiDetailFragment> fragmentWeakReference, final Context context,
            final Tour tour) {

        OoiDetailFragment ooiDetailFragment = fragmentWeakReference.get();
        if (ooiDetailFragment != null) {
            ooiDetailFragment.getNavigator().pop();
            ooiDetailFragment.getNavigator().pop();
        }
        RepositoryManager.instance(context).requestSync(Repository.Type.TOURS);
    }

    /**
     * The converted tour opens in the editor with the given origin if the fragment still exists;
     * tours are synced either way.
     */
    public static void onTourConverted(WeakReference<OoiDetailFragment> fragmentWeakReference, final TourEditFragment.Origin origin,
                                       final Context context, final Tour tour) {
        OoiDetailFragment ooiDetailFragment = fragmentWeakReference.get();
        if (ooiDetailFragment != null) {
            ooiDetailFragment.getNavigator().push(TourEditFragment.newInstance(tour.getId(), origin), null);
        }
        RepositoryManager.instance(context).requestSync(Repository.Type.TOURS);
    }

    /**
     * The toast, the sync and the tracking all happen only on success and only while the fragment
     * still exists.
     */
    public static void onChallengeSignupResult(WeakReference<OoiDetailFragment> fragmentWeakReference, final Context context, OoiDetailed ooi, Boolean concluded) {
        if (concluded) {
            OoiDetailFragment ooiDetailFragment = fragmentWeakReference.get();
            if (ooiDetailFragment != null) {
                Toast.makeText(context, R.string.challenges_signup_success, Toast.LENGTH_LONG).show();
                RepositoryManager.instance(context).requestSync(Repository.Type.CHALLENGES);
                AnalyticsTracker.trackComment(ooi.getId(), ooi.getTitle());
            }
        }
    }

    /**
     * A returned challenge means the check-in counted: challenges are synced and a toast names the
     * item. Otherwise the second value picks the toast: true shows "already achieved", false shows
     * "nothing found".
     */
    public static void showChallengePoiResult(Context context, OoiDetailed ooi, Pair<Challenge, Boolean> response) {
        if (response.getFirst() != null) {
            RepositoryManager.instance(context).requestSync(Repository.Type.CHALLENGES);
            Toast.makeText(
                    context,
                    MessageBuilder.create(context, R.string.challenges_notification_poi_title)
                            .withArgument(ooi.getTitle())
                            .build(),
                    Toast.LENGTH_LONG
            ).show();
        } else {
            Toast.makeText(context, context.getString((response.getSecond())
                            ? R.string.challenges_already_achieved_poi
                            : R.string.nothing_found_title),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Whether the content can be reported to the editors: content that a community member wrote,
     * so it names an author.
     */
    public static boolean isReportable(OoiDetailed ooi) {
        // Null item, meta or author all count as not reportable.
        return ooi != null && ooi.getMeta() != null && ooi.getMeta().getAuthor() != null;
    }
}
