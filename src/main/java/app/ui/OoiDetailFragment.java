/*
 * Shows the detail screen for one content object, with a details tab and a map tab, and keeps the
 * map, toolbar menu, bottom buttons and child modules in step with it. onCreate requires an
 * "ooi_id" argument and creates the view models, onCreateView collects the views, onViewCreated
 * pre-fills title and header images from the arguments, and onActivityCreated starts observing the
 * loaded object. Each result reaches onChanged, which stores it in ooiDetailed, derives
 * boundingBox and binds views. It then calls ooiDetailed.apply(this), which calls back into the
 * handle(...) overload for the object's type, and those add the per-type child fragments once
 * each, keyed by tag. Both broadcast receivers are registered in onStart and unregistered in
 * onStop, and the snackbar, download id and initial-zoom flag are shared fields read by several
 * callbacks.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentKt;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import errors.FragmentErrorUtils;
import app.audio.AudioGuideUtils;
import app.audioguide.AudioGuideConnection;
import app.audioplayer.AudioGuidePlayerView;
import billing.BillingService;
import app.billing.Bindable;
import purchase.PurchaseManager;
import binding.ViewBinding;
import app.category.MapController;
import app.challenges.ChallengeBadgesFragment;
import app.challenges.ChallengeUtils;
import app.challenges.ParticipantActionListener;
import app.challenges.ParticipantHostFragment;
import ec.DimensionUtils;
import network.NetworkUtils;
import com.zendelix.sdk.utils.StringUtils;
import detail.DetailBindable;
import binding.OoiImageBindable;
import app.deeplink.BillingViewModel;
import app.deeplink.GpxExporter;
import app.deeplink.RuntimeConfig;
import app.detail.modules.DetailFragment;
import app.detail.modules.GettingThereDialogs;
import dialogs.AlertDialogFragment;
import wd.NewsFeedFragment;
import datasource.AdsCampaignDataSource;
import datasource.ContentQueryDataSource;
import datasource.RelatedQueryDataSource;
import datasource.UserFeedDataSource;
import formatting.OoiFormatter;
import app.gallery.ImageGalleryDialog;
import gallery.ImageGalleryFragment;
import app.geo.BoundingBoxUtils;
import app.util.LocationChecks;
import utils.FragmentUtils;
import content.OoiUtils;
import app.helpers.SocialGroupUtils;
import teamactivities.TeamActivityUtils;
import fe.CarouselFragment;
import fe.ListConfig;
import app.mapdata.BoundingBoxFactory;
import mapdata.GeoJsonConverter;
import mapdata.TrackingFormat;
import app.math.GeoMath;
import app.menu.OoiNavigator;
import app.download.DownloadListener;
import app.pagewidget.EmptyState;
import app.pagewidget.PageTitles;
import app.pagewidget.PageWidgetBindable;
import app.pagewidget.PageWidgetFragments;
import overlayfilter.PagedResult;
import app.screen.ActivityUtils;
import app.team.ParticipantsFragment;
import messages.MessageBuilder;
import app.util.AdMobUtils;
import logging.AppLogger;
import util.ColorUtils;
import util.DeviceUtils;
import app.util.OoiMenuUtils;
import app.util.TransitionUtils;
import app.util.WaypointUtils;
import app.viewmodel.OoiDetailViewModel2;
import images.ImageUrls;
import viewutils.ViewMarginUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.zendelix.framework.views.TagCloudView;
import com.zendelix.navigation.R;
import com.zendelix.sdk.GlideRequests;
import com.zendelix.sdk.OAGlide;
import com.zendelix.sdk.OAImage;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.adscampaign.AdsCampaignQuery;
import com.zendelix.sdk.api.community.query.content.ToursContentQuery;
import com.zendelix.sdk.api.contents.related.RelatedQuery;
import com.zendelix.sdk.api.sync.BasketsRepository;
import com.zendelix.sdk.api.sync.ChallengesRepository;
import com.zendelix.sdk.api.sync.ContentReachRepository;
import com.zendelix.sdk.api.sync.Repository;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.category.Icon;
import com.zendelix.sdk.objects.ooi.Author;
import com.zendelix.sdk.objects.ooi.ChallengeParticipant;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.MapContentOption;
import com.zendelix.sdk.objects.ooi.Meta;
import com.zendelix.sdk.objects.ooi.PageContent;
import com.zendelix.sdk.objects.ooi.Permission;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.zendelix.sdk.objects.ooi.RelatedPoi;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.objects.ooi.Source;
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet;
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.verbose.AccessibilityReport;
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport;
import com.zendelix.sdk.objects.ooi.verbose.Basket;
import com.zendelix.sdk.objects.ooi.verbose.Challenge;
import com.zendelix.sdk.objects.ooi.verbose.Comment;
import com.zendelix.sdk.objects.ooi.verbose.Condition;
import com.zendelix.sdk.objects.ooi.verbose.CrossCountrySkiRun;
import com.zendelix.sdk.objects.ooi.verbose.CustomPage;
import com.zendelix.sdk.objects.ooi.verbose.Document;
import com.zendelix.sdk.objects.ooi.verbose.Event;
import com.zendelix.sdk.objects.ooi.verbose.Facility;
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy;
import com.zendelix.sdk.objects.ooi.verbose.Guide;
import com.zendelix.sdk.objects.ooi.verbose.Hut;
import com.zendelix.sdk.objects.ooi.verbose.Image;
import com.zendelix.sdk.objects.ooi.verbose.KnowledgePage;
import com.zendelix.sdk.objects.ooi.verbose.LandingPage;
import com.zendelix.sdk.objects.ooi.verbose.Literature;
import com.zendelix.sdk.objects.ooi.verbose.Lodging;
import com.zendelix.sdk.objects.ooi.verbose.MountainLift;
import com.zendelix.sdk.objects.ooi.verbose.Offer;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedAction;
import com.zendelix.sdk.objects.ooi.verbose.Organization;
import com.zendelix.sdk.objects.ooi.verbose.Poi;
import com.zendelix.sdk.objects.ooi.verbose.Region;
import com.zendelix.sdk.objects.ooi.verbose.SkiResort;
import com.zendelix.sdk.objects.ooi.verbose.SkiRun;
import com.zendelix.sdk.objects.ooi.verbose.SledgingTrack;
import com.zendelix.sdk.objects.ooi.verbose.SnowShoeingTrack;
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup;
import com.zendelix.sdk.objects.ooi.verbose.Story;
import com.zendelix.sdk.objects.ooi.verbose.Task;
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity;
import com.zendelix.sdk.objects.ooi.verbose.Tour;
import com.zendelix.sdk.objects.ooi.verbose.Track;
import com.zendelix.sdk.objects.ooi.verbose.User;
import com.zendelix.sdk.objects.ooi.verbose.Webcam;
import com.zendelix.sdk.objects.ooi.verbose.WinterHikingTrack;
import com.zendelix.sdk.objects.project.PageWidgetItem;
import com.zendelix.sdk.objects.search.OoiSuggestion;
import com.zendelix.sdk.utils.BundleUtils;
import com.zendelix.sdk.utils.CollectionUtils;
import com.zendelix.sdk.utils.ConnectivityUtils;
import com.zendelix.showcase.AnalyticsTracker;
import com.zendelix.showcase.OAApplication;
import com.zendelix.showcase.IntentHelper;
import com.zendelix.showcase.UriIntentFactory;
import com.zendelix.showcase.content.verbose.views.ActionFooterView;
import com.zendelix.showcase.content.verbose.views.CategoryInfoView;
import com.zendelix.showcase.content.verbose.views.OoiPrimaryImageView;
import com.zendelix.showcase.content.verbose.views.elevationprofile.ElevationProfileView;
import com.zendelix.showcase.content.verbose.views.elevationprofile.OoiElevationProfileView;
import com.zendelix.showcase.framework.AppConfig;
import com.zendelix.showcase.framework.BaseFragment;
import com.zendelix.showcase.framework.BottomSheet;
import com.zendelix.showcase.framework.views.AdMobView;
import com.zendelix.showcase.framework.views.ChipView;
import com.zendelix.showcase.framework.views.LoadingStateView;
import com.zendelix.showcase.framework.views.LockableNestedScrollView;
import com.zendelix.showcase.framework.views.NearbyFilterBarView;
import com.zendelix.showcase.framework.views.RecommendedFilterBarView;
import com.zendelix.showcase.framework.views.StandardButton;
import com.zendelix.showcase.map.MapBoxFragment;
import com.zendelix.showcase.map.MapFragment;
import com.zendelix.showcase.map.SpeedDialMenu;
import com.zendelix.showcase.offline.DownloadState;
import com.zendelix.showcase.settings.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import knowledge.AvalancheReportFragment;
import knowledge.BasketListFragment;
import knowledge.CommunityImagesFragment;
import knowledge.KnowledgePageSliderDialogFragment;
import knowledge.MetaActionListener;
import knowledge.OoiAction;
import knowledge.PostsFragment;
import knowledge.QuestionsFragment;
import knowledge.RatingsPreviewFragment;
import knowledge.TopPartnerFragment;
import knowledge.WeatherForecastFragment;

import kotlin.Unit;
import ui.PoiEditFragment;
import ui.SocialGroupEditFragment;
import ui.TrackEditFragment;

/**
 * The many listener interfaces let child fragments, list carousels, dialogs and content views
 * report back to this one screen. Observer<OoiDetailed> makes onChanged the single entry point for
 * every loaded or reloaded object.
 */
public class OoiDetailFragment extends BaseNavigationFragment implements
        BasketListFragment.Listener,
        GpxExporter.Listener,
        ImageGalleryDialog.Listener,
        CarouselFragment.Listener,
        DetailFragment.Listener,
        OoiDetailedAction,
        ListConfig.OoiListListener,
        ListConfig.SnippetSelectionListener,
        ImageUrls.ImageLoadListener,
        Observer<OoiDetailed>,
        MetaActionListener,
        ParticipantActionListener,
        AudioGuideConnection.Listener,
        KnowledgePageSliderDialogFragment.Listener {

    /**
     * PREVIEW is read from the "ooi_fragment_mode" argument in onCreate. It hides the edit button
     * paths in most handle methods and switches onChanged to its publish-button layout instead of
     * the action footer.
     */
    public enum OoiFragmentMode {
        DEFAULT,
        PREVIEW
    }

    /**
     * Registered for the system DOWNLOAD_COMPLETE broadcast in onStart. The extra defaults to -1
     * when missing, so it is compared with flightVideoDownloadId, the id stored when the user
     * started an image download. On a match the finished toast is shown and onChanged is run again
     * with the current object, which re-enters handle(Image) and re-queries the download status so
     * the download button is enabled again.
     */
    public final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == flightVideoDownloadId) {
                    Toast.makeText(requireContext(), getString(R.string.download_finished), Toast.LENGTH_SHORT).show();
                    if (ooiDetailed != null) {
                        onChanged(ooiDetailed);
                    }
                }
            }
        }
    };

    /**
     * startToolbar carries the share item, the per-type action menu and the report item (see
     * updateMenu). endToolbar only gets this fragment as its click listener, and its menu is
     * cleared on each updateMenu.
     */
    public Toolbar startToolbar;
    public Toolbar endToolbar;

    public TabLayout tabLayout;

    public SwipeRefreshLayout swipeRefreshLayout;
    public LockableNestedScrollView scrollContainer;

    public ActionFooterView actionFooterView;

    /**
     * Holds leftButton and rightButton. It starts GONE in onCreateView and is made visible only by
     * onChanged (PREVIEW) or by the challenge, image, social group and team activity handlers.
     */
    public ViewGroup bottomButtonLayout;

    public StandardButton rightButton;
    public StandardButton leftButton;

    public NearbyFilterBarView nearbyFilterBar;

    public RelativeLayout nearbyFilterBarContainer;
    public RecommendedFilterBarView recommendationsFilterBar;
    public View contentModuleContainer;

    public LoadingStateView loadingStateView;

    public AppBarLayout appBarStart;

    public CardView reCenterCard;
    public View editFab;

    public OoiPrimaryImageView primaryImageSlider;
    public CategoryInfoView categoryInfoView;
    public TextView hashtagTextView;
    public TextView participantsTextView;

    public ConstraintLayout audioGuideContainer;
    public View audioGuideDivider;
    public AudioGuidePlayerView audioGuidePlayerView;
    public AudioGuideConnection audioGuideConnection;

    public TagCloudView tagCloudView;
    /**
     * These four lists are filled in onCreateView by scanning the direct children of
     * content_container by interface, so one child view can appear in several lists.
     */
    public List<OoiImageBindable> ooiHeaderViews;
    public List<PageWidgetBindable> ooiHeaderWidgets;
    /**
     * Besides the scanned children, onCreateView appends the action footer and the object
     * elevation profile. bindHeaderWidgets binds every entry of this list on each onChanged, and
     * getSharedElements reads it for transitions.
     */
    public List<DetailBindable> contentViews;
    public List<AdMobView> adMobViews;
    public OoiElevationProfileView ooiElevationProfileView;
    public ElevationProfileView tourElevationProfileView;

    /**
     * viewModel is scoped to this fragment and loads the object. activityViewModel is the
     * activity-scoped BillingViewModel handed to every Bindable child, so those children share it
     * with other screens of the same activity.
     */
    public OoiDetailViewModel2 viewModel;
    public BillingService activityViewModel;

    /**
     * Stays null until the first non-null result arrives in onChanged. onChanged uses that null to
     * detect the first load, and many callbacks return early or skip work while it is null.
     */
    @Nullable
    public OoiDetailed ooiDetailed;

    /**
     * Derived from the object in onChanged and replaced by the bounds of the list items for
     * baskets in onPagerDataChanged. Both the zoom calls and the re-center visibility check return
     * early while it is null.
     */
    @Nullable
    public BoundingBox boundingBox;

    public OoiFragmentMode fragmentMode = OoiFragmentMode.DEFAULT;

    /**
     * The DownloadManager id of the last image download started on this screen. It is saved in
     * onSaveInstanceState and restored in onCreate so the completion receiver and the status query
     * in handle(Image) still match after recreation.
     */
    public long flightVideoDownloadId;
    public Snackbar snackbar;
    public OoiFormatter formatter;

    /**
     * Makes zoomToBounds run only once per screen; it is also saved and restored so a recreated
     * screen does not zoom again. The re-center button bypasses it with a forced zoom.
     */
    public boolean hasDoneInitialZoom;

    /**
     * Created in onCreate and registered with LocalBroadcastManager in onStart, so footer rebinds
     * on offline-download events happen only while the screen is started.
     */
    public DownloadListener offlineListener;

    /**
     * Accept and join hide the bottom bar at once, because the user is then a member and the
     * buttons no longer apply. Reject closes the screen, and a join request leaves the bar as it
     * is.
     */
    private void acceptSocialGroupInvitation(View v) {
        performAction(OoiAction.ACCEPT_SOCIAL_GROUP_INVITATION);
        bottomButtonLayout.setVisibility(View.GONE);
    }

    private void rejectSocialGroupInvitation(View v) {
        performAction(OoiAction.REJECT_SOCIAL_GROUP_INVITATION);
        closeFragment();
    }

    private void requestSocialGroupJoin(View v) {
        performAction(OoiAction.REQUEST_SOCIAL_GROUP_JOIN);
    }

    private void joinSocialGroup(View v) {
        performAction(OoiAction.JOIN_SOCIAL_GROUP);
        bottomButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Same pattern as the social group handlers: accept and join hide the bottom bar, reject
     * closes the screen, and a participation request keeps the bar.
     */
    private void acceptTeamActivityInvitation(View v) {
        performAction(OoiAction.ACCEPT_TEAM_ACTIVITY_INVITATION);
        bottomButtonLayout.setVisibility(View.GONE);
    }

    private void rejectTeamActivityInvitation(View v) {
        performAction(OoiAction.REJECT_TEAM_ACTIVITY_INVITATION);
        closeFragment();
    }

    private void requestTeamActivityJoin(View v) {
        performAction(OoiAction.REQUEST_TEAM_ACTIVITY_JOIN);
    }

    private void joinTeamActivity(View v) {
        performAction(OoiAction.JOIN_TEAM_ACTIVITY);
        bottomButtonLayout.setVisibility(View.GONE);
    }

    @Override
    public void onChanged(@Nullable OoiDetailed ooiDetailed) {
        // Returning here matters because the handle methods add child fragments with commitNow,
        // which throws once the fragment's state has been saved.
        if (isStateSaved() || isDetached()) {
            return;
        }

        // Ads are loaded on every non-null update except knowledge pages, so a refresh loads them
        // again.
        if (ooiDetailed != null && ooiDetailed.getType() != OoiType.KNOWLEDGE_PAGE) {
            AdMobUtils.loadAds(this, ooiDetailed, adMobViews);
        }

        // The pull-to-refresh spinner is stopped for both a loaded object and a failed load.
        swipeRefreshLayout.setRefreshing(false);
        if (ooiDetailed != null) {
            // The block below runs only on the first successful load: it redirects users, records
            // the screen view and records one page reach event, so refreshes do not count again.
            if (this.ooiDetailed == null) {
                if (ooiDetailed.getType() == OoiType.USER) {
                    // User objects are shown in the profile screen instead. The context is read
                    // before pop() so the profile fragment is built without calling
                    // requireContext() on a screen that is being removed.
                    Context context = requireContext();
                    getNavigator().pop();
                    getNavigator().push(UserProfileFragment.createForUserId(context, ooiDetailed.getId()), null);
                    return;
                }
                AnalyticsTracker.trackScreen(ooiDetailed.getType().mRawValue, this);

                // Records a page view for this type and id in the content-reach repository and
                // asks for that repository to sync.
                RepositoryManager repositoryManager = RepositoryManager.instance(requireContext());
                repositoryManager.getContentReach().track(ContentReachRepository.InternalAspect.PAGE, ooiDetailed.getType(), ooiDetailed.getId());
                repositoryManager.requestSync(Repository.Type.CONTENT_REACH);
            }
            // The tabs were disabled in onViewCreated and are only enabled once real data has
            // arrived.
            getTabProvider().setEnabled(true);

            loadingStateView.setState(LoadingStateView.State.IDLE);

            // Set the new detailed ooi after type check.
            this.ooiDetailed = ooiDetailed;
            // The bounds are recomputed on every update, so a changed geometry moves the later
            // zoom and re-center checks along with it.
            this.boundingBox = BoundingBoxFactory.fromOoi(this.ooiDetailed);

            // Sets the title and binds every content view before the map and type-specific
            // modules, so the visible page reflects the new object first.
            bindHeaderWidgets();

            // The map layer is reset to show exactly this one object; related and media points are
            // added later by onPagerDataChanged and the tour and track handlers.
            getMapLayer().setOois(CollectionUtils.wrap(this.ooiDetailed));

            // Zooming is only useful while the map is visible, either because sub-objects are
            // shown or because the map tab is selected. zoomToBounds still zooms at most once
            // unless forced.
            if (!isMapDisabled() && (displaysSubOois() || getTabProvider().isSelected("navigation_item_map"))) {
                zoomToBounds();
            }

            AnalyticsTracker.trackContent(ooiDetailed.getType().mRawValue,
                    ooiDetailed.getCategory() != null ? ooiDetailed.getCategory().getId() : null,
                    ooiDetailed.getId(),
                    ooiDetailed.getTitle());

            // For objects without a point (or accessibility reports) this forces the details tab
            // and hides the tab bar; objects with a point keep both tabs.
            showDetailsForSnippet(this.ooiDetailed);

            // Open the map tab if the arguments ask for it
            if (getArguments() != null && "map".equals(getArguments().getString("start_tab", "details"))) {
                // The "start_tab" argument defaults to "details", so only an explicit "map" value
                // switches tabs. This runs on every update, not only the first.
                openMapTab();
            }

            // Map content options are stored per object id in the application-wide controller, and
            // the detail-page flag is set only when the object has options. onDestroyView clears
            // that flag under the same condition.
            MapController mapController = MapController.Companion.getInstance((Application) requireContext().getApplicationContext());
            if (!this.ooiDetailed.getMapContentOptions().isEmpty()) {
                // Save the map content options for the new owner object
                List<MapContentOption> mapContentOptions = this.ooiDetailed.getMapContentOptions();
                mapController.getContentOptions().set(this.ooiDetailed.getId(), mapContentOptions);
                mapController.setDetailPageActive(true);

                // Show the map content options in the nearby filter bar
                nearbyFilterBar.setMapContentOptions(mapContentOptions);
            } else {
                // Clear the map content options
                mapController.getContentOptions().clear();
                mapController.setDetailPageActive(false);
            }

            // Update the filter bar with currently selected filters
            if (recommendationsFilterBar != null) {
                // The filter bar is looked up in onCreateView and may be absent from the layout,
                // hence the null check.
                recommendationsFilterBar.updateForDetailed(this.ooiDetailed);
            }

            // Hands this screen to the object, which calls back into the handle(...) overload for
            // its concrete type to add modules and set the bottom and edit buttons.
            this.ooiDetailed.apply(this);
            // The menu is rebuilt after the type handler ran, so it reflects the object's current
            // permissions and download state.
            updateMenu(this.ooiDetailed);

            if (AudioGuideUtils.hasAudioGuide(this.ooiDetailed)) {
                showAudioGuide(this.ooiDetailed);
            }

            // The edit button sits 80 dp above the bottom when the action footer shows actions and
            // 16 dp otherwise, so the footer never covers it.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) editFab.getLayoutParams();
            if (actionFooterView != null && actionFooterView.hasVisibleActions()) {
                // setting bottom margin of edit button if actionFooterView is visible
                params.bottomMargin = DimensionUtils.dpToPx(requireContext(), 80.0f);
            } else {
                params.bottomMargin = DimensionUtils.dpToPx(requireContext(), 16.0f);
            }
            editFab.setLayoutParams(params);

            // Check if there is a pending action, launched for example by the menu.
            if (getArguments() != null && getArguments().containsKey("start_verbose_action")) {
                // The pending action is removed from the arguments before it runs, so a later
                // onChanged (refresh, download completion, reload) does not perform it a second
                // time.
                OoiAction startAction = (OoiAction) getArguments().getSerializable("start_verbose_action");
                getArguments().remove("start_verbose_action");
                if (startAction != null) {
                    startAction.performAction(this, this.ooiDetailed, getSharedElements());
                }
            }

            // PREVIEW layout: social groups keep the footer but lose the right button. For every
            // other type the footer is hidden, and the right button (by default the make-public
            // handler set in onCreateView) appears only for owned content or, with the DMS flag
            // on, when the meta grants PUBLISH.
            if (fragmentMode == OoiFragmentMode.PREVIEW) {
                ActionFooterView actionFooterView = OoiDetailFragment.this.actionFooterView;
                if (ooiDetailed.getType() == OoiType.SOCIAL_GROUP) {
                    rightButton.setVisibility(View.GONE);
                } else {
                    actionFooterView.setVisibility(View.GONE);
                    if (RepositoryManager.instance(getContext()).utils().isOwnedContent(this.ooiDetailed)) {
                        bottomButtonLayout.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.VISIBLE);
                    } else if (getResources().getBoolean(R.bool.dms__enabled) &&
                            this.ooiDetailed.getMeta() != null &&
                            this.ooiDetailed.getMeta().getPermissions().contains(Permission.PUBLISH)) {
                        bottomButtonLayout.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.VISIBLE);
                    }
                }
            } else if (displaysSubOois()) {
                // Outside preview, screens that show sub-objects refresh the speed dial, since its
                // state depends on ooiDetailed being set.
                getSpeedDial().update();
            }
        } else {
            // A null result has three outcomes. Owned content that can no longer be loaded closes
            // the screen. A failure with no object yet, or any object not in the starred-baskets
            // repository, shows the error icon and pops a pushed submodule. Starred baskets keep
            // their current content and just go idle.
            if (this.ooiDetailed != null && RepositoryManager.instance(getContext()).utils().isOwnedContent(this.ooiDetailed)) {
                // Owned content could not be loaded anymore, so close this screen
                closeFragment();
            } else if (this.ooiDetailed == null || Repository.Type.fromId(this.ooiDetailed.getId()) != Repository.Type.STARRED_BASKETS) {
                // Request or get ooi failed
                loadingStateView.setState(LoadingStateView.State.ERRONEOUS_ICON);

                if (FragmentUtils.isAlive(this)) {
                    getChildFragmentManager().popBackStack();
                }
            } else {
                // Starred baskets stay idle
                loadingStateView.setState(LoadingStateView.State.IDLE);
            }
        }
    }

    @Override
    public boolean handleBackPressed() {
        // The app bar is expanded before anything else, so after back the toolbar is fully visible
        // again.
        appBarStart.setExpanded(true, false);

        // Check if the back was consumed in the super class
        boolean consumed = super.handleBackPressed();
        if (!consumed) {
            // If the super class did not consume back and the map tab is open on a screen without
            // sub-objects, back returns to the details tab instead of leaving the screen, and
            // reports the press as consumed.
            if (!displaysSubOois() && getTabProvider().isSelected("navigation_item_map")) {
                // Pop back to the details tab if we're not displaying sub-ooi's.
                getTabProvider().select("item_details", true);
                invalidateTabs();

                return true;
            }
        }

        return consumed;
    }

    @Override
    public boolean displaysSubOois() {
        // Without arguments the screen never shows sub-objects. Organizations never do either: the
        // argument type is checked first, so this is known before the object loads, and the loaded
        // type covers screens started without a type.
        if (getArguments() == null) {
            return false;
        }

        OoiType argType = (OoiType) getArguments().getSerializable("ooi_type");
        if (argType == OoiType.ORGANIZATION || (ooiDetailed != null && ooiDetailed.getType() == OoiType.ORGANIZATION)) {
            return false;
        }

        return super.displaysSubOois();
    }

    @Override
    public TabProvider createTabProvider() {
        // Index 0 is the details tab, which setDetailsTabTitle relies on. The tags "item_details"
        // and "navigation_item_map" are the names every tab check in this class uses.
        List<TabItem> tabs = new ArrayList<>();
        tabs.add(new TabItem(R.string.details, 0, "item_details"));
        tabs.add(new TabItem(R.string.map, 0, "navigation_item_map"));
        return new TabLayoutTabProvider(tabLayout, tabs);
    }

    /**
     * On screens without sub-objects the map tab hides the page content, zooms, hides the edit
     * button and disables refresh, and the details tab restores all of that. Screens with
     * sub-objects always keep the bottom views visible.
     */
    private void onTabSelected(String tag, @Nullable String previousTag, boolean fromUser) {
        if (!displaysSubOois()) {
            if ("navigation_item_map".equals(tag)) {
                // Content outside of the project region can't be shown on the map
                if (ooiDetailed != null) {
                    // An object whose point lies outside the project region cannot be shown on the
                    // map. The selection is sent back to details and the method returns before any
                    // map-tab state is applied.
                    if (LocationChecks.isOutsideProjectRegion(getContext(), ooiDetailed.getPoint())) {
                        // Go back to the details tab and skip the default behavior
                        getTabProvider().select("item_details", fromUser);
                        Toast.makeText(getContext(), R.string.alert_content_not_in_project_region, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // The toolbar scroll flags are switched between the value used on the map tab and
                // the value used on the details tab below.
                DeviceUtils.setScrollFlags(startToolbar, 0);
                setBottomViewsVisible(false, fromUser);

                if (!isMapDisabled()) {
                    zoomToBounds();
                }

                // INVISIBLE rather than GONE marks the button as hidden by the tab switch. The
                // details branch only restores a button that is INVISIBLE, so a button that was
                // never offered (GONE) stays hidden.
                if (editFab != null && editFab.getVisibility() == View.VISIBLE) {
                    editFab.setVisibility(View.INVISIBLE);
                }

                // Disable refresh while on the map tab so it doesn't interfere with
                // various higher level gestures, such as panning and zooming.
                swipeRefreshLayout.setEnabled(false);

                // The menu items are re-evaluated here because updateMenuItems hides a different
                // number of items depending on which tab is selected.
                updateMenuItems();

                // Show the header if there is one
                BottomSheet.BottomSheetState bottomSheetState = getHeaderState();
                if (bottomSheetState != null) {
                    bottomSheetState.show();
                }
            } else {
                // Going back to details also fades the page content in and runs the details-tab
                // hook from the base class.
                DeviceUtils.setScrollFlags(startToolbar, 21);
                setBottomViewsVisible(true, fromUser);

                onDetailsTabShown();

                // Preview screens never get the edit button back, even if it was hidden by the tab
                // switch.
                if (editFab != null && editFab.getVisibility() == View.INVISIBLE && fragmentMode != OoiFragmentMode.PREVIEW) {
                    editFab.setVisibility(View.VISIBLE);
                }

                // Re-enable refresh...
                swipeRefreshLayout.setEnabled(true);

                // The elevation profile may have been expanded on the map tab, and it is collapsed
                // on return to the details list.
                if (ooiElevationProfileView.isExpanded()) {
                    ooiElevationProfileView.setExpanded(false);
                }

                updateMenuItems();
            }

            // Redraws the tab bar after the selection may have been changed above.
            invalidateTabs();
        } else {
            // With sub-objects the page content stays visible on both tabs, and only the scroll
            // flags and menu are updated.
            setBottomViewsVisible(true, fromUser);
            DeviceUtils.setScrollFlags(startToolbar, 0);
            updateMenuItems();
        }
    }

    /**
     * Applies to the scroll container, action footer, bottom button bar and content module
     * container together. Showing sets VISIBLE before fading in, and hiding sets GONE only after
     * the fade-out ends, or at once without animation.
     */
    public final void setBottomViewsVisible(boolean visible, boolean animate) {
        View[] views = {scrollContainer, actionFooterView, bottomButtonLayout, contentModuleContainer};
        for (View view : views) {
            // A running animation is cancelled first, and the fade-in clears the listener with
            // setListener(null). Without this, a fade-out still running could set the view GONE
            // after it had just been shown again.
            view.animate().cancel();
            if (visible) {
                view.setVisibility(View.VISIBLE);
                if (animate) {
                    view.animate().alpha(1.0f).setListener(null).start();
                } else {
                    view.setAlpha(1.0f);
                }
            } else if (animate) {
                view.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.GONE);
                    }
                }).start();
            } else {
                view.setAlpha(0.0f);
                view.setVisibility(View.GONE);
            }
        }
    }

    @UiThread
    public final void showAvalancheReport(@NonNull OoiDetailed ooiDetailed, @Nullable List<IdObject> avalancheRegions) {
        // Like the other show... modules, it is skipped for a dead fragment and for content not
        // yet synced, and it is gated by a resource flag.
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiDetailed)) {
            return;
        }

        if (!getResources().getBoolean(R.bool.avalanche_report__enabled)) {
            return;
        }

        // The report is added only when there are avalanche regions and no fragment with this tag
        // exists. commitNow makes the fragment findable at once, so a later onChanged does not add
        // a second one.
        if (avalancheRegions != null &&
            avalancheRegions.size() > 0 &&
            getChildFragmentManager().findFragmentByTag("avalanche_preview_fragment") == null) {

            // The region objects are reduced to their ids and copied into an ArrayList for the
            // fragment's arguments.
            AvalancheReportFragment fragment = AvalancheReportFragment.create(new ArrayList<>(CollectionUtils.asIdList(avalancheRegions)));
            getChildFragmentManager().beginTransaction()
                    .add(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container, fragment, "avalanche_preview_fragment")
                    .commitNow();
        }
    }

    @UiThread
    private void showDownloadState(@Nullable OoiDetailViewModel2.UiState state) {
        // Only BUSY, SUCCESS and FAIL show a snackbar; SHOW and HIDE are ignored here. Nothing
        // happens before the object has loaded.
        if (ooiDetailed != null && state != OoiDetailViewModel2.UiState.SHOW && state != OoiDetailViewModel2.UiState.HIDE) {
            clearSnackbar();
            if (state == OoiDetailViewModel2.UiState.BUSY) {
                snackbar = DeviceUtils.makeSnackbar(requireContext(), scrollContainer, getString(com.zendelix.zugspitzregion.R.string.pleaseWait), true, Snackbar.LENGTH_LONG);
            } else if (state == OoiDetailViewModel2.UiState.SUCCESS) {
                snackbar = Snackbar.make(scrollContainer, getString(R.string.connectedAccounts_sentToGarminSuccess), Snackbar.LENGTH_LONG);
                // After the result message is built, the state is set back to HIDE, so when the
                // observer fires again it does not show the same message twice.
                viewModel.getState().setValue(OoiDetailViewModel2.UiState.HIDE);
            } else if (state == OoiDetailViewModel2.UiState.FAIL) {
                snackbar = Snackbar.make(scrollContainer, getString(R.string.error_unknown), Snackbar.LENGTH_LONG);
                viewModel.getState().setValue(OoiDetailViewModel2.UiState.HIDE);
            }

            DeviceUtils.styleSnackbar(snackbar, R.color.oa_white, R.color.oa_white);
            snackbar.show();
            // Any touch on the scroll container dismisses the snackbar. Returning false lets the
            // touch still scroll the content.
            scrollContainer.setOnTouchListener((view, event) -> {
                clearSnackbar();

                return false;
            });

            // Download status has changed. Update edit button etc.
            updateMenu(ooiDetailed);
        }
    }

    @Override
    public SpeedDialMenu createSpeedDialMenu() {
        int speedDialResource;

        // The menu with the 3D flight entry is used only when that action is available for the
        // loaded object; before loading the plain menu is used.
        if (ooiDetailed != null && OoiAction.FLIGHT_3D.isAvailableFor(requireContext(), ooiDetailed)) {
            speedDialResource = com.zendelix.zugspitzregion.R.menu.map_additional_options_detail_page_speed_dial_menu;
        } else {
            speedDialResource = com.zendelix.zugspitzregion.R.menu.map_additional_options_speed_dial_menu;
        }

        SpeedDialMenu.Builder builder = super.createSpeedDialMenu().newBuilder();
        // The speed dial is disabled until the object has loaded, and it is told whether the map
        // tab is currently selected.
        builder.enabled(ooiDetailed != null)
                .mapVisible(getTabProvider() != null && getTabProvider().isSelected("navigation_item_map"))
                .menuRes(speedDialResource);

        // Positions the re-center card next to the speed dial. It is visible only when the
        // elevation profile is collapsed, no header sheet is showing, and the map is relevant (map
        // tab or sub-objects), and its alpha is 0 if the map is disabled.
        if (reCenterCard != null) {
            BottomSheet.BottomSheetState bottomSheetState = getHeaderState();
            boolean isElevationProfileExpanded = ooiElevationProfileView != null && ooiElevationProfileView.isExpanded();
            boolean isOoiHeaderVisible = bottomSheetState != null && bottomSheetState.isShowing();
            TabProvider tabProvider = getTabProvider();
            boolean isMapTabSelected = tabProvider != null && tabProvider.isSelected("navigation_item_map");
            boolean animate = !isElevationProfileExpanded && (isMapTabSelected || displaysSubOois());

            float desiredAlpha;
            float desiredTranslationX;
            float desiredTranslationY;
            if (!isElevationProfileExpanded && !isOoiHeaderVisible && (isMapTabSelected || displaysSubOois())) {
                desiredAlpha = isMapDisabled() ? 0.0f : 1.0f;
                // In the visible case the card moves down by the item height plus the bottom
                // offset and right by half the dial width. For example, with item height 56,
                // bottom offset 16 and width 200 it ends at translationY 72 and translationX 100.
                desiredTranslationY = builder.getItemHeight() + builder.getBottomOffset();
                desiredTranslationX = builder.getWidth() / 2.0f;
            } else {
                desiredTranslationY = builder.getBottomOffset();
                desiredAlpha = 0.0f;
                desiredTranslationX = 0.0f;
            }

            // The card only takes clicks when it will be visible, so a transparent card cannot
            // trigger a re-center.
            reCenterCard.setClickable(desiredAlpha > 0.0f);
            reCenterCard.animate().cancel();
            // The card animates only when the map is relevant and the profile is collapsed;
            // otherwise it jumps to its target, which avoids animating on a hidden map.
            if (animate) {
                reCenterCard.animate().alpha(desiredAlpha)
                        .translationX(desiredTranslationX)
                        .translationY(desiredTranslationY)
                        .start();
            } else {
                reCenterCard.setAlpha(desiredAlpha);
                reCenterCard.setTranslationX(desiredTranslationX);
                reCenterCard.setTranslationY(desiredTranslationY);
            }
        }

        return builder.build();
    }

    @Override
    public OoiDetailed getOoiDetailed() {
        return ooiDetailed;
    }

    @Override
    public void performAction(OoiAction action) {
        // The share token from the arguments (null when absent) is passed with every action,
        // together with the current shared elements used for screen transitions.
        String shareToken = getArguments() != null ? getArguments().getString("ooi_share_token") : null;
        action.performAction(this, ooiDetailed, getSharedElements(), shareToken);
    }

    @UiThread
    public final void showCommunityImages(@NonNull OoiDetailed ooiDetailed) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiDetailed)) {
            return;
        }

        Meta meta = ooiDetailed.getMeta();

        // Premium access defaults to true and is only narrowed when the object's meta carries
        // premium data, in which case the user-access flag decides.
        boolean isPremium = true;

        if (meta != null && ooiDetailed.getMeta() != null && ooiDetailed.getMeta().getPremium() != null) {
            isPremium = ooiDetailed.getMeta().getPremium().isUserAccess();
        }

        if (getChildFragmentManager().findFragmentByTag("related_content_community_images_fragment") == null) {
            // "force_refresh_on_initial_load" is set by the factories when revisit is true, for
            // example when the screen is opened from a comment, and it makes the child module
            // refresh on its first load.
            final boolean revisit = getArguments() != null && getArguments().getBoolean("force_refresh_on_initial_load");
            CommunityImagesFragment imageFragment = CommunityImagesFragment.newInstance(OoiUtils.toRelatedOoi(ooiDetailed), isPremium, revisit);

            // One transaction adds a spacer and then the images module to the shared container, so
            // the spacer always sits directly above the module.
            getChildFragmentManager().beginTransaction()
                    .add(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container,
                            TransitionUtils.newSpacer(AppConfig.builder().build()))
                    .add(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container, imageFragment, "related_content_community_images_fragment")
                    .commitNow();
        }
    }

    @UiThread
    public final void showAdsCampaign(@NonNull OoiDetailed ooiDetailed, @StringRes int titleRes) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiDetailed)) {
            return;
        }

        Context context = requireContext();

        // Ads campaigns are gated by a resource flag read from the context, in addition to the
        // alive and unsynced checks above.
        if (!context.getResources().getBoolean(R.bool.ads_campaign__enabled)) {
            return;
        }

        if (getChildFragmentManager().findFragmentByTag("ads_campaign_fragment") == null) {
            // The carousel loads up to 12 campaign items for this content id, with the caller's
            // title, such as "best tours" for a tour.
            CarouselFragment fragment = CarouselFragment.builder()
                    .title(getString(titleRes))
                    .showHeader(true)
                    .fullWidth(true)
                    .showDivider(true)
                    .showHeader(false)
                    .moreButtonText(R.string.toRecommendations)
                    .backgroundColor(com.zendelix.zugspitzregion.R.color.oa_gray_e7)
                    .listArguments(ListConfig.builder()
                            .setDataSource(new AdsCampaignDataSource(AdsCampaignQuery.builder()
                                    .contentId(ooiDetailed.getId())
                                    .count(12)
                                    .build())))
                    .build();

            getChildFragmentManager().beginTransaction()
                    .add(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container, fragment, "ads_campaign_fragment")
                    .commitNow();
        }
    }

    @UiThread
    public final void showPageWidgets(@NonNull List<PageWidgetItem> items) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        // The helper builds, without committing, a transaction that adds fragments for the given
        // widget items to the page widget container.
        FragmentTransaction ft = PageWidgetFragments.addWidgets(requireContext(), items, getChildFragmentManager(),
                com.zendelix.zugspitzregion.R.id.page_widget_fragment_container, null);

        boolean isWidgetFragmentVisible = true;

        // The container is treated as visible if this call added widgets or a widget fragment is
        // already there. For example, an empty list on the first call adds nothing and leaves the
        // container untouched, while an empty list on a later call keeps the earlier widgets
        // visible.
        if (ft.isEmpty() && getChildFragmentManager().findFragmentById(com.zendelix.zugspitzregion.R.id.page_widget_fragment_container) == null) {
            isWidgetFragmentVisible = false;
        }

        // An empty transaction is not committed.
        if (!ft.isEmpty()) {
            ft.commitNow();
        }

        if (isWidgetFragmentVisible && getView() != null && getView().findViewById(com.zendelix.zugspitzregion.R.id.page_widget_fragment_container) != null) {
            getView().findViewById(com.zendelix.zugspitzregion.R.id.page_widget_fragment_container).setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    public final void showPageContents(@NonNull List<PageContent> pageContents) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        final List<PageWidgetItem> items = new ArrayList<>();
        // The items of all page contents are merged in order into one list, so the widgets appear
        // in the same order as the contents and their items.
        for (PageContent pageContent : pageContents) {
            items.addAll(pageContent.getItems());
        }
        showPageWidgets(items);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBasketSelectionChanged(BasketListFragment fragment, BasketSnippet basket, @Nullable Set<String> selectedLocalBasketIds) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        // The change is ignored without a scroll container to anchor the snackbar or without a
        // basket.
        if (scrollContainer == null || basket == null) {
            return;
        }

        clearSnackbar();

        RepositoryManager repositoryManager = RepositoryManager.instance(requireContext());
        // Whether the object was added or removed is read back from the baskets repository rather
        // than from the selected ids, so the message matches the stored state.
        boolean added = repositoryManager.getBaskets().isContainedIn(basket.getId(), ooiDetailed.getId());

        String itemAddedToBasketString = MessageBuilder.create(requireContext(), added ? R.string.hint_added_to : R.string.hint_removed_from)
                .withArgument(basket.getTitle()).build();

        snackbar = Snackbar.make(scrollContainer, itemAddedToBasketString, Snackbar.LENGTH_LONG);
        // The snackbar action opens the changed basket.
        snackbar.setAction(R.string.list_view, v -> OoiNavigator.openBasket(this, basket, null));

        DeviceUtils.styleSnackbar(snackbar, R.color.oa_white, R.color.oa_white);
        snackbar.show();
        scrollContainer.setOnTouchListener((view, event) -> {
            clearSnackbar();

            return false;
        });

        // The footer is bound again so its basket action shows the new state.
        actionFooterView.bind(oax(), OAGlide.with(this), formatter, ooiDetailed);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void showMyMapSnackbar(boolean added) {
        Context context = getContext();
        if (scrollContainer != null && context != null) {
            clearSnackbar();
            String removedText = context.getResources().getString(R.string.removed_mymap);
            // The text depends only on the flag: added uses added_mymap and otherwise
            // removed_mymap is used.
            String text = added ? context.getResources().getString(R.string.added_mymap) : removedText;
            snackbar = DeviceUtils.makeSnackbar(context, scrollContainer, text, true, Snackbar.LENGTH_LONG);
            DeviceUtils.styleSnackbar(snackbar, R.color.oa_white, R.color.oa_white);
            snackbar.show();
            scrollContainer.setOnTouchListener((view, event) -> {
                clearSnackbar();

                return false;
            });
            actionFooterView.bind(oax(), OAGlide.with(this), formatter, ooiDetailed);
        }
    }

    @Override
    public void onGpxExported(GpxExporter caller, @Nullable File gpxFile) {
        // A missing file or missing scroll container shows the generic error. A file for which no
        // share intent can be built shows the GPX-specific error instead.
        if (!(gpxFile == null || scrollContainer == null)) {
            Intent shareIntent = IntentHelper.shareFilesIntent(requireContext(), Collections.singletonList(gpxFile), getString(R.string.share));

            if (shareIntent == null) {
                Toast.makeText(requireContext(), R.string.alert_gpx_export_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            startActivity(shareIntent);
            // After the share activity is started, the activity gets its post-share handling.
            ActivityUtils.afterShare(getActivity());
        } else {
            Toast.makeText(requireContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOpenFeature(KnowledgePageSliderDialogFragment dialog) {
        // The 3D flight intro is recorded as shown whether the user opens the feature or closes
        // the dialog. Only opening it pushes the flight screen for the current object.
        if ("dialog_flight_3d_video_creation".equals(dialog.getTag())) {
            new PreferenceStore(requireContext()).markShown("flight_3d_video_creation");
            getNavigator().push(Flight3dFragment.newInstance(ooiDetailed.getId(), ooiDetailed.getType()), null);
        }
    }

    @Override
    public void onCloseDialog(KnowledgePageSliderDialogFragment dialog) {
        if ("dialog_flight_3d_video_creation".equals(dialog.getTag())) {
            new PreferenceStore(requireContext()).markShown("flight_3d_video_creation");
        }
    }

    private void requestSocialFollowingSync(Boolean response) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        // The callback gets the unfollow result. A null or false result and an offline device skip
        // the sync, so only a successful unfollow is pushed to the server.
        if (response != null && response) {
            if (ConnectivityUtils.isNetworkAvailable(requireContext())) {
                RepositoryManager.instance(requireContext()).requestSync(Repository.Type.SOCIAL_FOLLOWING);
            }
        }
    }

    public void refreshContent() {
        // A challenge that is already stored locally is marked so the next sync fetches it fully;
        // the view model refresh then reloads the object through onChanged.
        if (ooiDetailed != null && ooiDetailed.getType() == OoiType.CHALLENGE) {
            ChallengesRepository challenges = RepositoryManager.instance(requireContext()).getChallenges();
            if (challenges.hasId(ooiDetailed.getId())) {
                challenges.forceUpdateOnNextSync(ooiDetailed.getId());
            }
        }
        viewModel.refreshAll();

        // Each child module that exists under its tag is refreshed as well; missing ones are
        // skipped, because which modules exist depends on the type handler.
        NewsFeedFragment feedFragment = (NewsFeedFragment) getChildFragmentManager().findFragmentByTag("feed_fragment");
        if (feedFragment != null) {
            feedFragment.refresh();
        }
        QuestionsFragment questionsFragment = (QuestionsFragment) getChildFragmentManager().findFragmentByTag("related_content_questions_fragment");
        if (questionsFragment != null) {
            questionsFragment.refresh();
        }
        RatingsPreviewFragment ratingsPreviewFragment = (RatingsPreviewFragment) getChildFragmentManager().findFragmentByTag("related_content_reviews_fragment");
        if (ratingsPreviewFragment != null) {
            ratingsPreviewFragment.refreshComments();
        }
        PostsFragment commentsFragment = (PostsFragment) getChildFragmentManager().findFragmentByTag("related_content_comments_fragment");
        if (commentsFragment != null) {
            commentsFragment.refresh();
        }
        CommunityImagesFragment imagesFragment = (CommunityImagesFragment) getChildFragmentManager().findFragmentByTag("related_content_community_images_fragment");
        if (imagesFragment != null) {
            imagesFragment.refresh();
        }
        ParticipantHostFragment leaderboardList = (ParticipantHostFragment) getChildFragmentManager().findFragmentByTag("challenge_leaderboard_fragment");
        if (leaderboardList != null) {
            leaderboardList.refresh();
        }
    }

    private void onMakePublicClicked(View v) {
        if (ooiDetailed == null) {
            return;
        }

        // Availability is checked again at click time, since the object may have changed after the
        // button was shown.
        if (OoiAction.SET_PUBLIC.isAvailableFor(getContext(), ooiDetailed)) {
            performAction(OoiAction.SET_PUBLIC);
        }
    }

    private void onReCenterClicked(View v) {
        // A forced zoom that ignores hasDoneInitialZoom, so the button works every time.
        zoomToBoundsOnce(true);
    }

    private void onReloadClicked(View v) {
        // Shows the busy state; the reloaded object or a null result then arrives through
        // onChanged.
        loadingStateView.setState(LoadingStateView.State.BUSY);
        viewModel.refreshAll();
    }

    private Unit onChallengeSignUpConfirmed(Boolean confirmed) {
        // Called after the login check. When logged in, a challenge that requires accepting terms
        // goes through the request action, otherwise the direct sign-up runs, each only if
        // available. When not logged in, the login screen opens.
        if (confirmed) {
            if (((Challenge) ooiDetailed).acceptTermsRequired()) {
                if (OoiAction.REQUEST_CHALLENGE_SIGNUP.isAvailableFor(getContext(), ooiDetailed)) {
                    requestAction(OoiAction.REQUEST_CHALLENGE_SIGNUP);
                }
            } else {
                if (OoiAction.CHALLENGE_SIGNUP.isAvailableFor(getContext(), ooiDetailed)) {
                    requestAction(OoiAction.CHALLENGE_SIGNUP);
                }
            }
        } else {
            OoiNavigator.openLogin(this);
        }
        return null;
    }

    private Unit onDownloadConfirmed(AlertDialogFragment dialog, Boolean confirmed) {
        if (getActivity() == null) {
            return null;
        }

        // Either a confirmed download access or an app with the destination_app flag on may
        // download or delete; otherwise the purchase path below runs.
        if (confirmed || getResources().getBoolean(R.bool.destination_app__enabled)) {
            final String[] stringArray = dialog.getItems();
            // The first dialog item tells the two uses of the dialog apart. "start_download"
            // starts a download, with images when the checkbox is ticked, and any other value
            // deletes the download.
            if (stringArray != null && stringArray[0].equals("start_download")) {
                performAction(dialog.isChecked() ? OoiAction.DOWNLOAD : OoiAction.DOWNLOAD_WITHOUT_IMAGES);
            } else {
                clearSnackbar();
                // Deletion is delayed until the snackbar closes. Pressing undo dismisses it with
                // DISMISS_EVENT_ACTION, which skips REMOVE_DOWNLOAD, while a timeout, swipe or
                // replacement by another snackbar removes the download.
                snackbar = Snackbar.make(scrollContainer, R.string.deleted, Snackbar.LENGTH_LONG)
                        .setAction(R.string.action_undo, OoiDetailFragment::onUndoDeleteClicked)
                        .addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(@NonNull Snackbar snackbar, int event) {
                                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                                    performAction(OoiAction.REMOVE_DOWNLOAD);
                                }
                            }
                        });

                DeviceUtils.styleSnackbar(snackbar, R.color.oa_white, R.color.oa_white);
                snackbar.show();
                scrollContainer.setOnTouchListener((view, event) -> {
                    clearSnackbar();

                    return false;
                });
            }
        } else {
            // Without access and with purchases enabled, an impression and a purchase start are
            // tracked for the offline-download source before the purchase screen opens. Otherwise
            // only a log entry is written.
            if (PurchaseManager.isEnabled(requireContext())) {
                AnalyticsTracker.ImpressionSource source = AnalyticsTracker.ImpressionSource.OFFLINE_DOWNLOAD;
                AnalyticsTracker.trackImpression(source);
                AnalyticsTracker.trackPurchaseStart(source);

                OoiNavigator.openPurchase(this);
            } else {
                AppLogger.log(getClass().getName(), "Users should not have the UI option to download items, please check this!");
            }
        }

        return null;
    }

    public void refreshOoi() {
        // Does nothing before the first load; reload after a failure goes through onReloadClicked
        // instead.
        if (ooiDetailed == null) {
            return;
        }

        viewModel.refreshAll();
    }

    public void openMapTab() {
        TabProvider tabProvider = getTabProvider();
        // A fixed tab provider keeps its selection; the map tab is selected only when selection
        // can change.
        if (!tabProvider.isFixed()) {
            tabProvider.select("navigation_item_map", true);
            invalidateTabs();
        }

        // Screens with sub-objects also expand the map and zoom, whichever tab state applies.
        if (displaysSubOois()) {
            expandMap();
            zoomToBounds();
        }
    }

    @UiThread
    public final void updateMenu(OoiDetailed ooiDetailed) {
        // Both toolbars are cleared first so repeated calls do not stack inflated menus. The share
        // item is inflated first and shown only for shareable content.
        if (startToolbar.getMenu() != null) {
            startToolbar.getMenu().clear();
        }
        if (endToolbar.getMenu() != null) {
            endToolbar.getMenu().clear();
        }
        startToolbar.inflateMenu(com.zendelix.zugspitzregion.R.menu.share);
        startToolbar.getMenu().findItem(com.zendelix.zugspitzregion.R.id.share).setVisible(RepositoryManager.instance(getContext()).utils().isShareable(ooiDetailed));

        // getMenuRes returns 0 when the type has no action menu, in which case only share and
        // report remain.
        int resId = OoiMenuUtils.getMenuRes(requireContext(), ooiDetailed);
        if (resId != 0) {
            startToolbar.inflateMenu(resId);
            Menu menu = startToolbar.getMenu();
            // Ids to remove are collected first and removed after the loop, because removing items
            // while walking the menu by index would skip the item after each removal.
            ArrayList<Integer> ids = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                OoiAction action = OoiAction.fromMenuItemId(item.getItemId());
                // Remove sending the route to connected accounts unless the download state is SHOW
                if (action == OoiAction.CONNECTED_ACCOUNTS_SEND_ROUTE && viewModel.getState().getValue() != OoiDetailViewModel2.UiState.SHOW) {
                    ids.add(item.getItemId());
                }
                // Items whose action is available are updated for this object; unavailable ones
                // are removed, except share and report, whose visibility updateMenuItems sets.
                if (action != null && action.isAvailableFor(getContext(), ooiDetailed)) {
                    OoiMenuUtils.updateMenuItem(requireContext(), item, ooiDetailed);
                } else if (item.getItemId() != com.zendelix.zugspitzregion.R.id.share
                        && item.getItemId() != com.zendelix.zugspitzregion.R.id.item_ugc_report) {
                    ids.add(item.getItemId());
                }
            }

            for (int id : ids) {
                menu.removeItem(id);
            }
        }

        // The report menu is inflated last, and updateMenuItems then sets the final visibility of
        // share, report and the action group.
        startToolbar.inflateMenu(com.zendelix.zugspitzregion.R.menu.ugc_report_menu);
        updateMenuItems();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Share and report need a loaded object and otherwise swallow the click. Share also needs
        // a connection and shows a toast when offline.
        if (item.getItemId() == com.zendelix.zugspitzregion.R.id.share) {
            if (ooiDetailed == null) {
                return true;
            }
            if (!NetworkUtils.isOnline(getContext())) {
                Toast.makeText(getContext(), R.string.alert_sharing_online, Toast.LENGTH_SHORT).show();
                return true;
            }
            OoiNavigator.share(this, ooiDetailed, ooiDetailed.getImages());
            return true;
        }
        if (item.getItemId() == com.zendelix.zugspitzregion.R.id.item_ugc_report) {
            if (ooiDetailed == null) {
                return true;
            }
            OoiNavigator.report(this, ooiDetailed.getId());
            return true;
        }
        // Any other item id that maps to an action is performed; unknown ids go to the base class.
        OoiAction action = OoiAction.fromMenuItemId(item.getItemId());
        if (action != null) {
            performAction(action);
            return true;
        }
        return super.onMenuItemClick(item);
    }

    public static OoiDetailFragment newInstance(
            @NonNull String id,
            @Nullable String title,
            @Nullable OoiType type,
            @Nullable String imageId,
            @Nullable String shareToken,
            @Nullable OoiAction startAction,
            boolean revisit) {
        // Optional values are put into the arguments only when non-null, but "image_id" is always
        // put, even as null. "force_refresh_on_initial_load" is only written when true, so reading
        // it with a false default is enough.
        final Bundle args = new Bundle();
        args.putString("ooi_id", id);
        if (title != null) {
            args.putString("ooi_title", title);
        }
        if (type != null) {
            args.putSerializable("ooi_type", type);
        }
        if (shareToken != null) {
            args.putString("ooi_share_token", shareToken);
        }
        if (startAction != null) {
            args.putSerializable("start_verbose_action", startAction);
        }
        if (revisit) {
            args.putBoolean("force_refresh_on_initial_load", true);
        }
        args.putString("image_id", imageId);

        final OoiDetailFragment fragment = new OoiDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param snippet the {@link OoiSnippet} holding data for pre-filling the view
     */
    public static OoiDetailFragment newInstanceFromSnippet(@NonNull OoiSnippet snippet, @NonNull OoiFragmentMode fragmentMode) {
        // The snippet itself is stored so loadFromArguments can fill title and header images
        // before the full object loads. "details_tab_res_id" is the title fallback used by
        // setDetailsTabTitle, and the mode is read back in onCreate.
        final Bundle args = new Bundle();
        args.putString("ooi_id", snippet.getId());
        args.putString("ooi_title", snippet.getTitle());
        args.putSerializable("ooi_type", snippet.getType());
        args.putString("image_id", snippet.getPrimaryImage() != null ? snippet.getPrimaryImage().getId() : null);
        BundleUtils.put(args, "ooi_snippet", snippet);
        args.putInt("details_tab_res_id", PageTitles.getTitleRes(snippet));
        args.putSerializable("ooi_fragment_mode", fragmentMode);

        final OoiDetailFragment fragment = new OoiDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static OoiDetailFragment newInstanceWithDefaultMode(@NonNull OoiSnippet snippet) {
        return newInstanceFromSnippet(snippet, OoiFragmentMode.DEFAULT);
    }

    public static OoiDetailFragment newInstanceForId(String id, @Nullable OoiType type) {
        return newInstance(id, null, type, null, null, null, false);
    }

    /**
     * @param source data object holding data for pre-filling the view
     */
    public static OoiDetailFragment newInstanceForSource(Source source) {
        // A source opens as an organization screen, using its name as the title and its logo id,
        // if any, as the header image.
        final String logoId = source.getLogo() != null ? source.getLogo().getId() : null;
        return newInstance(source.getId(), source.getName(), OoiType.ORGANIZATION, logoId, null, null, false);
    }

    /**
     * @param suggestion data object holding data for pre-filling the view
     */
    public static OoiDetailFragment newInstanceForSuggestion(OoiSuggestion suggestion) {
        // No type is passed, so loadFromArguments cannot bind header images until the object has
        // loaded.
        return newInstance(suggestion.getId(), suggestion.getTitle(), null, null, null, null, false);
    }

    /**
     * @param region data object holding data for pre-filling the view
     */
    public static OoiDetailFragment newInstanceForRegion(RelatedRegion region) {
        // Opened as a region, so header images can be bound from the id and type before loading.
        return newInstance(region.getId(), region.getTitle(), OoiType.REGION, null, null, null, false);
    }

    public static OoiDetailFragment newInstanceWithAction(String id, @Nullable String title, @Nullable OoiType type,
                                                          @Nullable String imageId, @Nullable String shareToken,
                                                          @Nullable OoiAction action) {
        return newInstance(id, title, type, imageId, shareToken, action, false);
    }

    /**
     * Resets the map, clears data and selection left by the previous screen, and then starts
     * observing. The load result goes to onChanged and the download state to showDownloadState.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingStateView.setState(LoadingStateView.State.BUSY);

        withMap(MapBoxFragment.MapInteraction::reset);
        // The map layer too: what the screen before put there (the recorder's photos) goes, and the page's data sets it again;
        // the screen before's selection, which clearAllData keeps, goes as well.
        mapViewModel().clearAllData();
        mapViewModel().clearSelectedSnippet();

        if (getArguments() != null) {
            // A missing id is read as an empty string; onCreate has already thrown if the key was
            // absent.
            String id = getArguments().getString("ooi_id", "");
            OoiType type = (OoiType) getArguments().getSerializable("ooi_type");
            String token = getArguments().getString("ooi_share_token");
            final boolean revisit = getArguments().getBoolean("force_refresh_on_initial_load", false);

            // The revisit flag is passed to the load, so screens opened with it force a refresh on
            // their first load.
            viewModel.loadDetail(id, type, token, revisit).observe(lifecycleOwner(), this);
            viewModel.getState().observe(lifecycleOwner(), this::showDownloadState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The 3D flight screen reports its outcome through this fragment result key;
        // showFlightCreatingResult turns it into a dialog.
        FragmentKt.setFragmentResultListener(this, "show_dialog_3d_flight_generated", this::showFlightCreatingResult);

        // The screen cannot work without an id, so creation fails at once rather than later in
        // onActivityCreated.
        if (getArguments() == null || !getArguments().containsKey("ooi_id")) {
            throw new RuntimeException("Cant be started without id argument");
        }

        viewModel = new ViewModelProvider(this).get(OoiDetailViewModel2.class);
        activityViewModel = new ViewModelProvider(requireActivity()).get(BillingViewModel.class);

        // Track visited ooiDetailed
        if (savedInstanceState == null) {
            RepositoryManager repositoryManager = RepositoryManager.instance(getContext());
            repositoryManager.getBaskets().updateItems(BasketsRepository.BasketId.RECENTLY_VIEWED.getLocalId(), BasketsRepository.Utils.BasketOp.ADD, getArguments().getString("ooi_id")).async(null);
        }
        offlineListener = createOfflineListener();
        // The mode argument is only present for screens created from a snippet; others keep
        // DEFAULT.
        if (getArguments().containsKey("ooi_fragment_mode")) {
            fragmentMode = (OoiFragmentMode) getArguments().getSerializable("ooi_fragment_mode");
        }
        if (savedInstanceState != null) {
            flightVideoDownloadId = savedInstanceState.getLong("state_flight_video_download_id");
        }

        // The zoom flag is restored only from saved state, so a new screen always zooms once.
        hasDoneInitialZoom = savedInstanceState != null && savedInstanceState.getBoolean("state_did_initial_zoom", false);
    }

    public final DownloadListener createOfflineListener() {
        return new DownloadListener() {
            public boolean handledProgress = false;

            @Override
            public void onDownloadFailed(DownloadState event) {
                // Each download event rebinds the footer, so its download action shows the new
                // state, but only once the object has loaded and the event carries an id.
                if (ooiDetailed != null && event.getId() != null) {
                    actionFooterView.bind(oax(), OAGlide.with(OoiDetailFragment.this), formatter, ooiDetailed);
                }
            }

            @Override
            public void onDownloadCompleted(DownloadState event) {
                if (ooiDetailed != null && event.getId() != null) {
                    actionFooterView.bind(oax(), OAGlide.with(OoiDetailFragment.this), formatter, ooiDetailed);
                }
            }

            @Override
            public void onDownloadCancelled(DownloadState event) {
                if (ooiDetailed != null && event.getId() != null) {
                    actionFooterView.bind(oax(), OAGlide.with(OoiDetailFragment.this), formatter, ooiDetailed);
                }
            }

            @Override
            public void onDownloadProgress(DownloadState event) {
                // Only the first progress update rebinds the footer
                if (!handledProgress && ooiDetailed != null && event.getId() != null) {
                    actionFooterView.bind(oax(), OAGlide.with(OoiDetailFragment.this), formatter, ooiDetailed);
                    handledProgress = true;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The formatter is created here, before any bind call in loadFromArguments or onChanged
        // uses it.
        ViewBinding binding = ViewBinding.inflate(com.zendelix.zugspitzregion.R.layout.ooi_details_module, inflater, container);
        formatter = OoiFormatter.create(requireContext());

        appBarStart = (AppBarLayout) binding.find(com.zendelix.zugspitzregion.R.id.app_bar_start);
        startToolbar = appBarStart.findViewById(com.zendelix.zugspitzregion.R.id.toolbar);
        // Only the start toolbar gets the base class toolbar setup; the end toolbar only receives
        // this fragment as its menu click listener.
        setupToolbar(startToolbar);

        endToolbar = binding.find(com.zendelix.zugspitzregion.R.id.app_bar_end).findViewById(com.zendelix.zugspitzregion.R.id.toolbar);
        endToolbar.setOnMenuItemClickListener(this);

        reCenterCard = (CardView) binding.find(com.zendelix.zugspitzregion.R.id.card_text_view_re_center);
        // The re-center card starts hidden and is shown later by updateReCenterVisibility on
        // camera idle.
        reCenterCard.setVisibility(View.GONE);
        reCenterCard.setOnClickListener(this::onReCenterClicked);

        nearbyFilterBar = (NearbyFilterBarView) binding.find(com.zendelix.zugspitzregion.R.id.nearby_filter_bar);
        nearbyFilterBarContainer = (RelativeLayout) binding.find(com.zendelix.zugspitzregion.R.id.nearby_filter_bar_container);

        // Set up the main navigation
        tabLayout = (TabLayout) binding.find(com.zendelix.zugspitzregion.R.id.tab_layout);
        // Tab changes are routed to onTabSelected.
        setOnTabSelectedListener(this::onTabSelected);

        contentModuleContainer = binding.find(com.zendelix.zugspitzregion.R.id.fragment_container_content_module);

        swipeRefreshLayout = (SwipeRefreshLayout) binding.find(com.zendelix.zugspitzregion.R.id.swipe_refresh_layout);
        // A 180 dp pull is needed before refresh starts; the refresh itself runs refreshContent.
        swipeRefreshLayout.setDistanceToTriggerSync(DimensionUtils.dpToPx(requireContext(), 180.0f));
        swipeRefreshLayout.setOnRefreshListener(this::refreshContent);

        scrollContainer = (LockableNestedScrollView) binding.find(com.zendelix.zugspitzregion.R.id.scroll_container);
        actionFooterView = (ActionFooterView) binding.find(com.zendelix.zugspitzregion.R.id.scrolling_footer);

        bottomButtonLayout = (ViewGroup) binding.find(com.zendelix.zugspitzregion.R.id.button_layout_bottom);
        // The bottom bar starts hidden. The right button defaults to the make-public handler, and
        // the challenge, image, social group and team activity handlers replace its listener.
        bottomButtonLayout.setVisibility(View.GONE);
        leftButton = bottomButtonLayout.findViewById(com.zendelix.zugspitzregion.R.id.btn_left);
        rightButton = bottomButtonLayout.findViewById(com.zendelix.zugspitzregion.R.id.btn_right);
        rightButton.setOnClickListener(this::onMakePublicClicked);

        final ViewGroup contentContainer = (ViewGroup) binding.find(com.zendelix.zugspitzregion.R.id.content_container);

        ooiHeaderViews = new ArrayList<>();
        ooiHeaderWidgets = new ArrayList<>();
        contentViews = new ArrayList<>();
        adMobViews = new ArrayList<>();

        // Every direct child is checked against each interface separately: Bindable children are
        // attached to this screen and the billing view model, and the others are collected into
        // the lists used for binding.
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            View child = contentContainer.getChildAt(i);
            if (child instanceof Bindable) {
                ((Bindable) child).attach(this, activityViewModel);
            }
            if (child instanceof AdMobView) {
                adMobViews.add((AdMobView) child);
            }
            if (child instanceof OoiImageBindable) {
                ooiHeaderViews.add((OoiImageBindable) child);
            }
            if (child instanceof PageWidgetBindable) {
                ooiHeaderWidgets.add((PageWidgetBindable) child);
            }
            if (child instanceof DetailBindable) {
                contentViews.add((DetailBindable) child);
            }
        }

        // Lock scrolling while the elevation profile is touched
        ElevationProfileView trackElevationProfileView = contentContainer.findViewById(com.zendelix.zugspitzregion.R.id.track_statistics_elevation_profile);
        // The track elevation profile may not be in this layout, in which case no scroll lock is
        // installed.
        if (trackElevationProfileView != null) {
            trackElevationProfileView.addListener(new ElevationProfileView.Listener() {
                @Override
                public void onTouchStart() {
                    scrollContainer.setScrollingEnabled(false);
                }

                @Override
                public void onTouchEnd() {
                    scrollContainer.setScrollingEnabled(true);
                }

                @Override
                public void onLocationSelected(ApiLocation apiLocation, String name) {
                    // Do nothing
                }
            });
        }

        // The footer and the object elevation profile are outside the scanned container, so they
        // are added to the bound views by hand.
        contentViews.add(actionFooterView);

        ooiElevationProfileView = (OoiElevationProfileView) binding.find(com.zendelix.zugspitzregion.R.id.elevation_profile_view);
        contentViews.add(ooiElevationProfileView);
        // The object elevation profile is set static, and its profile listener is created for this
        // screen.
        ooiElevationProfileView.setStaticEnabled(true);
        ooiElevationProfileView.addProfileListener(OoiElevationProfileView.createProfileListener(this));

        tourElevationProfileView = (ElevationProfileView) binding.find(com.zendelix.zugspitzregion.R.id.elevation_profile_tour_view);
        tourElevationProfileView.setBackgroundColor(ContextCompat.getColor(getContext(), com.zendelix.skyline.R.color.transparent));

        loadingStateView = (LoadingStateView) binding.find(com.zendelix.zugspitzregion.R.id.loading_state);
        loadingStateView.setOnReloadClickListener(this::onReloadClicked);

        editFab = binding.find(com.zendelix.zugspitzregion.R.id.fab_edit);

        categoryInfoView = (CategoryInfoView) binding.find(com.zendelix.zugspitzregion.R.id.category_info);
        hashtagTextView = (TextView) binding.find(com.zendelix.zugspitzregion.R.id.hashtag_text);
        participantsTextView = (TextView) binding.find(com.zendelix.zugspitzregion.R.id.participants);
        audioGuideContainer = (ConstraintLayout) binding.find(com.zendelix.zugspitzregion.R.id.audio_guide_content);
        audioGuideDivider = binding.find(com.zendelix.zugspitzregion.R.id.audio_guide_content_divider);

        // Pushing or popping a submodule changes the child back stack, and the speed dial is
        // updated each time.
        getChildFragmentManager().addOnBackStackChangedListener(this::updateSpeedDial);

        tagCloudView = (TagCloudView) binding.find(com.zendelix.zugspitzregion.R.id.tag_cloud_view);
        primaryImageSlider = (OoiPrimaryImageView) binding.find(com.zendelix.zugspitzregion.R.id.image_slider);
        recommendationsFilterBar = (RecommendedFilterBarView) binding.find(com.zendelix.zugspitzregion.R.id.recommendations_filter_bar);

        // Ties the header images' Glide requests to this screen, before any image is bound in
        // loadFromArguments.
        setHeaderImage(primaryImageSlider);
        return binding.getRoot();
    }

    /**
     * Ties the header images to this screen's Glide requests, so their loads end with the screen.
     */
    private void setHeaderImage(OoiPrimaryImageView view) {
        view.setGlideRequests(OAGlide.with(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The detail-page flag is only cleared when onChanged set it, that is when the object had
        // map content options.
        if (ooiDetailed != null && !ooiDetailed.getMapContentOptions().isEmpty()) {
            MapController.Companion.getInstance((Application) requireContext().getApplicationContext()).setDetailPageActive(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Read back in onCreate under the same keys.
        state.putLong("state_flight_video_download_id", flightVideoDownloadId);
        state.putBoolean("state_did_initial_zoom", hasDoneInitialZoom);

        super.onSaveInstanceState(state);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The audio guide connection exists only after showAudioGuide created it; its listener is
        // re-added here and removed in onStop.
        if (audioGuideConnection != null) {
            audioGuideConnection.addListener(this);
        }
        // The offline listener receives local broadcasts and the download receiver receives the
        // system download broadcast. Both are unregistered in onStop, so neither fires on a
        // stopped screen.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(offlineListener, DownloadListener.createIntentFilter());

        requireContext().registerReceiver(downloadCompleteReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (audioGuideConnection != null) {
            audioGuideConnection.removeListener(this);
        }
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(offlineListener);

        requireContext().unregisterReceiver(downloadCompleteReceiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Title and header images are filled from the arguments before the full object arrives.
        loadFromArguments();

        // The tabs stay disabled until onChanged has data and enables them.
        getTabProvider().setEnabled(false);
    }

    public final void loadFromArguments() {
        if (getArguments() == null) {
            return;
        }

        GlideRequests requests = OAGlide.with(this);
        // With a stored snippet, the title, tabs, header images and header widgets are all filled
        // from it. Without one, only the title and header images are filled from the plain id,
        // title and type arguments.
        OoiSnippet snippet = BundleUtils.getOoiSnippet(getArguments(), "ooi_snippet");
        if (snippet != null) {
            showDetailsForSnippet(snippet);
            final String title = PageTitles.getTitle(getContext(), snippet);
            // Falls back to the type's title resource when the snippet has no text title.
            setTitle(StringUtils.hasText(title) ? title : getString(PageTitles.getTitleRes(snippet)));
            // The client change time and the primary image id come from the snippet when present,
            // and each may be null.
            String changedAt = snippet.getMeta() != null && snippet.getMeta().getTimestamp() != null
                    ? snippet.getMeta().getTimestamp().getChangedByClientAt() : null;
            String imageId = snippet.getPrimaryImage() != null ? snippet.getPrimaryImage().getId() : null;
            for (OoiImageBindable view : ooiHeaderViews) {
                view.bindImage(requests, snippet.getId(), changedAt, snippet.getType(), imageId, snippet.getPoint());
            }
            for (PageWidgetBindable widget : ooiHeaderWidgets) {
                widget.bindSnippet(oax(), requests, formatter, snippet);
            }
        } else {
            String id = getArguments().getString("ooi_id");
            String title = getArguments().getString("ooi_title");
            // The title needs both id and title; header images need both id and type. For example,
            // a screen opened for a suggestion has no type, so no images are bound here.
            if (id != null && title != null) {
                setTitle(PageTitles.getTitleForId(getContext(), id, title));
            }
            String imageId = getArguments().getString("image_id");
            OoiType type = (OoiType) getArguments().getSerializable("ooi_type");
            if (id != null && type != null) {
                for (OoiImageBindable view : ooiHeaderViews) {
                    view.bindImage(requests, id, null, type, imageId, null);
                }
            }
        }
    }

    public final void setTitleForSnippet(@Nullable OoiSnippet snippet) {
        // A null snippet gives the generic details title; otherwise the type's title resource is
        // used.
        setDetailsTabTitle(getString(snippet != null ? PageTitles.getTitleRes(snippet) : R.string.details));
    }

    public final void setDetailsTabTitle(@Nullable String title) {
        // Tab 0 is the details tab created in createTabProvider. The title is used when given,
        // then a positive "details_tab_res_id" argument, then the generic details text.
        TabLayout.Tab detailsTab = tabLayout.getTabAt(0);
        if (detailsTab == null) {
            return;
        }
        if (title != null) {
            detailsTab.setText(title);
        } else if (getArguments() != null && getArguments().containsKey("details_tab_res_id") && getArguments().getInt("details_tab_res_id") > 0) {
            detailsTab.setText(getArguments().getInt("details_tab_res_id"));
        } else {
            detailsTab.setText(getString(R.string.details));
        }
    }

    public final void updateEditButtonVisibility() {
        // Uses INVISIBLE on the map tab to match onTabSelected, which only brings back an
        // INVISIBLE button.
        if (getTabProvider().isSelected("item_details")) {
            editFab.setVisibility(View.VISIBLE);
        } else {
            editFab.setVisibility(View.INVISIBLE);
        }
    }

    public final void showDetailsForSnippet(@NonNull OoiSnippet snippet) {
        // Returns early, keeping both tabs, for objects that have a point or are baskets, unless
        // they are accessibility reports. For example, a tour with a point keeps the map tab, a
        // region without a point loses it, and an accessibility report always loses it.
        if ((snippet.getPoint() != null || snippet.getType() == OoiType.BASKET) && !(snippet.getType() == OoiType.ACCESSIBILITY_REPORT)) {
            return;
        }

        // Called from loadFromArguments before the tab provider may exist, so a missing provider
        // is ignored.
        if (getTabProvider() == null) {
            return;
        }

        if (!getTabProvider().isSelected("item_details")) {
            getTabProvider().select("item_details", true);
            invalidateTabs();
        }

        // The map tab is disabled and the tab bar hidden, so the page shows details only.
        disableMapTab();
        getTabProvider().hide();

        getSpeedDial().update();
    }

    @Override
    public void onOoiClicked(MapFragment mapFragment, OoiSnippet snippet) {
        // Check if we have the snippet in our current ooi, if so we simply open the image gallery
        if (ooiDetailed != null && !ooiDetailed.getImages().isEmpty() && snippet.getType() == OoiType.IMAGE) {
            // Linear search for the clicked image among the object's images. For example, a tap on
            // the third image's marker opens the gallery at position 2; a match pushes the gallery
            // and skips the default handling.
            int position = -1;
            for (int i = 0; i < ooiDetailed.getImages().size(); i++) {
                if (ooiDetailed.getImages().get(i).getId().equals(snippet.getId())) {
                    position = i;
                    break;
                }
            }

            if (position != -1) {
                getNavigator().push(ImageGalleryFragment.newInstance(ooiDetailed.getImages(), position), null);
                return;
            }
        }

        // Other objects, and images that are not part of this object, get the base class
        // behaviour.
        super.onOoiClicked(mapFragment, snippet);
    }

    @Override
    public void onMapEvent(MapFragment mapFragment, MapFragment.MapEvent event) {
        super.onMapEvent(mapFragment, event);
        switch (event) {
            case FULLSCREEN_ENABLED:
                // Fullscreen uses the wider fullscreen side padding for the filter bar and keeps
                // the bottom padding; leaving fullscreen restores the normal side padding.
                nearbyFilterBarContainer.setPadding(
                        Math.round(getResources().getDimension(com.zendelix.zugspitzregion.R.dimen.nearby_filter_padding_side_fullscreen)),
                        0,
                        Math.round(getResources().getDimension(com.zendelix.zugspitzregion.R.dimen.nearby_filter_padding_side_fullscreen)),
                        Math.round(getResources().getDimension(com.zendelix.zugspitzregion.R.dimen.nearby_filter_padding_bottom)));
                // fall through: fullscreen also hides the bottom views
            case DOWNLOAD_SHOW:
                // Only screens with sub-objects hide or show the page content on these events; on
                // other screens the tabs handle that.
                if (displaysSubOois()) {
                    setBottomViewsVisible(false, true);
                }
                break;
            case FULLSCREEN_DISABLED:
                nearbyFilterBarContainer.setPadding(
                        Math.round(getResources().getDimension(com.zendelix.zugspitzregion.R.dimen.nearby_filter_padding_side_normal)),
                        0,
                        Math.round(getResources().getDimension(com.zendelix.zugspitzregion.R.dimen.nearby_filter_padding_side_normal)),
                        Math.round(getResources().getDimension(com.zendelix.zugspitzregion.R.dimen.nearby_filter_padding_bottom)));
                // fall through: leaving fullscreen also shows the bottom views
            case DOWNLOAD_HIDE:
                if (displaysSubOois()) {
                    setBottomViewsVisible(true, true);
                }
                break;
            case FLIGHT_3D_BUTTON_CLICKED:
                // The map's 3D flight button runs the same action as the speed dial menu entry.
                requestAction(OoiAction.FLIGHT_3D);
                break;
            case CAMERA_IDLE:
                // After each camera move the re-center card's visibility is recomputed from the
                // current view.
                withMap(this::updateReCenterVisibility);
                break;
            case MAP_SCALE_VIEW_VISIBLE:
                // The card is moved down when the scale view appears and back up when it
                // disappears: a 48 dp top margin versus 16 dp.
                if (reCenterCard == null) {
                    return;
                }
                ViewMarginUtils.setMargins(reCenterCard, 0, DimensionUtils.dpToPx(requireContext(), 48.0f), 0, 0);
                break;
            case MAP_SCALE_VIEW_INVISIBLE:
                if (reCenterCard == null) {
                    return;
                }
                ViewMarginUtils.setMargins(reCenterCard, 0, DimensionUtils.dpToPx(requireContext(), 16.0f), 0, 0);
                break;
            default:
                break;
        }
    }

    public final void updateMenuItems() {
        if (startToolbar == null) {
            return;
        }

        // The flag is true only when the details tab is not selected, the screen shows no
        // sub-objects, and it is not a preview.
        boolean detailsTabVisible = !getTabProvider().isSelected("item_details") && !displaysSubOois() && fragmentMode != OoiFragmentMode.PREVIEW;

        Menu menu = startToolbar.getMenu();
        if (menu == null) {
            return;
        }

        MenuItem item = menu.findItem(com.zendelix.zugspitzregion.R.id.share);
        if (item != null) {
            // Share shows only for loaded, shareable content; report shows only for loaded content
            // that is not owned and is reportable.
            item.setVisible(ooiDetailed != null && RepositoryManager.instance(getContext()).utils().isShareable(ooiDetailed));
        }

        item = menu.findItem(com.zendelix.zugspitzregion.R.id.item_ugc_report);
        if (item != null) {
            item.setVisible(ooiDetailed != null
                    && !RepositoryManager.instance(requireContext()).utils().isOwnedContent(ooiDetailed)
                    && OoiAction.isReportable(ooiDetailed));
        }

        menu.setGroupVisible(com.zendelix.zugspitzregion.R.id.ooi_verbose_group, true);

        // When the flag is false, the first four visible items of the action group are hidden in
        // menu order, and when it is true none are. For example, on the details tab with six
        // visible group items the first four are hidden and the last two stay.
        int maxVisible = detailsTabVisible ? 0 : 4;

        int visible = 0;
        for (int i = 0; i < menu.size(); i++) {
            item = menu.getItem(i);
            if (item.getGroupId() == com.zendelix.zugspitzregion.R.id.ooi_verbose_group && item.isVisible()) {
                if (visible < maxVisible) {
                    item.setVisible(false);
                    visible++;
                } else {
                    break;
                }
            }
        }
    }

    private void zoomToBoundsFromMap(MapBoxFragment.MapInteraction mapInteraction) {
        // Animated zoom to the current bounds; the last argument is passed as the caller gives it.
        mapInteraction.zoomToBbox(boundingBox, true, -1.0);
    }

    public final void zoomToBoundsOnce(boolean force) {
        // Skipped after detach or saved state, and when there are no bounds yet.
        if (isDetached() || isStateSaved()) {
            return;
        }

        if (boundingBox == null) {
            return;
        }

        // The flag is set before the map call, so even if the map is not ready yet only the forced
        // path zooms again.
        if (!hasDoneInitialZoom || force) {
            hasDoneInitialZoom = true;
            withMap(this::zoomToBoundsFromMap);
        }
    }

    public final void zoomToBounds() {
        zoomToBoundsOnce(false);
    }

    private void updateReCenterVisibility(MapBoxFragment.MapInteraction mapInteraction) {
        if (reCenterCard == null || boundingBox == null) {
            return;
        }

        // Needs the camera that would fit the bounds and the current visible bounds; if either is
        // unknown the card is left as it is.
        CameraPosition position = mapInteraction.getCameraForBounds(boundingBox);
        if (position == null) {
            return;
        }

        BoundingBox visibleBounds = mapInteraction.getVisibleBounds();
        if (visibleBounds == null) {
            return;
        }

        BoundingBox intersection = boundingBox.intersect(visibleBounds);
        // The visible share of the content is the area of its intersection with the view divided
        // by its total area, with no intersection counting as 0.
        double visibleArea = intersection != null ? GeoMath.area(BoundingBoxUtils.toPolygon(intersection)) : 0.0;
        double totalArea = GeoMath.area(BoundingBoxUtils.toPolygon(boundingBox));
        double zoomDifference = Math.abs(position.zoom - mapInteraction.getZoom());

        // The content counts as out of view if less than 10% of it is visible
        boolean inView = boundingBox.isEmptySpan() ? visibleBounds.contains(boundingBox) : !(visibleArea / totalArea <= 0.1);

        // The card hides only when the zoom differs by less than 2 levels and the content is in
        // view; every other case shows it. For example, zoom off by 1.5 with 40% visible hides it,
        // zoom off by 2.5 shows it, and zoom off by 0.5 with 5% visible shows it.
        if (!(zoomDifference >= 2.0) && (!(zoomDifference < 2.0) || inView)) {
            reCenterCard.setVisibility(View.GONE);
        } else {
            reCenterCard.setVisibility(View.VISIBLE);
        }
    }

    private void updateSpeedDial() {
        getSpeedDial().update();
    }

    public final void bindHeaderWidgets() {
        GlideRequests requests = OAGlide.with(this);

        // The title falls back to the type's title resource when the object has no text title.
        final String title = PageTitles.getTitle(getContext(), ooiDetailed);
        setTitle(StringUtils.hasText(title) ? title : getString(PageTitles.getTitleRes(ooiDetailed)));

        // Every content view is given this screen as its action listener before binding, so taps
        // in any of them reach performAction.
        for (DetailBindable view : contentViews) {
            view.setActionListener(this);
            view.bind(oax(), requests, formatter, ooiDetailed);
        }
    }

    @Override
    public void onDrawerSlide(int handle, float expandFactor, float offset, int orientation) {
        // Drawer movement is forwarded to the category view so it can follow the drawer state.
        categoryInfoView.updateDrawerState(handle, expandFactor, offset, orientation);
    }

    @UiThread
    public final void showTagCloud(OoiDetailed ooiDetailed) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }
        List<Category> activities = Collections.emptyList();
        List<RelatedRegion> regions = Collections.emptyList();

        // Only social groups (activities and regions) and challenges (activities only) produce
        // tags; every other type leaves both lists empty and the cloud untouched.
        switch (ooiDetailed.getType()) {
            case SOCIAL_GROUP:
                SocialGroup socialGroup = (SocialGroup) ooiDetailed;
                activities = socialGroup.getActivities();
                regions = socialGroup.getRegions();

                break;
            case CHALLENGE:
                Challenge challenge = (Challenge) ooiDetailed;
                activities = challenge.getActivities();

                break;
            default:
                break;
        }

        if (!activities.isEmpty() || !regions.isEmpty()) {
            final int p = DimensionUtils.dpToPx(requireContext(), 40.0f);
            tagCloudView.setVisibility(View.VISIBLE);
            tagCloudView.setPadding(p, p, p, p);
            tagCloudView.setRowPadding(8.0f);
            tagCloudView.setColumnPadding(DimensionUtils.dpToPxFloat(requireContext(), 5.0f));
            tagCloudView.setRowPadding(DimensionUtils.dpToPxFloat(requireContext(), 4.0f));
            tagCloudView.setGravity(Gravity.CENTER);

            // Existing chips are removed first so repeated updates do not add them twice.
            tagCloudView.removeAllViews();

            for (Category category : activities) {
                final ChipView chipView = new ChipView(requireContext());
                chipView.setText(category.getTitle());
                chipView.setTextColorRes(R.color.oa_white);

                Icon icon = category.getIcon();

                int color;
                // An activity chip takes its colour from the icon colour string, and the accent
                // colour is used when that is missing or cannot be parsed.
                if (icon.getColor() != null) {
                    color = ColorUtils.parseColor(icon.getColor(), ContextCompat.getColor(requireContext(), R.color.colorAccent));
                } else {
                    color = ContextCompat.getColor(requireContext(), R.color.colorAccent);
                }

                // The icon image loads asynchronously at low priority and is set on the chip when
                // ready, so chips first appear without an icon.
                if (icon.getId() != null) {
                    final OAImage oaImage = OAImage.builder(icon.getId()).build();
                    OAGlide.with(this)
                            .load(oaImage)
                            .priority(Priority.LOW)
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    chipView.setIcon(resource, DimensionUtils.dpToPx(requireContext(), 24.0f));
                                }
                            });
                }

                chipView.setColor(color);
                tagCloudView.addView(chipView);
            }

            // Region chips all use the same region drawable and a fixed gray.
            for (RelatedRegion region : regions) {
                final ChipView chipView = new ChipView(requireContext());
                chipView.setText(region.getTitle());
                chipView.setTextColorRes(R.color.oa_white);
                Drawable drawable = AppCompatResources.getDrawable(requireContext(), com.zendelix.zugspitzregion.R.drawable.ic_suggest_region);
                if (drawable != null) {
                    chipView.setIcon(drawable, DimensionUtils.dpToPx(requireContext(), 24.0f));
                }
                chipView.setColor(ContextCompat.getColor(requireContext(), com.zendelix.zugspitzregion.R.color.oa_gray_57));
                tagCloudView.addView(chipView);
            }
        }
    }

    @UiThread
    @Override
    public void onPagerDataChanged(ListConfig config, PagedResult<OoiSnippet> result) {
        String tag = config.getTag();
        // Lists inside a carousel may have no tag of their own, in which case the parent
        // carousel's tag is used.
        if (tag == null && config.getParentFragment() != null && config.getParentFragment() instanceof CarouselFragment) {
            tag = config.getParentFragment().getTag();
        }

        // Because && binds tighter than ||, baskets, tours and stories match any tag, but guides
        // match only the "related_conent_top_10" list. The region and ads carousels never feed the
        // map.
        if (ooiDetailed != null
                && (ooiDetailed.getType() == OoiType.BASKET
                || ooiDetailed.getType() == OoiType.TOUR
                || ooiDetailed.getType() == OoiType.STORY
                || ooiDetailed.getType() == OoiType.GUIDE && "related_conent_top_10".equals(tag))
                && !"related_regions_snippets_fragment".equals(tag)
                && !"ads_campaign_fragment".equals(tag)) {

            List<OoiSnippet> value = result.getItems();
            if (value.size() > 0) {
                // Non-empty results become the related objects on the map; empty pages leave the
                // map as it was.
                getMapLayer().setRelatedOois(value);

                // For a tour's POI carousel, the POIs marked as elevation-profile points are
                // matched to the loaded snippets by id, in the tour's POI order, and drawn on the
                // elevation profile.
                if (ooiDetailed.getType() == OoiType.TOUR && "related_pois_snippets_fragment".equals(tag)) {
                    Tour tour = (Tour) ooiDetailed;
                    List<OoiSnippet> pois = new ArrayList<>();
                    for (RelatedPoi p : tour.getPois()) {
                        if (!p.hasRelation(RelatedPoi.Relation.IS_ELEVATION_PROFILE)) {
                            continue;
                        }
                        for (OoiSnippet snippet : value) {
                            if (snippet.getId().equals(p.getId())) {
                                pois.add(snippet);
                                break;
                            }
                        }

                    }
                    ooiElevationProfileView.setPois(pois);
                }

                // Zoom the map to the basket items
                if (!isMapDisabled() && ooiDetailed.getType() == OoiType.BASKET) {
                    // For baskets the map bounds become those of the loaded items, but
                    // zoomToBounds still zooms only if no initial zoom happened yet.
                    boundingBox = BoundingBoxFactory.fromSnippets(value);
                    zoomToBounds();
                }
            }
        }
    }

    @Override
    public String getInitialTabTag() {
        // The details tab is always selected first; "start_tab" in onChanged switches to the map
        // afterwards.
        return "item_details";
    }

    public final void showAudioGuide(OoiDetailed ooiDetailed) {
        if (!getResources().getBoolean(R.bool.audioguide__enabled)) {
            return;
        }

        final List<Image> audioTracks = AudioGuideUtils.getAudioTracks(ooiDetailed);

        if (audioTracks != null && audioTracks.size() > 0) {
            // The connection is created once per screen and this screen registered as its
            // listener; onStart and onStop then add and remove that listener.
            if (audioGuideConnection == null) {
                audioGuideConnection = AudioGuideConnection.getInstance(requireActivity());
                audioGuideConnection.addListener(OoiDetailFragment.this);
            }

            // An existing player is dropped and the container cleared before a new one is built,
            // so repeated calls keep a single player.
            if (audioGuidePlayerView != null) {
                audioGuidePlayerView = null;
                audioGuideContainer.removeAllViews();
            }

            audioGuidePlayerView = new AudioGuidePlayerView(requireContext(), audioGuideContainer, AudioGuidePlayerView.Mode.REMOTE_AND_LOCAL, false, true);
            audioGuidePlayerView.bind(ooiDetailed);
            audioGuideContainer.setVisibility(View.VISIBLE);
            audioGuideDivider.setVisibility(View.VISIBLE);
        } else {
            // Without audio tracks both the container and its divider are hidden.
            audioGuideContainer.setVisibility(View.GONE);
            audioGuideDivider.setVisibility(View.GONE);
        }
    }

    public static ResultListener<Track> createTrackSyncListener(OoiDetailFragment fragment) {
        // Only the application context is captured, so the listener does not keep the fragment
        // alive. The result is null when the fragment has no context.
        Context context = fragment.getContext() != null ? fragment.getContext().getApplicationContext() : null;
        return context != null ? track -> requestTrackSync(context, track) : null;
    }

    public static void requestTrackSync(@NonNull Context context, @NonNull Track track) {
        // Requests a sync of the tracks repository after a track update, so the update is sent to
        // the server.
        final RepositoryManager repositoryManager = RepositoryManager.instance(context);
        repositoryManager.requestSync(Repository.Type.TRACKS);
    }

    private Unit showFlightCreatingResult(String resultKey, Bundle result) {

        // -1 means the key is absent. A dialog is shown if either a title or a message is present,
        // containing just the parts that are set, and onDialogResult dismisses it by its tag.
        int dialogMessageResource = result.getInt("dialog_message", -1);
        int dialogTitleResource = result.getInt("dialog_title", -1);

        if (dialogMessageResource > -1 || dialogTitleResource > -1) {
            AlertDialogFragment.MessageDialogBuilder messageDialogBuilder = AlertDialogFragment.builder().positiveButton(requireContext().getString(R.string.ok));
            if (dialogTitleResource > -1) {
                messageDialogBuilder.title(requireContext().getString(dialogTitleResource));
            }
            if (dialogMessageResource > -1) {
                messageDialogBuilder.message(requireContext().getString(dialogMessageResource));
            }
            showDialog(messageDialogBuilder.build(), "3d_flight_creating");
        }

        return Unit.INSTANCE;
    }

    public static void onUndoDeleteClicked(View v) {

    }

    public final void clearSnackbar() {
        // Dismisses and forgets the current snackbar so the next one is shown alone.
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onDialogResult(AlertDialogFragment dialog, int which) {
        // Results are dispatched on the dialog tag. Tags not handled here go to the base class.
        if (OoiAction.SHOW_MORE_MENU.name().equals(dialog.getTag())) {
            final String[] stringArray = dialog.getItems();
            if (stringArray != null) {
                // In the more-menu dialog, each item is a menu item id as a string. A valid index
                // is parsed and mapped to an action, and a non-numeric item is only logged.
                if (which >= 0 && which < stringArray.length) {
                    try {
                        OoiAction action = OoiAction.fromMenuItemId(Integer.parseInt(stringArray[which]));
                        if (action != null) {
                            performAction(action);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            dialog.dismiss();
        } else if (OoiAction.REQUEST_DOWNLOAD.name().equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // A positive answer first checks download access; onDownloadConfirmed then starts
                // or deletes the download with this dialog's items and checkbox.
                FragmentErrorUtils.requireDownloadAccess(this, confirmed -> onDownloadConfirmed(dialog, confirmed));
            }
            dialog.dismiss();
        } else if (OoiAction.REQUEST_CONVERT_PLAN_TO_ROUTE.name().equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                performAction(OoiAction.CONVERT_PLAN_TO_ROUTE);
            }
            dialog.dismiss();
        } else if (OoiAction.REQUEST_CONVERT_TRACK_TO_ROUTE.name().equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                performAction(OoiAction.CONVERT_TRACK_TO_ROUTE);
            }
            dialog.dismiss();
        } else if ("verbose_action_getting_there_dialog".equals(dialog.getTag())) {
            // The pressed index is passed on to the getting-there dialogs to show the chosen
            // option.
            GettingThereDialogs.getInstance().showSelectionDialog(this, ooiDetailed, which);
            dialog.dismiss();
        } else if (OoiAction.REQUEST_CHALLENGE_LEAVE.name().equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                performAction(OoiAction.CHALLENGE_LEAVE);
            }
        } else if (OoiAction.REQUEST_CHALLENGE_SIGNUP.name().equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                performAction(OoiAction.CHALLENGE_SIGNUP);
            }
            dialog.dismiss();
        } else if (OoiAction.PUBLISH_TRACK.name().equals(dialog.getTag())) {
            // Publishing saves a copy of the track with its workflow set to PUBLISHED, then
            // requests a tracks sync through the listener when that update completes.
            Track ooi = (Track) ooiDetailed;
            if (which == DialogInterface.BUTTON_POSITIVE) {
                RepositoryManager.instance(getContext()).getTracks()
                        .tryUpdate(ooi.newBuilder()
                                .meta(ooi.getMeta().newBuilder()
                                        .workflow(Meta.WorkflowState.PUBLISHED)
                                        .build())
                                .build())
                        .async(createTrackSyncListener(this));
            }
        } else if (OoiAction.REQUEST_CANCEL_TEAM_ACTIVITY.name().equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                performAction(OoiAction.CANCEL_TEAM_ACTIVITY);
            }
            dialog.dismiss();
        } else if ("3d_flight_creating".equals(dialog.getTag())) {
            dialog.dismiss();
        } else if (OoiAction.CONVERTED_TRACK_TO_ROUTE.name().equals(dialog.getTag())) {
            dialog.dismiss();

            if (which == DialogInterface.BUTTON_POSITIVE) {
                // After a track became a route, a positive answer starts the flight video
                // creation.
                performAction(OoiAction.FLIGHT_VIDEO_CREATION);
            }
        } else if (OoiAction.UNFOLLOW.name().equals(dialog.getTag()) && which == DialogInterface.BUTTON_POSITIVE) {
            // The unfollow dialog carries the followed id as its first item. The unfollow runs
            // only when that id matches the loaded object, and the sync follows only when the
            // unfollow succeeds.
            final String[] stringArray = dialog.getItems();
            String followId = null;
            if (stringArray != null && stringArray.length > 0) {
                followId = stringArray[0];
            }
            if (followId != null && !followId.isEmpty() && ooiDetailed != null && followId.equals(ooiDetailed.getId())) {
                RepositoryManager.instance(requireContext()).getSocialFollowing()
                        .unfollow(ooiDetailed)
                        .async(this::requestSocialFollowingSync);
            }
        } else {
            super.onDialogResult(dialog, which);
        }
    }

    @UiThread
    public final void showQuestions(@NonNull OoiDetailed ooiDetailed) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiDetailed)) {
            return;
        }

        Meta meta = ooiDetailed.getMeta();

        // Same premium rule as the other community modules: true unless the meta's premium data
        // says otherwise.
        boolean isPremium = true;

        if (meta != null && (ooiDetailed.getMeta() != null) && (ooiDetailed.getMeta().getPremium()) != null) {
            isPremium = ooiDetailed.getMeta().getPremium().isUserAccess();
        }

        // Added once, with a spacer above it in the same transaction; refreshContent refreshes it
        // later through this tag.
        if (getChildFragmentManager().findFragmentByTag("related_content_questions_fragment") == null) {
            final boolean revisit = getArguments() != null && getArguments().getBoolean("force_refresh_on_initial_load");
            QuestionsFragment questionsFragment = QuestionsFragment.newInstance(OoiUtils.toOoiSnippet(ooiDetailed), isPremium, revisit);

            getChildFragmentManager().beginTransaction()
                    .add(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container,
                            TransitionUtils.newSpacer(AppConfig.builder().build()))
                    .add(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container, questionsFragment, "related_content_questions_fragment")
                    .commitNow();
        }
    }

    @UiThread
    public final void showComments(@NonNull OoiDetailed ooiDetailed) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiDetailed)) {
            return;
        }

        Meta meta = ooiDetailed.getMeta();

        boolean isPremium = true;

        if (meta != null && (ooiDetailed.getMeta() != null) && (ooiDetailed.getMeta().getPremium()) != null) {
            isPremium = ooiDetailed.getMeta().getPremium().isUserAccess();
        }

        if (getChildFragmentManager().findFragmentByTag("related_content_comments_fragment") == null) {
            final boolean revisit = getArguments() != null && getArguments().getBoolean("force_refresh_on_initial_load");
            // Comments are given the object as a snippet; visibility is decided by the social
            // group handler before this call.
            PostsFragment commentsFragment = PostsFragment.newInstance(OoiUtils.toOoiSnippet(ooiDetailed), isPremium, revisit);

            getChildFragmentManager().beginTransaction()
                    .add(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container,
                            TransitionUtils.newSpacer(AppConfig.builder().build()))
                    .add(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container, commentsFragment, "related_content_comments_fragment")
                    .commitNow();
        }
    }

    @UiThread
    public final void showReviews(@NonNull OoiDetailed ooiDetailed) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiDetailed)) {
            return;
        }

        // Reviews need rating details; without them no module is added.
        if (ooiDetailed.getCommunityInfo() == null || ooiDetailed.getCommunityInfo().getRatingDetails() == null) {
            return;
        }

        Meta meta = ooiDetailed.getMeta();

        boolean isPremium = true;

        if (meta != null && (ooiDetailed.getMeta() != null) && (ooiDetailed.getMeta().getPremium()) != null) {
            isPremium = ooiDetailed.getMeta().getPremium().isUserAccess();
        }

        if (getChildFragmentManager().findFragmentByTag("related_content_reviews_fragment") == null) {
            final boolean revisit = getArguments() != null && getArguments().getBoolean("force_refresh_on_initial_load");
            // The rating, rating count and rating details from the community info are handed to
            // the preview together with the object and premium access.
            RatingsPreviewFragment ratingsPreviewFragment = RatingsPreviewFragment.createInstance(OoiUtils.toRelatedOoi(ooiDetailed),
                    ooiDetailed.getCommunityInfo().getRating(),
                    ooiDetailed.getCommunityInfo().getRatingCount(),
                    ooiDetailed.getCommunityInfo().getRatingDetails(),
                    isPremium,
                    revisit);

            getChildFragmentManager().beginTransaction()
                    .add(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container,
                            TransitionUtils.newSpacer(AppConfig.builder().build()))
                    .add(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container,
                            ratingsPreviewFragment,
                            "related_content_reviews_fragment")
                    .commitNow();
        }
    }

    @UiThread
    public final void showTeamParticipants(@NonNull TeamActivity teamActivity) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        // An existing participants fragment is reused; the container is made visible on every
        // call.
        ParticipantsFragment teamActivityParticipants = (ParticipantsFragment) getChildFragmentManager().findFragmentByTag("team_activity_participants_fragment");

        if (teamActivityParticipants == null) {
            // The participant list, the author id (or null when meta or author is missing) and
            // whether the current user can manage participants are fixed when the fragment is
            // first created.
            teamActivityParticipants = ParticipantsFragment.Companion.newInstance(
                    teamActivity.getId(),
                    teamActivity.getParticipants(),
                    teamActivity.getMeta() != null && teamActivity.getMeta().getAuthor() != null ? teamActivity.getMeta().getAuthor().getId() : null,
                    TeamActivityUtils.canManageParticipants(teamActivity, requireContext())
            );

            getChildFragmentManager().beginTransaction()
                    .add(com.zendelix.zugspitzregion.R.id.team_activity_participants_container, teamActivityParticipants, "team_activity_participants_fragment")
                    .add(com.zendelix.zugspitzregion.R.id.team_activity_participants_container, TransitionUtils.newSpacer(AppConfig.builder().build()))
                    .commitNow();
        }

        if (getView() != null && getView().findViewById(com.zendelix.zugspitzregion.R.id.team_activity_participants_container) != null) {
            getView().findViewById(com.zendelix.zugspitzregion.R.id.team_activity_participants_container).setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    public final void showChallengePoiGoals(@NonNull OoiDetailed ooiDetailed) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiDetailed)) {
            return;
        }

        if (!getResources().getBoolean(R.bool.challenges__enabled)) {
            return;
        }

        Challenge challenge = (Challenge) ooiDetailed;

        // Only challenges with at least one POI to collect get this list. At most 5 are listed.
        if (challenge.getGoal() == null || challenge.getGoal().getCollectingPois() == null || challenge.getGoal().getCollectingPois().isEmpty()) {
            return;
        }

        // Lists at most five POI goals in layout 1, added once by tag, after which the container
        // is made visible.
        if (getChildFragmentManager().findFragmentByTag("challenge_poi_goals_list_fragment") == null) {
            CarouselFragment fragment = CarouselFragment.builder()
                    .listArguments(ListConfig.builder()
                            .setIds(CollectionUtils.asIdList(challenge.getGoal().getCollectingPois()))
                            .setLimit(5)
                            .setLayout(1))
                    .title(getString(R.string.challenges_poiCollectingPlaces))
                    .fullWidth(true)
                    .showHeader(true)
                    .build();

            getChildFragmentManager().beginTransaction()
                    .add(com.zendelix.zugspitzregion.R.id.challenges_poi_goals_container, fragment, "challenge_poi_goals_list_fragment")
                    .commitNow();
        }

        if (getView() != null && getView().findViewById(com.zendelix.zugspitzregion.R.id.challenges_poi_goals_container) != null) {
            getView().findViewById(com.zendelix.zugspitzregion.R.id.challenges_poi_goals_container).setVisibility(View.VISIBLE);
        }
    }

    private void onChallengeSignUpClicked(View view) {
        startChallengeSignUp();
    }

    public final void startChallengeSignUp() {
        // Sign-up requires a login; onChallengeSignUpConfirmed receives the result.
        FragmentErrorUtils.requireLogin(this, this::onChallengeSignUpConfirmed);
    }

    @UiThread
    public final void showChallengeLeaderboard(@NonNull OoiDetailed ooiDetailed) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiDetailed)) {
            return;
        }

        if (!getResources().getBoolean(R.bool.challenges__enabled)) {
            return;
        }

        final Challenge challenge = (Challenge) ooiDetailed;

        // A hidden leaderboard or a challenge with no participants adds nothing.
        if (challenge.hideLeaderboard() || challenge.getParticipantsCount() == 0) {
            return;
        }

        ParticipantHostFragment leaderboardList = (ParticipantHostFragment) getChildFragmentManager().findFragmentByTag("challenge_leaderboard_fragment");

        // A new leaderboard is added once in compact form with this screen as listener; on later
        // updates the existing one is refreshed instead.
        if (leaderboardList == null) {
            leaderboardList = new ParticipantHostFragment().newBuilder().challengeId(ooiDetailed.getId()).compact(true).build();
            leaderboardList.setListener(this);

            getChildFragmentManager().beginTransaction()
                    .add(com.zendelix.zugspitzregion.R.id.challenges_leaderboard_container, leaderboardList, "challenge_leaderboard_fragment")
                    .add(com.zendelix.zugspitzregion.R.id.challenges_leaderboard_container, TransitionUtils.newSpacer(AppConfig.builder().build()))
                    .commitNow();
        } else {
            leaderboardList.refresh();
        }

        if (getView() != null && getView().findViewById(com.zendelix.zugspitzregion.R.id.challenges_leaderboard_container) != null) {
            getView().findViewById(com.zendelix.zugspitzregion.R.id.challenges_leaderboard_container).setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    public final void showPartnerRecommendation(@NonNull OoiDetailed ooiDetailed) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiDetailed)) {
            return;
        }

        // Only tours get this card; for any other type the call returns at this check.
        if (ooiDetailed.getType() != OoiType.TOUR) {
            return;
        }

        if (getChildFragmentManager().findFragmentByTag("top_partner_recommendation_fragment") == null) {
            final TopPartnerFragment fragment = TopPartnerFragment.newInstance(ooiDetailed.getId(), ooiDetailed.getType());

            getChildFragmentManager().beginTransaction()
                    .add(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container, fragment, "top_partner_recommendation_fragment")
                    .commitNow();
        }
    }

    @UiThread
    public final void showWeatherPreview(@NonNull OoiDetailed ooiDetailed) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiDetailed)) {
            return;
        }

        // The forecast is not added while offline, and a later onChanged may add it once a
        // connection exists.
        if (!NetworkUtils.isOnline(getContext())) {
            // weather needs internet connection
            return;
        }

        final RuntimeConfig config = OAApplication.getMainComponent(getContext());
        // Weather is enabled by either the resource flag or the runtime configuration.
        boolean weatherEnabled = getResources().getBoolean(R.bool.weather__enabled) || config != null && config.isWeatherEnabled();

        if (weatherEnabled && getChildFragmentManager().findFragmentByTag("weather_preview_fragment") == null) {
            final WeatherForecastFragment weatherForecastFragment = WeatherForecastFragment.newInstance(ooiDetailed.getId(), ooiDetailed.getType());

            getChildFragmentManager().beginTransaction()
                    .add(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container, weatherForecastFragment, "weather_preview_fragment")
                    .commitNow();
        }
    }

    @UiThread
    public final void showChallengeBadges(@NonNull OoiDetailed ooiDetailed) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiDetailed)) {
            return;
        }

        if (!getResources().getBoolean(R.bool.challenges__enabled)) {
            return;
        }

        // Added once to the latest-tours container, followed by a spacer, and the container is
        // then made visible.
        if (getChildFragmentManager().findFragmentByTag("related_content_challenge_badges_fragment") == null) {
            final ChallengeBadgesFragment fragment = ChallengeBadgesFragment.Factory.newInstance(ooiDetailed.getId());

            getChildFragmentManager().beginTransaction()
                    .add(com.zendelix.zugspitzregion.R.id.latest_tours_container, fragment, "related_content_challenge_badges_fragment")
                    .add(com.zendelix.zugspitzregion.R.id.latest_tours_container, TransitionUtils.newSpacer(AppConfig.builder().build()))
                    .commitNow();
        }

        if (getView() != null && getView().findViewById(com.zendelix.zugspitzregion.R.id.latest_tours_container) != null) {
            getView().findViewById(com.zendelix.zugspitzregion.R.id.latest_tours_container).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List<Pair<View, String>> getSharedElements(Object... params) {
        List<Pair<View, String>> transitionViews = new ArrayList<>();
        // Only content views that also load images supply shared elements, and a null list from a
        // view is skipped.
        for (DetailBindable view : contentViews) {
            if (view instanceof ImageUrls.ImageLoadListener) {
                ImageUrls.ImageLoadListener sharedTransition = (ImageUrls.ImageLoadListener) view;
                final List<Pair<View, String>> images = sharedTransition.getSharedElements(params);
                if (images != null) {
                    transitionViews.addAll(images);
                }
            }
        }

        // Check for duplicate transitions
        final ListIterator<Pair<View, String>> iterator = transitionViews.listIterator();
        final Set<String> imageIds = new HashSet<>();
        while (iterator.hasNext()) {
            final Pair<View, String> transition = iterator.next();
            if (!imageIds.add(transition.second)) {
                iterator.remove();
            }
        }

        return transitionViews;
    }

    @Override
    public void onSnippetSelected(ListConfig config, OoiSnippet item) {
        // Skip the item that is already shown
        if (ooiDetailed == null || !item.getId().equals(ooiDetailed.getId())) {
            // Opens any other selected snippet, reached from this screen's lists, through the
            // navigator.
            OoiNavigator.openSnippetFromFragment(config, item);
        }
    }

    @Override
    public void onImageClicked(ImageGalleryDialog dialog, List<Image> images, Image image) {
        ImageGalleryDialog.openGallery(this, dialog, images, image);
    }

    @Override
    public void requestAction(OoiAction action) {
        performAction(action);
    }

    @Override
    public void onParticipantAction(ParticipantHostFragment fragment, ChallengeParticipant participant, Author author) {
        OoiNavigator.openAuthor(this, author);
    }

    @Override
    public void onShowAllClicked(CarouselFragment fragment) {
        OoiNavigator.showNavigationListForFragment(this, fragment);
    }

    public void showSubmodule(@NonNull BaseFragment submodule) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        // Replaces whatever module is in the content module container and adds it to the back
        // stack, so back returns to the previous module and updateSpeedDial runs on the change.
        getChildFragmentManager().beginTransaction()
                .replace(com.zendelix.zugspitzregion.R.id.fragment_container_content_module, submodule, "submodule_fragment")
                .addToBackStack("submodule_fragment")
                .commit();
    }

    @UiThread
    @Override
    public void handle(@NonNull Tour tour) {
        // Plans only get the plan title and the weather preview; other tours get the full set of
        // community, weather, avalanche, ads and partner modules.
        final boolean isPlan = tour != null && tour.hasLabel(Label.PLAN);
        setDetailsTabTitle(getString(isPlan ? R.string.tour_plan : R.string.route));
        if (!isPlan) {
            showQuestions(tour);
            showReviews(tour);
            showCommunityImages(tour);
            showWeatherPreview(tour);
            showAvalancheReport(tour, tour.getAvalancheRegions());
            showAdsCampaign(tour, R.string.bestTours);
            showPartnerRecommendation(tour);

            List<String> poiIds = CollectionUtils.asIdList(tour.getPois());

            // The POI carousel goes into the lower widget container once, built from the tour's
            // POI ids.
            if (!poiIds.isEmpty() && getChildFragmentManager().findFragmentByTag("related_pois_snippets_fragment") == null && FragmentUtils.isAlive(this)) {
                final CarouselFragment relatedPoisFragment = CarouselFragment.builder()
                        .title(getString(R.string.nearbyPois))
                        .showHeader(true)
                        .fullWidth(true)
                        .showDivider(true)
                        .listArguments(ListConfig.builder()
                                .setIds(poiIds))
                        .build();

                getChildFragmentManager().beginTransaction()
                        .add(com.zendelix.zugspitzregion.R.id.page_widget_lower_fragment_container, relatedPoisFragment, "related_pois_snippets_fragment")
                        .commitNow();
            }

            List<String> regionIds = CollectionUtils.asIdList(tour.getRegions());

            // The region carousel needs the travel guide flag and at least one region. A 30 dp
            // spacer is placed above it whenever the tour has POIs.
            if (getResources().getBoolean(R.bool.travel_guide__enabled) && !regionIds.isEmpty() && getChildFragmentManager().findFragmentByTag("related_regions_snippets_fragment") == null && FragmentUtils.isAlive(this)) {
                final CarouselFragment relatedRegionsFragment = CarouselFragment.builder()
                        .title(getString(R.string.nearbyRegions))
                        .showHeader(true)
                        .fullWidth(true)
                        .listArguments(ListConfig.builder()
                                .setIds(regionIds))
                        .build();

                FragmentTransaction ft = getChildFragmentManager().beginTransaction();

                if (!poiIds.isEmpty()) {
                    ft.add(com.zendelix.zugspitzregion.R.id.page_widget_lower_fragment_container,
                            TransitionUtils.newSpacer(AppConfig.builder().height(30).build()));
                }
                ft.add(com.zendelix.zugspitzregion.R.id.page_widget_lower_fragment_container, relatedRegionsFragment, "related_regions_snippets_fragment")
                        .commitNow();
            }

        } else {
            showWeatherPreview(tour);
        }

        // Show the elevation profile of the tour
        tourElevationProfileView.setData(tour);
        // The elevation profile gets the tour data and this screen as its action listener.
        tourElevationProfileView.setVisibility(View.VISIBLE);
        tourElevationProfileView.setVerboseActionListener(this);

        // Insertion order is kept, so gallery images come before waypoints on the map layer.
        final Map mediaPoints = new LinkedHashMap<>();

        // Extract gallery images from the tour
        for (Image image : ooiDetailed.getImages()) {
            // Only images marked as gallery images are drawn on the map for tours.
            if (!image.hasRelation(ImageSnippet.Relation.IS_GALLERY)) {
                continue;
            }

            // Create the map snippet with the corresponding GeoJSON feature
            mediaPoints.put(image, GeoJsonConverter.toImageFeature(requireContext(), image, TrackingFormat.GEOJSON_IMAGE_ICONS));
        }

        for (OoiSnippet snippet : WaypointUtils.toSnippets(requireContext(), tour.getWaypoints())) {
            mediaPoints.put(snippet, GeoJsonConverter.toFeature(requireContext(), snippet));
        }

        if (!mediaPoints.isEmpty()) {
            getMapLayer().setMediaPoints(mediaPoints);
        }

        // Outside preview, owned tours get the edit button, and so do tours whose meta grants
        // UPDATE when the DMS flag is on; both open the tour editor for the current object id.
        if (fragmentMode != OoiFragmentMode.PREVIEW) {
            if (RepositoryManager.instance(getContext()).utils().isOwnedContent(tour)) {
                updateEditButtonVisibility();

                editFab.setOnClickListener(v -> onEditTourClicked(tour, v));
            } else if (getResources().getBoolean(R.bool.dms__enabled) && tour.getMeta() != null
                    && tour.getMeta().getPermissions().contains(Permission.UPDATE)) {
                updateEditButtonVisibility();

                editFab.setOnClickListener(v -> onEditTourDmsClicked(tour, v));
            }
        }
    }

    private void onEditTourClicked(Tour ooi, View v) {
        AnalyticsTracker.trackAction("edit", ooi.getType());
        getNavigator().push(TourEditFragment.newInstance(ooiDetailed.getId(), TourEditFragment.Origin.EDIT_TOUR), null);
    }

    private void onEditTourDmsClicked(Tour ooi, View v) {
        AnalyticsTracker.trackAction("edit", ooi.getType());
        getNavigator().push(TourEditFragment.newInstance(ooiDetailed.getId(), TourEditFragment.Origin.EDIT_TOUR), null);
    }

    @UiThread
    @Override
    public void handle(@NonNull Track track) {
        setTitleForSnippet(track);
        showQuestions(track);
        showReviews(track);
        showCommunityImages(track);
        showWeatherPreview(track);
        showChallengeBadges(track);
        showPartnerRecommendation(track);

        // Unlike tours, every image of a track is drawn on the map, followed by its waypoints.
        final Map mediaPoints = new LinkedHashMap<>();

        // Extract images from the track
        for (Image image : ooiDetailed.getImages()) {
            // Create the map snippet with the corresponding GeoJSON feature
            mediaPoints.put(image, GeoJsonConverter.toImageFeature(requireContext(), image, TrackingFormat.GEOJSON_IMAGE_ICONS));
        }

        for (OoiSnippet snippet : WaypointUtils.toSnippets(requireContext(), track.getWaypoints())) {
            mediaPoints.put(snippet, GeoJsonConverter.toFeature(requireContext(), snippet));
        }

        if (!mediaPoints.isEmpty()) {
            getMapLayer().setMediaPoints(mediaPoints);
        }

        // Owned tracks, or tracks with UPDATE permission when the DMS flag is on, get the edit
        // button outside preview.
        if (fragmentMode != OoiFragmentMode.PREVIEW) {
            if (RepositoryManager.instance(getContext()).utils().isOwnedContent(track)) {
                updateEditButtonVisibility();

                editFab.setOnClickListener(v -> onEditTrackClicked(track, v));
            } else if (getResources().getBoolean(R.bool.dms__enabled) && track.getMeta() != null
                    && track.getMeta().getPermissions().contains(Permission.UPDATE)) {
                updateEditButtonVisibility();

                editFab.setOnClickListener(v -> onEditTrackDmsClicked(track, v));
            }
        }
    }

    private void onEditTrackClicked(Track ooi, View v) {
        AnalyticsTracker.trackAction("edit", ooi.getType());
        getNavigator().push(TrackEditFragment.newInstance(ooiDetailed.getId(), TrackEditFragment.Origin.EDIT_TRACK), null);
    }

    private void onEditTrackDmsClicked(Track ooi, View v) {
        AnalyticsTracker.trackAction("edit", ooi.getType());
        getNavigator().push(TrackEditFragment.newInstance(ooiDetailed.getId(), TrackEditFragment.Origin.EDIT_TRACK), null);
    }

    @UiThread
    @Override
    public void handle(@NonNull Poi poi) {
        setTitleForSnippet(poi);
        showQuestions(poi);
        showReviews(poi);
        showCommunityImages(poi);
        showWeatherPreview(poi);
        showAdsCampaign(poi, R.string.mostBeautifulPOIs);
        showPartnerRecommendation(poi);

        final View.OnClickListener onClickListener = v -> onEditPoiClicked(poi, v);

        // For POIs the edit button is shown for owned content or DMS UPDATE permission, without a
        // preview check.
        if (RepositoryManager.instance(getContext()).utils().isOwnedContent(poi)) {
            updateEditButtonVisibility();

            editFab.setOnClickListener(onClickListener);
        } else if (getResources().getBoolean(R.bool.dms__enabled) && poi.getMeta() != null
                && poi.getMeta().getPermissions().contains(Permission.UPDATE)) {
            updateEditButtonVisibility();

            editFab.setOnClickListener(onClickListener);
        }
    }

    private void onEditPoiClicked(Poi ooi, View v) {
        AnalyticsTracker.trackAction("edit", ooi.getType());
        getNavigator().push(PoiEditFragment.newInstance(ooi.getId()), null);
    }

    @UiThread
    @Override
    public void handle(@NonNull Gastronomy gastronomy) {
        setTitleForSnippet(gastronomy);
        showQuestions(gastronomy);
        showReviews(gastronomy);
        showCommunityImages(gastronomy);
        showWeatherPreview(gastronomy);
        showAdsCampaign(gastronomy, R.string.mostBeautifulPOIs);
        showPartnerRecommendation(gastronomy);

        final View.OnClickListener onClickListener = v -> onEditGastronomyClicked(gastronomy, v);

        // For gastronomy both paths require the DMS flag: owned content, or meta granting UPDATE.
        if (getResources().getBoolean(R.bool.dms__enabled) && RepositoryManager.instance(getContext()).utils().isOwnedContent(gastronomy)) {
            updateEditButtonVisibility();

            editFab.setOnClickListener(onClickListener);
        } else if (getResources().getBoolean(R.bool.dms__enabled) && gastronomy.getMeta() != null
                && gastronomy.getMeta().getPermissions().contains(Permission.UPDATE)) {
            updateEditButtonVisibility();

            editFab.setOnClickListener(onClickListener);
        }
    }

    private void onEditGastronomyClicked(Gastronomy ooi, View v) {
        getNavigator().push(GastronomyEditFragment.newInstance(ooi.getId()), null);
    }

    @UiThread
    @Override
    public void handle(@NonNull Webcam webcam) {
        setTitleForSnippet(webcam);
        showQuestions(webcam);
        showReviews(webcam);
        showCommunityImages(webcam);
        showWeatherPreview(webcam);
        showAdsCampaign(webcam, R.string.mostBeautifulPOIs);
        showPartnerRecommendation(webcam);
    }

    @UiThread
    @Override
    public void handle(@NonNull Region region) {
        setTitleForSnippet(region);
        showWeatherPreview(region);
        // Regions add their page widgets and then a highlights carousel built from the highlight
        // ids, once by tag.
        showPageWidgets(region.getContentElements());
        showPartnerRecommendation(region);

        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        List<String> highlightIds = CollectionUtils.asIdList(region.getHighlights());
        if (!highlightIds.isEmpty() && getChildFragmentManager().findFragmentByTag("highlights_snippets_fragment") == null && FragmentUtils.isAlive(this)) {
            final CarouselFragment highlightsFragment = CarouselFragment.builder()
                    .title(getString(R.string.highlights))
                    .showHeader(true)
                    .fullWidth(true)
                    .showDivider(true)
                    .listArguments(ListConfig.builder()
                            .setIds(highlightIds))
                    .build();

            getChildFragmentManager().beginTransaction()
                    .add(com.zendelix.zugspitzregion.R.id.page_widget_lower_fragment_container, highlightsFragment, "highlights_snippets_fragment")
                    .commitNow();
        }
    }

    @UiThread
    @Override
    public void handle(@NonNull AvalancheReport avalancheReport) {
        setTitleForSnippet(avalancheReport);
    }

    @UiThread
    @Override
    public void handle(@NonNull AccessibilityReport accessibilityReport) {
        setTitleForSnippet(accessibilityReport);
    }

    @UiThread
    @Override
    public void handle(@NonNull Guide guide) {
        setTitleForSnippet(guide);
        // Guides add page contents, then a top-10 carousel limited to 10 items, then a carousel
        // for the guide's region.
        showPageContents(guide.getPageContents());

        boolean isTop10fragmentAdded = false;

        if (FragmentUtils.isAlive(this) && !guide.getTop10().isEmpty()
                && getChildFragmentManager().findFragmentByTag("related_conent_top_10") == null) {
            final CarouselFragment relatedTop10Fragment = CarouselFragment.builder()
                    .title(getString(R.string.highlights))
                    .subtitle("")
                    .fullWidth(true)
                    .showHeader(false)
                    .listArguments(ListConfig.builder()
                            .setIds(CollectionUtils.asIdList(guide.getTop10()))
                            .setLimit(10)
                            .setLayout(1))
                    .build();

            // This transaction uses commit(), so the fragment is not yet findable by tag. The
            // local flag below records that it was added in this call.
            getChildFragmentManager().beginTransaction()
                    .add(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container, relatedTop10Fragment, "related_conent_top_10")
                    .commit();

            isTop10fragmentAdded = true;
        }

        if (FragmentUtils.isAlive(this) && guide.getGuideRegion() != null && getChildFragmentManager().findFragmentByTag("related_regions_snippets_fragment") == null) {
            final CarouselFragment relatedRegionsFragment = CarouselFragment.builder()
                    .title(getString(R.string.region_discover))
                    .showHeader(false)
                    .fullWidth(true)
                    .backgroundColor(com.zendelix.zugspitzregion.R.color.oa_gray_e7)
                    .showDivider(true)
                    .listArguments(ListConfig.builder()
                            .backgroundColor(com.zendelix.zugspitzregion.R.color.oa_gray_e7)
                            .setIds(CollectionUtils.wrap(guide.getGuideRegion().getId())))
                    .build();


            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            // A 32 dp spacer separates the region carousel from a top-10 carousel added in the
            // same call.
            if (isTop10fragmentAdded) {
                ft.add(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container,
                        TransitionUtils.newSpacer(AppConfig.builder().height(32).build()));
            }
            ft.add(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container, relatedRegionsFragment, "related_regions_snippets_fragment")
                    .commit();
        }
    }

    @UiThread
    @Override
    public void handle(@NonNull CustomPage customPage) {
        setTitleForSnippet(customPage);
        showPageContents(customPage.getPageContents());
    }

    @UiThread
    @Override
    public void handle(@NonNull LandingPage landingPage) {
        setTitleForSnippet(landingPage);
        showPageContents(landingPage.getPageContents());
    }

    @UiThread
    @Override
    public void handle(@NonNull KnowledgePage knowledgePage) {
        setTitleForSnippet(knowledgePage);
        showPageContents(knowledgePage.getPageContents());
    }

    @Override
    @UiThread
    public void handle(@NonNull Comment comment) {
        // Close this screen and open the object the comment was written for
        closeFragment();

        // Nothing is opened when the comment has no reference, but the screen is closed either
        // way.
        RelatedOoi parentOoi = comment.getReference();
        if (parentOoi != null) {
            final String itemId = parentOoi.getId();
            final String itemTitle = parentOoi.getTitle();
            final OoiType itemType = parentOoi.getType();

            // The comment may contain details on where we want to land
            OoiAction startAction = null;
            final Set<Label> labels = comment.getLabels();
            // Reviews without images open at the reviews, and questions or answers open at the
            // questions. Other comments open the object with no start action. The new screen is
            // opened with revisit set, so its modules refresh.
            if (labels != null && labels.contains(Label.REVIEW) && (comment.getImages() == null || comment.getImages().isEmpty())) {
                startAction = OoiAction.OPEN_REVIEWS;
            } else if (labels != null && (labels.contains(Label.QUESTION) || labels.contains(Label.ANSWER))) {
                startAction = OoiAction.OPEN_QUESTIONS;
            }

            getNavigator().push(OoiDetailFragment.newInstance(itemId, itemTitle, itemType, null, null, startAction, true), null);
        }
    }

    @UiThread
    @Override
    public void handle(@NonNull Condition conditions) {
        setTitleForSnippet(conditions);
        showQuestions(conditions);
        showReviews(conditions);
        showCommunityImages(conditions);
        showWeatherPreview(conditions);
        showPartnerRecommendation(conditions);

        final View.OnClickListener onClickListener = v -> onEditConditionClicked(conditions, v);

        // Conditions get the edit button for owned content or for DMS UPDATE permission.
        if (RepositoryManager.instance(getContext()).utils().isOwnedContent(conditions)) {
            updateEditButtonVisibility();

            editFab.setOnClickListener(onClickListener);
        } else if (getResources().getBoolean(R.bool.dms__enabled) && conditions.getMeta() != null
                && conditions.getMeta().getPermissions().contains(Permission.UPDATE)) {
            updateEditButtonVisibility();

            editFab.setOnClickListener(onClickListener);
        }
    }

    private void onEditConditionClicked(Condition ooi, View v) {
        AnalyticsTracker.trackAction("edit", ooi.getType());
        getNavigator().push(ConditionEditFragment.newInstance(ooi.getId(), null), null);
    }

    @UiThread
    @Override
    public void handle(@NonNull Event event) {
        setTitleForSnippet(event);
        showQuestions(event);
        showReviews(event);
        showCommunityImages(event);
        showWeatherPreview(event);
        showPartnerRecommendation(event);
    }

    @UiThread
    @Override
    public void handle(@NonNull Lodging lodging) {
        setTitleForSnippet(lodging);
        showQuestions(lodging);
        showReviews(lodging);
        showCommunityImages(lodging);
        showWeatherPreview(lodging);
        showPartnerRecommendation(lodging);
    }

    @UiThread
    @Override
    public void handle(@NonNull Offer offer) {
        setTitleForSnippet(offer);
        showQuestions(offer);
        showReviews(offer);
        showCommunityImages(offer);
        showWeatherPreview(offer);
        showAdsCampaign(offer, R.string.bestOffers);
        showPartnerRecommendation(offer);
    }

    @UiThread
    @Override
    public void handle(@NonNull Story story) {
        setTitleForSnippet(story);
        showQuestions(story);
        showCommunityImages(story);
        showAdsCampaign(story, R.string.mostBeautifulStories);
        showPageWidgets(story.getContentElements());
        showPartnerRecommendation(story);
    }

    @UiThread
    @Override
    public void handle(@NonNull SkiResort skiResort) {
        setTitleForSnippet(skiResort);
        showQuestions(skiResort);
        showReviews(skiResort);
        showCommunityImages(skiResort);
        showWeatherPreview(skiResort);
        showPartnerRecommendation(skiResort);
    }

    @UiThread
    @Override
    public void handle(@NonNull Literature literature) {
        setTitleForSnippet(literature);
    }

    @UiThread
    @Override
    public void handle(@NonNull Basket basket) {
        // Baskets get the edit button outside preview, then one items carousel.
        setTitleForSnippet(basket);

        if (fragmentMode != OoiFragmentMode.PREVIEW) {
            if (RepositoryManager.instance(getContext()).utils().isOwnedContent(basket)) {
                updateEditButtonVisibility();

                editFab.setOnClickListener(v -> onEditBasketClicked(basket, v));
            } else if (getResources().getBoolean(R.bool.dms__enabled) && basket.getMeta() != null
                    && basket.getMeta().getPermissions().contains(Permission.UPDATE)) {
                updateEditButtonVisibility();

                editFab.setOnClickListener(v -> onEditBasketDmsClicked(basket, v));
            }
        }

        if (getChildFragmentManager().findFragmentByTag("basket_items_snippets_fragment") == null && FragmentUtils.isAlive(this)) {
            // Owned baskets outside preview load their items by the basket id as header. All
            // others list the basket's content ids, so a shared basket shows exactly its stored
            // items.
            final boolean customList = RepositoryManager.instance(getContext()).utils().isOwnedContent(basket) && fragmentMode != OoiFragmentMode.PREVIEW;

            final ListConfig.OoiListArguments listArguments = ListConfig.builder()
                    .setLimit(25)
                    .setEmptyState(EmptyState.builder()
                            .title(getString(R.string.list_empty_title))
                            .message(getString(R.string.list_empty_text))
                            .build());

            if (!customList) {
                listArguments.setIds(CollectionUtils.asIdList(basket.getContents()));
            } else {
                listArguments.setHeaderId(ooiDetailed.getId());
            }

            final CarouselFragment.CarouselBuilder builder = CarouselFragment.builder().listArguments(listArguments);

            // More than 25 items adds a "show all" text with the count. For example, 40 items
            // gives show_all_x filled with the plural entry text for 40.
            if (basket.getContents().size() > 25) {
                builder.showAllText(MessageBuilder.create(requireContext(), R.string.show_all_x)
                        .withArgument(MessageBuilder.plural(requireContext(), R.plurals.entry_quantity, basket.getContents().size()).build())
                        .build());
            }

            // replace, not add, so this carousel takes the whole container.
            getChildFragmentManager().beginTransaction()
                    .replace(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container, builder.build(), "basket_items_snippets_fragment")
                    .commitNow();
        }
    }

    private void onEditBasketClicked(Basket ooi, View v) {
        AnalyticsTracker.trackAction("edit", ooi.getType());
        getNavigator().push(EditBasketFragment.newInstance(ooiDetailed.getId()), null);
    }

    private void onEditBasketDmsClicked(Basket ooi, View v) {
        AnalyticsTracker.trackAction("edit", ooi.getType());
        getNavigator().push(EditBasketFragment.newInstance(ooiDetailed.getId()), null);
    }

    @UiThread
    @Override
    public void handle(@NonNull Hut hut) {
        setTitleForSnippet(hut);
        showQuestions(hut);
        showReviews(hut);
        showCommunityImages(hut);
        showWeatherPreview(hut);
        showPartnerRecommendation(hut);
    }

    @UiThread
    @Override
    public void handle(@NonNull User user) {
        setTitleForSnippet(user);
    }

    @UiThread
    @Override
    public void handle(@NonNull Organization organization) {
        setTitleForSnippet(organization);

        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        // Organizations with at least one published tour get a news feed and a newest-tours
        // carousel, each added once with its spacers, in one transaction that is committed only if
        // something was added.
        if (organization.getStats() != null && organization.getStats().getPublishedToursCount() > 0) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            if (getChildFragmentManager().findFragmentByTag("feed_fragment") == null) {
                ft.add(com.zendelix.zugspitzregion.R.id.latest_tours_container, NewsFeedFragment.create(new UserFeedDataSource(organization.getId(), OoiType.ORGANIZATION), false, R.string.newestTours), "feed_fragment");
                ft.add(com.zendelix.zugspitzregion.R.id.latest_tours_container, TransitionUtils.newSpacer(AppConfig.builder().height(32).divider(true).dividerStartMargin(16).dividerTopMargin(0).dividerEndMargin(80).build()));
            }


            if (getChildFragmentManager().findFragmentByTag("latest_tours") == null) {
                ft.add(com.zendelix.zugspitzregion.R.id.latest_tours_container,
                        TransitionUtils.newSpacer(AppConfig.builder().height(32).build()));
                ft.add(com.zendelix.zugspitzregion.R.id.latest_tours_container, CarouselFragment.builder().title(getString(R.string.newestTours)).showHeader(true).fullWidth(true).listArguments(ListConfig.builder()
                                .setDataSource(new ContentQueryDataSource(ToursContentQuery.builder().organizationId(organization.getId()).build())))
                        .build(), "latest_tours");
                ft.add(com.zendelix.zugspitzregion.R.id.latest_tours_container, TransitionUtils.newSpacer(AppConfig.builder().height(32).divider(true).dividerStartMargin(16).dividerTopMargin(0).dividerEndMargin(80).build()));
            }

            if (!ft.isEmpty()) {
                ft.commitNow();
            }

            if (getView() != null && getView().findViewById(com.zendelix.zugspitzregion.R.id.latest_tours_container) != null) {
                getView().findViewById(com.zendelix.zugspitzregion.R.id.latest_tours_container).setVisibility(View.VISIBLE);
            }
        }
    }

    @UiThread
    @Override
    public void handle(@NonNull Facility facility) {
        setTitleForSnippet(facility);

        final View.OnClickListener onClickListener = v -> onEditFacilityClicked(facility, v);

        // Facilities need the DMS flag and a non-preview screen; owned ones and those with UPDATE
        // permission get the edit button.
        if (getResources().getBoolean(R.bool.dms__enabled) && fragmentMode != OoiFragmentMode.PREVIEW) {
            if (RepositoryManager.instance(getContext()).utils().isOwnedContent(facility)) {
                updateEditButtonVisibility();

                editFab.setOnClickListener(onClickListener);
            } else if (facility.getMeta() != null && facility.getMeta().getPermissions().contains(Permission.UPDATE)) {
                updateEditButtonVisibility();

                editFab.setOnClickListener(v -> onEditFacilityDmsClicked(facility, v));
            }
        }
    }

    private void onEditFacilityClicked(Facility ooi, View v) {
        AnalyticsTracker.trackAction("edit", ooi.getType());
        getNavigator().push(FacilityEditFragment.newInstance(ooiDetailed.getId()), null);
    }

    private void onEditFacilityDmsClicked(Facility ooi, View v) {
        AnalyticsTracker.trackAction("edit", ooi.getType());
        getNavigator().push(FacilityEditFragment.newInstance(ooiDetailed.getId()), null);
    }

    @UiThread
    @Override
    public void handle(@NonNull Task task) {
        setTitleForSnippet(task);
    }

    @UiThread
    @Override
    public void handle(@NonNull Image image) {
        setTitleForSnippet(image);
        showWeatherPreview(image);

        // An existing related-contents carousel is reused; otherwise it is created to show all
        // contents related to this image.
        Fragment relatedContentsFragment = getChildFragmentManager().findFragmentByTag("related_content_all_contents_fragment");

        if (relatedContentsFragment == null) {
            relatedContentsFragment = CarouselFragment.builder()
                    .title(getString(R.string.relatedContent))
                    .showHeader(true)
                    .fullWidth(true)
                    .showDivider(true)
                    .backgroundColor(com.zendelix.zugspitzregion.R.color.oa_gray_e7)
                    .listArguments(ListConfig.builder()
                            .backgroundColor(com.zendelix.zugspitzregion.R.color.oa_gray_e7)
                            .setDataSource(new RelatedQueryDataSource(RelatedQuery.builder()
                                    .id(image.getId())
                                    .type(RelatedQuery.Type.ALL_CONTENTS)
                                    .build())))
                    .build();

            getChildFragmentManager().beginTransaction()
                    .add(com.zendelix.zugspitzregion.R.id.additional_data_fragment_container, relatedContentsFragment, "related_content_all_contents_fragment")
                    .commitNow();
        }

        final View.OnClickListener onClickListener = v -> onEditImageClicked(image, v);

        // Owned images get the edit button outside preview. DMS UPDATE permission shows it too,
        // without a preview check.
        if (fragmentMode != OoiFragmentMode.PREVIEW && RepositoryManager.instance(getContext()).utils().isOwnedContent(image)) {
            updateEditButtonVisibility();

            editFab.setOnClickListener(onClickListener);
        } else if (getResources().getBoolean(R.bool.dms__enabled) && image.getMeta() != null
                && image.getMeta().getPermissions().contains(Permission.UPDATE)) {
            updateEditButtonVisibility();

            editFab.setOnClickListener(v -> onEditImageDmsClicked(image, v));
        }

        // Images with a download URL get a download button. Its enabled state comes from the last
        // download started here: a finished or failed one enables it, and a pending or running one
        // disables it. With no matching row the button keeps its current state.
        if (image.getDownloadUrl() != null) {
            bottomButtonLayout.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.GONE);
            rightButton.setText(getString(R.string.download));
            rightButton.setVisibility(View.VISIBLE);
            DownloadManager downloadManager = (DownloadManager) requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(flightVideoDownloadId);
            Cursor cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                @SuppressLint("Range") int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                rightButton.setEnabled(downloadStatus == DownloadManager.STATUS_SUCCESSFUL || downloadStatus == DownloadManager.STATUS_FAILED);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
            rightButton.setOnClickListener(v -> onDownloadImageClicked(image, downloadManager, v));
        }
    }

    private void onDownloadImageClicked(Image image, DownloadManager downloadManager, View v) {
        // The button is disabled while the download runs; the completion receiver re-runs
        // onChanged, which enables it again through handle(Image).
        if (ConnectivityUtils.isNetworkAvailable(requireContext())) {
            rightButton.setEnabled(false);
            Uri uri = Uri.parse(image.getDownloadUrl());
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The file name is the package name plus the current time in milliseconds unless the
            // image has a non-empty title, which is then used instead.
            String fileTitle = requireContext().getPackageName() + System.currentTimeMillis();
            if (image.getTitle() != null && !image.getTitle().isEmpty()) {
                fileTitle = image.getTitle();
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE).
                    setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileTitle)
                    .setTitle(image.getTitle()).setDescription(getString(R.string.preparing_download));
            // The returned id is kept so the completion receiver and the status query can
            // recognise this download.
            flightVideoDownloadId = downloadManager.enqueue(request);
            Toast.makeText(requireContext(), getString(R.string.download_in_progress), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(requireContext(), R.string.no_internet_connect, Toast.LENGTH_SHORT).show();
        }
    }

    private void onEditImageClicked(Image ooi, View v) {
        getNavigator().push(EditImageFragment.newInstance(ooi), null);
    }

    private void onEditImageDmsClicked(Image ooi, View v) {
        getNavigator().push(EditImageFragment.newInstance(ooi), null);
    }

    @UiThread
    @Override
    public void handle(@NonNull Document document) {
        setTitleForSnippet(document);
    }

    @UiThread
    @Override
    public void handle(@NonNull Challenge challenge) {
        showChallengeLeaderboard(challenge);
        showChallengePoiGoals(challenge);
        if (challenge.allowUserMediaUpload()) {
            showCommunityImages(challenge);
        }

        // The sign-up button shows only for users who have not joined a challenge that is not
        // finished, with challenges enabled. In every other case the bottom bar is hidden.
        if (challenge.getChallengeParticipant() == null && !challenge.isFinished() && getResources().getBoolean(R.bool.challenges__enabled)) {
            // show sign-up
            rightButton.setText(R.string.challenge_signUp);
            bottomButtonLayout.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this::onChallengeSignUpClicked);
        } else {
            ChallengeUtils challengeUtils = new ChallengeUtils(requireContext());
            if (challengeUtils.isCompleted(challenge) && getResources().getBoolean(R.bool.challenges__enabled)) {
                bottomButtonLayout.setVisibility(View.GONE);
            } else {
                bottomButtonLayout.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
            }
        }

        // tags
        if (challenge.getHashtag() != null) {
            // The hashtag text is shown only when the challenge has one, and a tap opens the
            // hashtag link.
            hashtagTextView.setVisibility(View.VISIBLE);
            hashtagTextView.setText(challenge.getHashtag());
            hashtagTextView.setOnClickListener(v -> onHashtagClicked(challenge, v));
        } else {
            hashtagTextView.setVisibility(View.GONE);
        }

        // participants
        if (challenge.getParticipantsCount() > 0) {
            // The participant count replaces the {participantsCount} placeholder in the resource
            // text, for example "{participantsCount} participants" with 12 becomes "12
            // participants".
            participantsTextView.setVisibility(View.VISIBLE);
            final String participantText = getContext().getString(R.string.challenges_participants)
                    .replace("{participantsCount}", Integer.toString(challenge.getParticipantsCount()));
            participantsTextView.setText(participantText);
        } else {
            participantsTextView.setVisibility(View.GONE);
        }
    }

    private void onHashtagClicked(Challenge ooi, View v) {
        // The tag is lower-cased, its "#" characters removed and a "/" appended. For example,
        // "#SummitRun" becomes "summitrun/".
        String hashtag = ooi.getHashtag().toLowerCase().replace("#", "").concat("/");
        startActivity(UriIntentFactory.createHashtagIntent(hashtag));
    }

    @UiThread
    @Override
    public void handle(@NonNull SocialGroup socialGroup) {
        setTitleForSnippet(socialGroup);

        // Comments appear only when the user may see them; the tag cloud is shown for every social
        // group.
        if (SocialGroupUtils.canSeeComments(socialGroup, getContext())) {
            showComments(socialGroup);
        }
        showTagCloud(socialGroup);

        if (fragmentMode != OoiFragmentMode.PREVIEW) {
            if (SocialGroupUtils.canEdit(socialGroup, getContext())) {
                updateEditButtonVisibility();

                editFab.setOnClickListener(v -> onEditSocialGroupClicked(socialGroup, v));
            }

            // Outside preview the bottom bar is shown, and the buttons follow the first available
            // action: accept or reject an invitation, join, or request to join. A pending request
            // shows a disabled notice, and otherwise both buttons are hidden.
            bottomButtonLayout.setVisibility(View.VISIBLE);

            if (OoiAction.ACCEPT_SOCIAL_GROUP_INVITATION.isAvailableFor(getContext(), socialGroup)) {
                rightButton.setText(R.string.socialGroup_accept);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this::acceptSocialGroupInvitation);

                leftButton.setText(R.string.socialGroup_rejectInvitation);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(this::rejectSocialGroupInvitation);
            } else if (OoiAction.JOIN_SOCIAL_GROUP.isAvailableFor(getContext(), socialGroup)) {
                rightButton.setText(R.string.socialGroups_join);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this::joinSocialGroup);

                leftButton.setVisibility(View.GONE);
            } else if (OoiAction.REQUEST_SOCIAL_GROUP_JOIN.isAvailableFor(getContext(), socialGroup)) {
                rightButton.setText(R.string.socialGroup_request);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this::requestSocialGroupJoin);

                leftButton.setVisibility(View.GONE);
            } else {
                if (SocialGroupUtils.hasRequestedMembership(socialGroup, getContext()) && !SocialGroupUtils.isMember(socialGroup, getContext())) {
                    leftButton.setText(R.string.socialGroup_participationState_pendingRequest_short);
                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setEnabled(false);
                    rightButton.setVisibility(View.GONE);
                } else {
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                }
            }
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    private void onEditSocialGroupClicked(SocialGroup ooi, View v) {
        AnalyticsTracker.trackAction("edit", ooi.getType());
        getNavigator().push(SocialGroupEditFragment.newInstance(ooiDetailed.getId()), null);
    }

    @UiThread
    @Override
    public void handle(TeamActivity teamActivity) {
        setTitleForSnippet(teamActivity);
        // Participants, questions and community images are added first; the buttons below follow
        // the same order as social groups: invitation, join, request, pending notice.
        showTeamParticipants(teamActivity);
        showQuestions(teamActivity);
        showCommunityImages(teamActivity);

        if (fragmentMode != OoiFragmentMode.PREVIEW) {
            bottomButtonLayout.setVisibility(View.VISIBLE);

            if (OoiAction.ACCEPT_TEAM_ACTIVITY_INVITATION.isAvailableFor(getContext(), teamActivity)) {
                rightButton.setText(R.string.teamActivity_setParticipationState_accept);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this::acceptTeamActivityInvitation);

                leftButton.setText(R.string.teamActivity_setParticipationState_reject);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(this::rejectTeamActivityInvitation);
            } else if (OoiAction.JOIN_TEAM_ACTIVITY.isAvailableFor(getContext(), teamActivity)) {
                rightButton.setText(R.string.teamActivity_button_participate);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this::joinTeamActivity);

                leftButton.setVisibility(View.GONE);
            } else if (OoiAction.REQUEST_TEAM_ACTIVITY_JOIN.isAvailableFor(getContext(), teamActivity)) {
                rightButton.setText(R.string.teamActivity_button_participate);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this::requestTeamActivityJoin);

                leftButton.setVisibility(View.GONE);
            } else {
                if (TeamActivityUtils.hasRequestedParticipation(teamActivity, getContext()) && !TeamActivityUtils.isParticipant(teamActivity, getContext())) {
                    leftButton.setText(R.string.socialGroup_participationState_pendingRequest_short);
                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setEnabled(false);
                    rightButton.setVisibility(View.GONE);
                } else {
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                }
            }
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    @UiThread
    @Override
    public void handle(@NonNull CrossCountrySkiRun crossCountrySkiRun) {
        // The winter track types below all get the same module set: questions, reviews, community
        // images and weather.
        setTitleForSnippet(crossCountrySkiRun);
        showQuestions(crossCountrySkiRun);
        showReviews(crossCountrySkiRun);
        showCommunityImages(crossCountrySkiRun);
        showWeatherPreview(crossCountrySkiRun);
    }

    @UiThread
    @Override
    public void handle(@NonNull MountainLift mountainLift) {
        setTitleForSnippet(mountainLift);
        showQuestions(mountainLift);
        showReviews(mountainLift);
        showCommunityImages(mountainLift);
        showWeatherPreview(mountainLift);
    }

    @UiThread
    @Override
    public void handle(@NonNull SkiRun skiRun) {
        setTitleForSnippet(skiRun);
        showQuestions(skiRun);
        showReviews(skiRun);
        showCommunityImages(skiRun);
        showWeatherPreview(skiRun);
    }

    @UiThread
    @Override
    public void handle(@NonNull SledgingTrack sledgingTrack) {
        setTitleForSnippet(sledgingTrack);
        showQuestions(sledgingTrack);
        showReviews(sledgingTrack);
        showCommunityImages(sledgingTrack);
        showWeatherPreview(sledgingTrack);
    }

    @UiThread
    @Override
    public void handle(@NonNull SnowShoeingTrack snowShoeingTrack) {
        setTitleForSnippet(snowShoeingTrack);
        showQuestions(snowShoeingTrack);
        showReviews(snowShoeingTrack);
        showCommunityImages(snowShoeingTrack);
        showWeatherPreview(snowShoeingTrack);
    }

    @UiThread
    @Override
    public void handle(@NonNull WinterHikingTrack winterHikingTrack) {
        setTitleForSnippet(winterHikingTrack);
        showQuestions(winterHikingTrack);
        showReviews(winterHikingTrack);
        showCommunityImages(winterHikingTrack);
        showWeatherPreview(winterHikingTrack);
    }

    /**
     * While a change to My Map is pending, the footer's actions are disabled so that a second tap
     * starts no second change; binding the footer again (showMyMapSnackbar) enables them.
     */
    public void setMyMapProcessing(boolean processing) {
        if (actionFooterView == null) {
            return;
        }
        // Each direct child of the footer is enabled or disabled together.
        for (int i = 0; i < actionFooterView.getChildCount(); i++) {
            actionFooterView.getChildAt(i).setEnabled(!processing);
        }
    }

    /**
     * Shows the starred state of the list after it changed: the footer and the menu are bound
     * again.
     */
    public void updateStarredState(OoiDetailed ooi) {
        if (!FragmentUtils.isAlive(this) || actionFooterView == null) {
            return;
        }
        // Binds with the object that was passed in, not the stored field, so the footer and menu
        // show the state the caller just received.
        actionFooterView.bind(oax(), OAGlide.with(this), formatter, ooi);
        updateMenu(ooi);
    }
}
