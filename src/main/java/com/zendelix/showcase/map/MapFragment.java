/*
 * Hosts the map screen by embedding a MapBoxFragment child, laying the map's floating buttons over
 * it and relaying most map, marker, segment and snippet callbacks to the injected
 * MapFragmentListener with itself as the source. It also keeps the fullscreen, lock, button
 * visibility and padding state, saves it across recreation and restores it before the views are
 * built. The overflow speed dial is rebuilt from a menu resource whenever the user, the offline
 * downloads or any preference changes. A host lays the screen out through applyMapState, which
 * needs the views and the child map from onCreateView. Map operations that need a ready map go
 * through withMapInteraction.
 */
package com.zendelix.showcase.map;

import navigation.NavigationListFragment;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.zendelix.navigation.R;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.objects.geojson.edit.Segment;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.verbose.User;
import com.zendelix.showcase.IntentFactory;
import com.zendelix.showcase.AnalyticsTracker;
import com.zendelix.showcase.framework.BaseFragment;
import com.zendelix.showcase.framework.views.SpeedDialFabButton;
import com.zendelix.showcase.offline.DownloadProgressFragment;
import com.zendelix.showcase.offline.SaveOfflineService;
import com.zendelix.showcase.settings.OnboardingPreferences;
import com.zendelix.showcase.settings.PreferenceStore;
import com.zendelix.skyline.VECompatibilityCheck;

import audioguide.AudioGuideManager;
import audioguide.AudioGuideSettings;

import com.zendelix.showcase.framework.ContentFragment;
import errors.FragmentErrorUtils;

import binding.ViewBinding;

import buddybeacon.BuddyBeaconNavigator;
import buddybeacon.SendingIntervalStore;

import util.DeviceUtils;
import common.LocationButtons;
import app.tasks.TasksFragment;

import data.MapDownloads;
import app.category.OfflineMapsLiveData;
import data.Provider;

import dialogs.AlertDialogFragment;
import dialogs.VisibilityListener;

import ec.DimensionUtils;

import utils.FragmentUtils;
import com.zendelix.sdk.objects.ApiLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import knowledge.KnowledgePageFragment;
import knowledge.KnowledgePageSliderDialogFragment;

import kotlin.Unit;

import location.LocationUtils;

import mapdata.CompassHeading;
import overlayfilter.MapFilter;
import overlayfilter.OverlayFilterManager;

import maps.SelectedMap;

import menu.MapStateOptions;
import app.menu.OoiNavigator;
import app.menu.PopupMenuHolder;

import offlinemode.OfflineManager;

import permissions.PermissionChecks;

import purchase.PurchaseManager;

import app.util.LocationChecks;

import ui.AudioGuideFragment;
import app.ui.OfflineModeFragment;

import app.viewmodel.UserViewModel;

import viewutils.ViewMarginUtils;

/**
 * Besides the child map's listeners, it takes back stack changes, alert dialog results, preference
 * changes and knowledge page results; dialog results are routed by fragment tag, while a
 * preference change refreshes the speed dial and lock button regardless of the key.
 */
public class MapFragment extends ContentFragment
        implements MapBoxFragment.MapListener,
        MapBoxFragment.FeatureListener,
        FragmentManager.OnBackStackChangedListener,
        AlertDialogFragment.DialogClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        KnowledgePageSliderDialogFragment.Listener {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; each key must stay
     * paired between both methods, or a restored fragment gets the Bundle default of false or 0
     * for that field.
     */
    private static final String STATE_FULLSCREEN = "state_fullscreen";
    private static final String STATE_BUTTONS_VISIBLE = "state_buttons_visible";
    private static final String STATE_BOTTOM_BUTTONS_VISIBLE = "state_bottom_buttons_visible";
    private static final String STATE_MAP_LOCKED = "state_map_locked";
    private static final String STATE_MAP_LOCK_BUTTON_ENABLED = "state_map_lock_button_enabled";
    private static final String STATE_MAP_SCALE_VIEW_ENABLED = "state_map_scale_view_enabled";

    /**
     * Keys for the regular, non-fullscreen padding, which toggleFullscreen reapplies when
     * fullscreen ends.
     */
    private static final String STATE_PADDING_START = "state_padding_start";
    private static final String STATE_PADDING_TOP = "state_padding_top";
    private static final String STATE_PADDING_END = "state_padding_end";
    private static final String STATE_PADDING_BOTTOM = "state_padding_bottom";
    private static final String STATE_ADDITIONAL_MAP_SCALE_PADDING = "state_additional_map_scale_padding";

    /**
     * Written only when fullscreenPadding is non-null; on restore getIntArray then returns null,
     * the same as a fresh start.
     */
    private static final String STATE_FULLSCREEN_PADDING = "state_fullscreen_padding";

    /**
     * Tags for knowledge page dialogs; onOpenFeature and onCloseDialog compare the dialog's tag
     * against these to decide which feature to open or which onboarding flag to record.
     */
    private static final String DIALOG_KP_SKYLINE_ONBOARDING = "dialog_skyline_onboarding";
    private static final String DIALOG_KP_BUDDYBEACON_SENDING = "dialog_bubbybeacon_sending_knowledgepages";
    private static final String DIALOG_KP_BUDDYBEACON_WATCHING = "dialog_bubbybeacon_watching_knowledgepages";
    private static final String DIALOG_KP_AUDIO_ONBOARDING = "dialog_audioguide_onboarding";

    /**
     * Tags for alert dialogs; onDialogResult acts only on the two offline mode tags, and results
     * of the two skyline dialogs pass through it with no action.
     */
    private static final String DIALOG_SKYLINE_NOT_COMPATIBLE = "dialog_skyline_not_compatible";
    private static final String DIALOG_SKYLINE_OUT_OF_BOUNDS = "dialog_skyline_outside_bounds";
    private static final String DIALOG_OFFLINE_MODE_ACTIVATE = "dialog_offline_mode_activate";
    private static final String DIALOG_OFFLINE_MODE_DEACTIVATE = "dialog_offline_mode_deactivate";

    /**
     * Receives the relayed map callbacks and MapEvents; every use in this class checks it for null
     * first.
     */
    @BaseFragment.Injected
    public MapFragmentListener listener;

    /**
     * Asked to lock or unlock by map clicks and by the lock button; interceptMapClick intercepts
     * clicks only when this is set.
     */
    @BaseFragment.Injected
    public FullscreenListener fullscreenListener;

    /**
     * Event that this map fragment dispatches.
     */
    public enum MapEvent {
        DOWNLOAD_SHOW,
        DOWNLOAD_HIDE,
        FULLSCREEN_ENABLED,
        FULLSCREEN_DISABLED,
        CAMERA_IDLE,
        CAMERA_CHANGED,
        MAP_SCROLL_BEGIN,
        MAP_SCROLL,
        MAP_SCROLL_END,
        MAP_SCALE_BEGIN,
        MAP_SCALE,
        MAP_SCALE_END,
        MAP_SCALE_VIEW_VISIBLE,
        MAP_SCALE_VIEW_INVISIBLE,
        OFFLINE_SAVING_AVAILABLE,
        OFFLINE_SAVING_UNAVAILABLE,
        FLIGHT_3D_BUTTON_CLICKED,
        LOCATE_ME_BUTTON_CLICKED
    }

    /**
     * Listener for the outer container of this fragment, informed when the map should enter or leave fullscreen mode.
     */
    public interface FullscreenListener {

        /**
         * Called while the map is in fullscreen mode, on a map click or when the map lock button is released.
         */
        void onMapLock();

        /**
         * Called while the map is not in fullscreen mode, on a map click or when the map lock button is activated.
         */
        void onMapUnlock();

    }

    /**
     * Receives the map's callbacks with this fragment as the source. Its boolean and View results
     * flow back: onMapClicked's result is returned to the child map, shouldInterceptSnippet is
     * treated as true when no listener is set, and getInfoWindow and getSnippetView fall back to
     * null.
     */
    public interface MapFragmentListener {

        void onMapTypeChanged(MapFragment fragment, LocateButtonState buttonState);

        void onMarkerClick(MapFragment fragment, String tag, Marker marker);

        void onMarkerSelected(MapFragment fragment, String tag, Marker marker);

        void onMarkerInfoClick(MapFragment fragment, String tag, Marker marker);

        void onSegmentClick(MapFragment fragment, Segment segment, LatLng latLng);

        void onSegmentLongClick(MapFragment fragment, Segment segment, LatLng latLng);

        void onSnippetClick(MapFragment fragment, OoiSnippet snippet);

        void onSnippetCallout(MapFragment fragment, OoiSnippet snippet);

        void onSnippetSelected(MapFragment fragment, OoiSnippet snippet, LatLng from, LatLng to);

        void onSnippetDeselected(MapFragment fragment, OoiSnippet snippet);

        void onSnippetDragEnd(MapFragment fragment, OoiSnippet snippet, LatLng position, LatLng origin);

        void onSnippetInfoClick(MapFragment fragment, OoiSnippet snippet);

        void onLocationChanged(MapFragment fragment, Location location);

        boolean onMapClicked(MapFragment fragment, LatLng at);

        void onMapLongClick(MapFragment fragment, LatLng at, List<? extends OoiSnippet> snippets);

        void onMapClickWithSnippets(MapFragment fragment, LatLng at, List<? extends OoiSnippet> snippets);

        void onMapEvent(MapFragment fragment, MapEvent event);

        boolean shouldInterceptSnippet(MapFragment fragment, OoiSnippet snippet, LatLng at);

        View getInfoWindow(MapFragment fragment, String tag, Marker marker);

        View getSnippetView(MapFragment fragment, OoiSnippet snippet);

        void onMapStyleChanged(MapFragment fragment, SelectedMap selectedMap);

    }

    // Current user
    public User user;

    // Padding/margins to be applied to the map
    public int paddingStart;
    public int paddingTop;
    public int paddingEnd;
    public int paddingBottom;
    /**
     * Extra top padding for the map scale; it is added to the map's top padding only, never to the
     * button layout.
     */
    public int additionalMapScalePadding;
    /**
     * Handed to applyButtonsVisibility when fullscreen starts and whenever applyMapState supplies
     * a new value.
     */
    public boolean mapScaleViewEnabled;

    /**
     * Optional start, top, end and bottom overrides used only while fullscreen; an entry of -1
     * falls back to the padding passed in. Null means no override, and updatePadding then leaves
     * the map padding untouched while fullscreen.
     */
    public int[] fullscreenPadding;

    /**
     * Flipped only by toggleFullscreen after creation; restored from the saved state in onCreate.
     */
    public boolean fullscreen;
    /**
     * Mirrors the alpha that setButtonsVisible gave the whole button layout.
     */
    public boolean buttonsVisible;
    /**
     * Flipped by the lock button and reset when fullscreen ends; while true, onMapTouch consumes
     * touches on the button layout.
     */
    public boolean mapLocked;
    /**
     * Together with the general map lock preference, decides whether the lock button exists at all
     * in updateMapLockButton.
     */
    public boolean mapLockButtonEnabled;
    /**
     * Covers the location, layer selection, overflow and layer filter buttons;
     * setBottomButtonsVisible refuses to change it while fullscreen.
     */
    public boolean bottomButtonsVisible;

    // Fragments and listeners
    public VisibilityListener mapScaleListener; // Listens to the visibility of the location permission screen
    /**
     * Like mapScaleListener, registered with LocalBroadcastManager in onStart and removed in
     * onStop, so it reacts only while the fragment is started.
     */
    public VisibilityListener downloadListener; // Listens to the visibility of the download overlay
    /**
     * Single dispatch point for overflow actions: the single-item button and the speed dial mini
     * fabs call it directly, and it is also registered for TasksMenuListener broadcasts in
     * onStart.
     */
    public TasksFragment.TasksMenuListener menuItemListener;

    // UI components
    public FabCompass compass;
    public ImageButton mapLockButton;
    public ImageButton locationButton;
    public ImageButton layerSelectionButton;

    /**
     * Menu resource behind the overflow speed dial; null hides the overflow button. Changed only
     * through applyMapState.
     */
    public Integer menuResId;

    /**
     * Its mini fabs are the open layer filter; its view tag holds the FilterOptions last set by
     * updateLayerFilter.
     */
    public SpeedDialFabButton layerFilterButton;
    public SpeedDialFabButton additionalOptionsButton;
    public ViewGroup buttonLayout;

    /**
     * Looked up or added in onCreateView, so it is null before that; calls routed through
     * withMapInteraction are dropped while it is null.
     */
    public MapBoxFragment mapBoxFragment;
    /**
     * Created in onCreate and read by filterVisibleMenuItems; the offline mode callbacks create
     * their own OfflineManager instances instead.
     */
    public OfflineManager offlineManager;
    public OnboardingPreferences onboardingPrefs;
    public AudioGuideManager audioGuideManager;

    /**
     * Overlay filter data obtained in onCreate and observed in onActivityCreated; it also holds
     * the selected filter option.
     */
    public Provider.OverlayFilterLiveData viewModel;

    //region Lifecycle
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each new user value rebuilds the speed dial through setUser, since several item
        // visibilities depend on the user's rights.
        UserViewModel.get(this).observe(lifecycleOwner(), MapFragment.this::setUser);
        OfflineMapsLiveData mapsLiveData = OfflineMapsLiveData.get(requireContext());
        // The offline maps live data can be null, and then download changes never refresh the
        // speed dial through onDownloadsChanged.
        if (mapsLiveData != null) {
            mapsLiveData.observe(lifecycleOwner(), MapFragment.this::onDownloadsChanged);
        }
        // viewModel was assigned in onCreate, which runs before this method, so it is non-null
        // here.
        viewModel.observe(lifecycleOwner(), MapFragment.this::updateLayerFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check for saved state from configuration changes
        if (savedInstanceState != null) {
            // Restores the flags and padding saved by onSaveInstanceState; onCreateView reads
            // these fields when building the views.
            fullscreen = savedInstanceState.getBoolean(STATE_FULLSCREEN);
            buttonsVisible = savedInstanceState.getBoolean(STATE_BUTTONS_VISIBLE);
            bottomButtonsVisible = savedInstanceState.getBoolean(STATE_BOTTOM_BUTTONS_VISIBLE);
            mapLocked = savedInstanceState.getBoolean(STATE_MAP_LOCKED);
            mapLockButtonEnabled = savedInstanceState.getBoolean(STATE_MAP_LOCK_BUTTON_ENABLED);
            mapScaleViewEnabled = savedInstanceState.getBoolean(STATE_MAP_SCALE_VIEW_ENABLED);
            paddingStart = savedInstanceState.getInt(STATE_PADDING_START);
            paddingTop = savedInstanceState.getInt(STATE_PADDING_TOP);
            paddingEnd = savedInstanceState.getInt(STATE_PADDING_END);
            paddingBottom = savedInstanceState.getInt(STATE_PADDING_BOTTOM);
            additionalMapScalePadding = savedInstanceState.getInt(STATE_ADDITIONAL_MAP_SCALE_PADDING);

            fullscreenPadding = savedInstanceState.getIntArray(STATE_FULLSCREEN_PADDING);
        } else {
            // Fresh start: not fullscreen, all buttons shown, map unlocked, lock button disabled,
            // scale view enabled and no padding or overrides.
            fullscreen = false;
            buttonsVisible = true;
            bottomButtonsVisible = true;
            mapLocked = false;
            mapLockButtonEnabled = false;
            mapScaleViewEnabled = true;

            paddingStart = 0;
            paddingTop = 0;
            paddingEnd = 0;
            paddingBottom = 0;
            additionalMapScalePadding = 0;

            fullscreenPadding = null;
        }

        // requireContext works here because onCreate runs only once the fragment is attached.
        offlineManager = new OfflineManager(requireContext());
        onboardingPrefs = new OnboardingPreferences(requireContext());
        audioGuideManager = new AudioGuideManager(requireContext());

        // Maps each overflow menu id to its action; ids not listed here are ignored.
        menuItemListener = new TasksFragment.TasksMenuListener() {
            @Override
            public void onMenuItemSelected(int itemId) {
                if (itemId == com.zendelix.zugspitzregion.R.id.map_offline_mode) {
                    requireFragmentHost()
                            .showFragment(OfflineModeFragment.newInstance(), null);
                } else if (itemId == com.zendelix.zugspitzregion.R.id.map_3d_flight) {
                    // The 3D flight action is not handled inside this fragment but reported to the
                    // listener as FLIGHT_3D_BUTTON_CLICKED.
                    if (listener != null) {
                        listener.onMapEvent(MapFragment.this, MapEvent.FLIGHT_3D_BUTTON_CLICKED);
                    }
                } else if (itemId == com.zendelix.zugspitzregion.R.id.map_my_map) {
                    requireFragmentHost()
                            .showFragment(MyMapFragment.newInstance(requireContext()), null);
                } else if (itemId == com.zendelix.zugspitzregion.R.id.map_skyline) {
                    onSkylineRequested();
                } else if (itemId == com.zendelix.zugspitzregion.R.id.map_buddybeacon) {
                    BuddyBeaconNavigator.showOverview(MapFragment.this, null);
                } else if (itemId == com.zendelix.zugspitzregion.R.id.map_audioguide) {
                    // With the audio guide already enabled its screen opens directly; otherwise
                    // the onboarding page is shown under DIALOG_KP_AUDIO_ONBOARDING, and
                    // onOpenFeature opens the guide after recording that onboarding was shown.
                    if (audioGuideManager.isEnabled()) {
                        requireFragmentHost().showFragment(AudioGuideFragment.newInstance(), null);
                    } else {
                        OoiNavigator.showKnowledgePageWithTag(
                                MapFragment.this,
                                new KnowledgePageFragment.Config(OoiNavigator.HelpPage.AUDIOGUIDE, KnowledgePageFragment.Action.OPEN_FEATURE),
                                DIALOG_KP_AUDIO_ONBOARDING);
                    }
                }
            }
        };

        // Showing the location permission screen forces fullscreen and hiding it leaves
        // fullscreen; the isFullscreen checks stop toggleFullscreen from flipping the state when
        // it already matches.
        mapScaleListener = new VisibilityListener() {
            @Override
            public void onShown() {
                if (!isFullscreen()) {
                    toggleFullscreen();
                }
            }

            @Override
            public void onHidden() {
                if (isFullscreen()) {
                    toggleFullscreen();
                }
            }
        };

        // Same pattern for the download progress overlay, which additionally locks the map while
        // shown; on hiding, the map is unlocked before fullscreen ends.
        downloadListener = new VisibilityListener() {
            @Override
            public void onHidden() {
                setMapLocked(false);
                if (isFullscreen()) {
                    toggleFullscreen();
                }
            }

            @Override
            public void onShown() {
                setMapLocked(true);
                if (!isFullscreen()) {
                    toggleFullscreen();
                }
            }
        };

        // Obtained from the application-wide Provider, so the filter state is shared with other
        // users of that provider instance.
        viewModel = Provider.Companion.get(requireActivity().getApplication()).getOverlayFilterLiveData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewBinding binding = ViewBinding.inflate(com.zendelix.zugspitzregion.R.layout.fragment_map, inflater, container);

        // The fab size converted to pixels; a saved fullscreen state shifts the button layout out
        // by this amount at top and bottom.
        int mapFabSizePx = DimensionUtils.dpToPx(requireContext(), 56);

        buttonLayout = (ViewGroup) binding.findViewById(R.id.button_layout);

        compass = (FabCompass) binding.findViewById(com.zendelix.zugspitzregion.R.id.button_compass);
        compass.setOnClickListener(this::onCompassClicked);
        // Fab size 1 halves the compass's top margin with rounding: a margin of 25 px becomes 13.
        if (compass.getFabSize() == 1) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) compass.getLayoutParams();
            layoutParams.topMargin = Math.round(layoutParams.topMargin / 2f);
            compass.setLayoutParams(layoutParams);
        }
        // Returning true from onMapTouch consumes touches on the button layout while the map is
        // locked.
        buttonLayout.setOnTouchListener(this::onMapTouch);

        mapLockButton = (ImageButton) binding.findViewById(com.zendelix.zugspitzregion.R.id.button_map_lock);
        // Runs before the click listener is attached; it reads mapLockButtonEnabled as restored or
        // defaulted in onCreate plus the general map lock preference.
        updateMapLockButton(false);
        mapLockButton.setOnClickListener(this::onMapLockClicked);

        additionalOptionsButton = (SpeedDialFabButton) binding.findViewById(com.zendelix.zugspitzregion.R.id.button_additional_map_options);
        additionalOptionsButton.setFabBackgroundColorRes(R.color.customer_colors__group_a);
        additionalOptionsButton.setFabImageResource(com.zendelix.zugspitzregion.R.drawable.ic_overflow_group_a_24dp);
        // Stays hidden until updateSpeedDial finds at least one visible menu item.
        additionalOptionsButton.setVisibility(View.GONE);

        layerFilterButton = (SpeedDialFabButton) binding.findViewById(com.zendelix.zugspitzregion.R.id.button_map_layer_filter_options);
        layerFilterButton.setFabBackgroundColorRes(R.color.oa_white);
        layerFilterButton.setFabImageResource(com.zendelix.zugspitzregion.R.drawable.ic_snowflake);
        layerFilterButton.setFabForceDarkAllowed(true);
        layerFilterButton.setHorizontalLayout();
        layerFilterButton.setOnClickListener(this::onLayerFilterClicked);

        layerSelectionButton = (ImageButton) binding.findViewById(com.zendelix.zugspitzregion.R.id.button_map_layer_selection);
        layerSelectionButton.setOnClickListener(this::onLayerSelectionClicked);

        locationButton = (ImageButton) binding.findViewById(com.zendelix.zugspitzregion.R.id.button_location);
        LocationButtons.bind(locationButton, MapFragment.this::onLocateMeClicked);

        // After recreation the child fragment manager already holds the map fragment under this
        // tag, so it is reused instead of adding a second one; when canAttach is false
        // mapBoxFragment stays null.
        mapBoxFragment = (MapBoxFragment) getChildFragmentManager().findFragmentByTag("map_box_fragment");
        if (mapBoxFragment == null && FragmentUtils.canAttach(this)) {
            mapBoxFragment = MapBoxFragment.newInstance();
            getChildFragmentManager()
                    .beginTransaction()
                    .add(com.zendelix.zugspitzregion.R.id.fragment_container, mapBoxFragment, "map_box_fragment")
                    .commit();
        }

        // Restores the layout for a saved fullscreen state with negative fab-size top and bottom
        // padding, e.g. -112 px at 2 px per dp; toggleFullscreen itself uses a 90 dp offset on the
        // map instead.
        if (fullscreen) {
            buttonLayout.setPadding(paddingStart, -mapFabSizePx, paddingEnd, -mapFabSizePx);
        } else {
            buttonLayout.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        }
        // Applies the restored visibility without animation; it also sets the bottom buttons'
        // clickability from bottomButtonsVisible, so the block below only needs to zero their
        // alpha.
        setButtonsVisible(buttonsVisible, false);
        if (!bottomButtonsVisible) {
            locationButton.setAlpha(0f);
            layerSelectionButton.setAlpha(0f);
            additionalOptionsButton.setAlpha(0f);
            layerFilterButton.setAlpha(0f);
        }

        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes every state field that onCreate reads back.
        outState.putBoolean(STATE_FULLSCREEN, fullscreen);
        outState.putBoolean(STATE_BUTTONS_VISIBLE, buttonsVisible);
        outState.putBoolean(STATE_BOTTOM_BUTTONS_VISIBLE, bottomButtonsVisible);
        outState.putBoolean(STATE_MAP_LOCKED, mapLocked);
        outState.putBoolean(STATE_MAP_LOCK_BUTTON_ENABLED, mapLockButtonEnabled);
        outState.putBoolean(STATE_MAP_SCALE_VIEW_ENABLED, mapScaleViewEnabled);
        outState.putInt(STATE_PADDING_START, paddingStart);
        outState.putInt(STATE_PADDING_TOP, paddingTop);
        outState.putInt(STATE_PADDING_END, paddingEnd);
        outState.putInt(STATE_PADDING_BOTTOM, paddingBottom);
        outState.putInt(STATE_ADDITIONAL_MAP_SCALE_PADDING, additionalMapScalePadding);

        // Skipping a null array keeps the restored value null, matching the fresh-start default.
        if (fullscreenPadding != null) {
            outState.putIntArray(STATE_FULLSCREEN_PADDING, fullscreenPadding);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each registration here has a matching removal in onStop, so receivers and listeners are
        // active only between start and stop.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(menuItemListener,
                TasksFragment.TasksMenuListener.getKey());
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mapScaleListener,
                VisibilityListener.keyFor(LocationPermissionFragment.class));
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(downloadListener,
                VisibilityListener.keyFor(DownloadProgressFragment.class));
        OfflineManager.addListener(requireContext(), this);
        AudioGuideManager.addListener(requireContext(), this);
        Provider.addListener(requireContext(), this);
        SendingIntervalStore.addListener(requireContext(), this);
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        // Removes the same set registered in onStart before handing on to super.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(menuItemListener);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mapScaleListener);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(downloadListener);
        OfflineManager.removeListener(requireContext(), this);
        AudioGuideManager.removeListener(requireContext(), this);
        Provider.removeListener(requireContext(), this);
        SendingIntervalStore.removeListener(requireContext(), this);
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Skyline starts after either a camera result with camera permission held or a location
        // result with location permission held. Because || short-circuits, the location result
        // helper is not called once the camera branch is true.
        if ((PermissionChecks.onCameraResult(requireContext(), requestCode, permissions, grantResults, R.string.skyline_no_camera_permission_description)
                && PermissionChecks.hasCameraPermission(this))
                || (PermissionChecks.onLocationResult(requireContext(), requestCode, permissions, grantResults)
                && PermissionChecks.hasLocationPermission(this))) {
            startSkyline();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any preference key triggers both refreshes; the lock button's visibility depends on the
        // general map lock preference.
        updateSpeedDial(); // Refresh menu entries
        updateMapLockButton(false);
    }

    @Override
    public void onBackStackChanged() {
        MapEvent event;
        // Any entry on the child back stack counts as the download overlay being shown: one or
        // more entries enter fullscreen and send DOWNLOAD_SHOW, an empty stack leaves fullscreen
        // and sends DOWNLOAD_HIDE. The listener is told after the fullscreen change.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            event = MapEvent.DOWNLOAD_HIDE;
        } else {
            event = MapEvent.DOWNLOAD_SHOW;
        }
        switch (event) {
            case DOWNLOAD_SHOW:
                if (!isFullscreen()) {
                    toggleFullscreen();
                }
                break;
            case DOWNLOAD_HIDE:
                if (isFullscreen()) {
                    toggleFullscreen();
                }
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onMapEvent(this, event);
        }
    }
    // endregion
    // ---------------------------------------------------------------------------------------------

    //region Map listener
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onLocationChanged(MapBoxFragment fragment, Location location) {
        if (listener != null) {
            listener.onLocationChanged(this, location);
        }
    }

    @Override
    public void onMapTypeChanged(MapBoxFragment fragment, LocateButtonState buttonState) {
        // Restyles the locate button's icon and tint from the new state before forwarding it.
        updateLocateButton(buttonState);
        if (listener != null) {
            listener.onMapTypeChanged(this, buttonState);
        }
    }

    @Override
    public void onOfflineModeChanged(MapBoxFragment fragment, boolean offlineMode) {
        // Hints are shown only once the map is ready; an earlier call is dropped, not deferred.
        if (mapBoxFragment == null || !mapBoxFragment.isMapReady()) {
            return;
        }

        // Offline mode is read from a fresh OfflineManager and the hint flags from PreferenceStore
        // on each call.
        OfflineManager offlineManager = new OfflineManager(requireContext());
        PreferenceStore prefs = new PreferenceStore(requireContext());
        // Offline mode on in settings while the map reports no offline map: the deactivation
        // dialog is shown until its flag is marked, after that a long toast 125 dp below the top.
        // Nothing is shown while SaveOfflineService is running.
        if (!SaveOfflineService.isRunning() && offlineManager.isOfflineModeEnabled() && !offlineMode) {
            if (prefs.shouldShow("offline_mode_deactivation_hint_dialog")) {
                AlertDialogFragment dialog = AlertDialogFragment.builder()
                        .message(getString(R.string.alert_offlinemode_textandroid))
                        .positiveButton(getString(R.string.offline_mode_deactivate))
                        .neutralButton(getString(R.string.alert_okay_got_it))
                        .title(getString(R.string.alert_offline_mode_activated))
                        .cancelable(true)
                        .showCheckbox(false)
                        .checkboxText(getString(R.string.notShowAnymore))
                        .build();
                showFragment(dialog, DIALOG_OFFLINE_MODE_DEACTIVATE);
            } else {
                Toast toast = Toast.makeText(requireContext(), R.string.alert_offlinemode_notification, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, DimensionUtils.dpToPx(requireContext(), 125));
                toast.show();
            }

        } else if (!SaveOfflineService.isRunning() && !offlineManager.isOfflineModeEnabled() &&
                offlineMode && prefs.shouldShow("offline_mode_activation_hint_dialog")) {
            // Offline mode off while the map reports offline maps available: the activation dialog
            // is shown only while its flag allows; this branch has no toast fallback.
            AlertDialogFragment dialog = AlertDialogFragment.builder()
                    .message(getString(R.string.alert_map_downloaded_text))
                    .positiveButton(getString(R.string.activate))
                    .neutralButton(getString(R.string.alert_okay_got_it))
                    .title(getString(R.string.offline_mode_offline_maps_available))
                    .cancelable(true)
                    .showCheckbox(false)
                    .checkboxText(getString(R.string.notShowAnymore))
                    .build();
            showFragment(dialog, DIALOG_OFFLINE_MODE_ACTIVATE);
        }
    }

    @Override
    public void onOfflineSavingAvailabilityChanged(MapBoxFragment fragment, boolean offlineMode) {
        if (listener != null) {
            listener.onMapEvent(this, offlineMode
                    ? MapEvent.OFFLINE_SAVING_AVAILABLE
                    : MapEvent.OFFLINE_SAVING_UNAVAILABLE);
        }
    }

    @Override
    public boolean interceptMapClick(MapBoxFragment fragment, LatLng at) {
        // A click on the map first closes the layer filter, otherwise it toggles fullscreen
        if (isLayerFilterShown()) {
            // Returning true consumes the click, so a click that closes the filter never also
            // locks or unlocks the map.
            hideLayerFilter();
            return true;
        }
        // With a fullscreen listener every other click is consumed and becomes onMapLock while
        // fullscreen or onMapUnlock otherwise; without one, false reports the click as not
        // intercepted.
        if (fullscreenListener != null) {
            if (isFullscreen()) {
                fullscreenListener.onMapLock();
            } else {
                fullscreenListener.onMapUnlock();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onMapClicked(MapBoxFragment fragment, LatLng at) {
        // The listener's answer is returned as it is; with no listener the click is reported as
        // unhandled.
        if (listener != null) {
            return listener.onMapClicked(this, at);
        }
        return false;
    }

    @Override
    public void onMapLongPress(MapBoxFragment fragment, LatLng at, List<? extends OoiSnippet> snippets) {
        if (listener != null) {
            listener.onMapLongClick(this, at, snippets);
        }
    }

    @Override
    public void onMapClickWithSnippets(MapBoxFragment fragment, LatLng at, List<? extends OoiSnippet> snippets) {
        if (listener != null) {
            listener.onMapClickWithSnippets(this, at, snippets);
        }
    }

    @Override
    public void onCameraIdle(MapBoxFragment fragment) {
        if (listener != null) {
            listener.onMapEvent(this, MapEvent.CAMERA_IDLE);
        }
    }

    @Override
    public void onCameraChanged(MapBoxFragment fragment, CameraPosition position, LatLngBounds bounds) {
        if (listener != null) {
            listener.onMapEvent(this, MapEvent.CAMERA_CHANGED);
        }
        // Turns the camera bearing into the opposite whole-degree rotation for the compass: a
        // bearing of 30.6 gives -31.
        int rotation = (int) Math.round(-position.bearing);
        compass.setMapRotation(rotation);
    }

    @Override
    public void onCompassChanged(MapBoxFragment fragment, CompassHeading heading) {
        // The device heading rotates the compass the other way, rounded, so a bearing of 90 gives
        // -90; a null heading resets it to 0.
        int rotation = heading != null ? -Math.round(heading.getBearing()) : 0;
        compass.setCompassRotation(rotation);
    }

    @Override
    public void onMapScrollBegin(MapBoxFragment fragment) {
        if (listener != null) {
            listener.onMapEvent(this, MapEvent.MAP_SCROLL_BEGIN);
        }
    }

    @Override
    public void onMapScroll(MapBoxFragment fragment) {
        // hide layer items if they were shown, otherwise nothing happens
        hideLayerFilter();

        if (listener != null) {
            listener.onMapEvent(this, MapEvent.MAP_SCROLL);
        }
    }

    @Override
    public void onMapScrollEnd(MapBoxFragment fragment) {
        if (listener != null) {
            listener.onMapEvent(this, MapEvent.MAP_SCROLL_END);
        }
    }

    @Override
    public void onMapScaleBegin(MapBoxFragment fragment) {
        if (listener != null) {
            listener.onMapEvent(this, MapEvent.MAP_SCALE_BEGIN);
        }
    }

    @Override
    public void onMapScale(MapBoxFragment fragment) {
        if (listener != null) {
            listener.onMapEvent(this, MapEvent.MAP_SCALE);
        }
    }

    @Override
    public void onMapScaleEnd(MapBoxFragment fragment) {
        if (listener != null) {
            listener.onMapEvent(this, MapEvent.MAP_SCALE_END);
        }
    }

    @Override
    public void onScaleViewVisibilityChanged(MapBoxFragment fragment, boolean visible) {
        if (listener != null) {
            listener.onMapEvent(this, visible
                    ? MapEvent.MAP_SCALE_VIEW_VISIBLE
                    : MapEvent.MAP_SCALE_VIEW_INVISIBLE);
        }
    }

    @Override
    public void onSegmentClick(MapBoxFragment fragment, Segment segment, LatLng at) {
        if (listener != null) {
            listener.onSegmentClick(this, segment, at);
        }
    }

    @Override
    public void onSegmentLongClick(MapBoxFragment fragment, Segment segment, LatLng at) {
        if (listener != null) {
            listener.onSegmentLongClick(this, segment, at);
        }
    }

    @Override
    public void onMarkerClick(MapBoxFragment fragment, String tag, Marker marker) {
        if (listener != null) {
            listener.onMarkerClick(this, tag, marker);
        }
    }

    @Override
    public void onMarkerSelected(MapBoxFragment fragment, String tag, Marker marker) {
        if (listener != null) {
            listener.onMarkerSelected(this, tag, marker);
        }
    }

    @Override
    public void onMarkerInfoClick(MapBoxFragment fragment, String tag, Marker marker) {
        if (listener != null) {
            listener.onMarkerInfoClick(this, tag, marker);
        }
    }

    @Override
    public void onSnippetClick(MapBoxFragment fragment, OoiSnippet snippet) {
        if (listener != null) {
            listener.onSnippetClick(this, snippet);
        }
    }

    @Override
    public void onSnippetCallout(MapBoxFragment fragment, OoiSnippet snippet) {
        if (listener != null) {
            listener.onSnippetCallout(this, snippet);
        }
    }

    @Override
    public void onSnippetInfoClick(MapBoxFragment fragment, OoiSnippet snippet) {
        if (listener != null) {
            listener.onSnippetInfoClick(this, snippet);
        }
    }

    @Override
    public void onSnippetSelected(MapBoxFragment fragment, OoiSnippet snippet, LatLng from, LatLng to) {
        if (listener != null) {
            listener.onSnippetSelected(this, snippet, from, to);
        }
    }

    @Override
    public void onSnippetDeselected(MapBoxFragment fragment, OoiSnippet snippet) {
        if (listener != null) {
            listener.onSnippetDeselected(this, snippet);
        }
    }

    @Override
    public void onSnippetDragEnd(MapBoxFragment fragment, OoiSnippet snippet, LatLng position, LatLng origin) {
        if (listener != null) {
            listener.onSnippetDragEnd(this, snippet, position, origin);
        }
    }

    @Override
    public boolean shouldInterceptSnippet(MapBoxFragment fragment, OoiSnippet snippet, LatLng at) {
        // Without a listener every snippet is intercepted; otherwise the listener decides.
        return listener == null || listener.shouldInterceptSnippet(this, snippet, at);
    }

    @Override
    public View getInfoWindow(MapBoxFragment fragment, String tag, Marker marker) {
        if (listener != null) {
            return listener.getInfoWindow(this, tag, marker);
        }
        return null;
    }

    @Override
    public View getSnippetView(MapBoxFragment fragment, OoiSnippet snippet) {
        if (listener != null) {
            return listener.getSnippetView(this, snippet);
        }
        return null;
    }

    @Override
    public void onMapStyleChanged(MapBoxFragment fragment, SelectedMap selectedMap) {
        // tint buttons
        if (DeviceUtils.supportsTint(requireContext())) {
            // The selected map's dark mode picks a dark gray tint, else white; only the location,
            // layer selection, layer filter and compass buttons are tinted, and any not yet
            // created are skipped.
            boolean isDark = selectedMap.isDarkMode(requireContext());
            for (View view : Arrays.asList(locationButton, layerSelectionButton, layerFilterButton, compass)) {
                if (view == null) {
                    continue;
                }
                view.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(),
                        isDark ? com.zendelix.zugspitzregion.R.color.oa_gray_3f : R.color.oa_white));
            }
        }

        // The listener is told after the tint, whether or not the device supports tinting.
        if (listener != null) {
            listener.onMapStyleChanged(this, selectedMap);
        }
    }

    // endregion
    // ---------------------------------------------------------------------------------------------

    //region Fragment results
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onDialogResult(AlertDialogFragment dialogFragment, int which) {
        // Dialogs are told apart by tag only. The positive button switches offline mode on and any
        // other button leaves it as it is; a ticked checkbox marks the hint as shown, so
        // onOfflineModeChanged stops offering it.
        if (DIALOG_OFFLINE_MODE_ACTIVATE.equals(dialogFragment.getTag())) {
            OfflineManager offlineManager = new OfflineManager(requireContext());
            if (which == DialogInterface.BUTTON_POSITIVE) {
                offlineManager.setOfflineModeEnabled(true);
            }
            if (dialogFragment.isChecked()) {
                new PreferenceStore(requireContext()).markShown("offline_mode_activation_hint_dialog");
            }
        }

        // Mirror case for the deactivation hint: the positive button switches offline mode off,
        // and a ticked checkbox sends later notices to the toast path in onOfflineModeChanged.
        if (DIALOG_OFFLINE_MODE_DEACTIVATE.equals(dialogFragment.getTag())) {
            OfflineManager offlineManager = new OfflineManager(requireContext());
            if (which == DialogInterface.BUTTON_POSITIVE) {
                offlineManager.setOfflineModeEnabled(false);
            }
            if (dialogFragment.isChecked()) {
                new PreferenceStore(requireContext()).markShown("offline_mode_deactivation_hint_dialog");
            }
        }
    }

    @Override
    public void onOpenFeature(KnowledgePageSliderDialogFragment fragment) {
        // Skyline onboarding is recorded before the activity starts, so later requests in
        // onSkylineChecked go straight to the activity. The flag passed to IntentFactory is true
        // only with an activity present, the firebase resource switch on and analytics enabled.
        if (DIALOG_KP_SKYLINE_ONBOARDING.equals(fragment.getTag())) {
            onboardingPrefs.markShown("skyline_onboarding");
            startActivity(IntentFactory.createIntent(requireContext(),
                    getActivity() != null && getResources().getBoolean(R.bool.firebase__enabled)
                            && AnalyticsTracker.isAnalyticsEnabled(getActivity().getApplication())));
        } else if (DIALOG_KP_BUDDYBEACON_SENDING.equals(fragment.getTag())) {
            // The BuddyBeacon pages open sending or watching depending on which tag they were
            // shown with.
            BuddyBeaconNavigator.showSending(MapFragment.this, null, true);
        } else if (DIALOG_KP_BUDDYBEACON_WATCHING.equals(fragment.getTag())) {
            BuddyBeaconNavigator.showWatching(MapFragment.this, true);
        } else if (DIALOG_KP_AUDIO_ONBOARDING.equals(fragment.getTag())) {
            audioGuideManager.setOnboardingShown(true);
            requireFragmentHost().showFragment(AudioGuideFragment.newInstance(), null);
        }
    }

    @Override
    public void onCloseDialog(KnowledgePageSliderDialogFragment fragment) {
        // Closing without opening the feature still records the onboarding as seen; both
        // BuddyBeacon tags share one preference flag.
        if (DIALOG_KP_SKYLINE_ONBOARDING.equals(fragment.getTag())) {
            onboardingPrefs.markShown("skyline_onboarding");
        } else if (DIALOG_KP_BUDDYBEACON_SENDING.equals(fragment.getTag())
                || DIALOG_KP_BUDDYBEACON_WATCHING.equals(fragment.getTag())) {
            new PreferenceStore(requireContext()).markShown("buddybeacon_knowledgepages");
        } else if (DIALOG_KP_AUDIO_ONBOARDING.equals(fragment.getTag())) {
            audioGuideManager.setOnboardingShown(true);
        }
    }
    // endregion
    // ---------------------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------------
    // Click helpers
    // ---------------------------------------------------------------------------------------------
    private void onMapLockClicked(View view) {
        // The lock flag flips first. The listener is called only when the new lock state disagrees
        // with fullscreen: newly locked outside fullscreen calls onMapUnlock, newly unlocked
        // inside fullscreen calls onMapLock. The button is then redrawn with animation.
        mapLocked = !mapLocked;
        if ((mapLocked && !isFullscreen()) || (!mapLocked && isFullscreen())) {
            if (isFullscreen()) {
                fullscreenListener.onMapLock();
            } else {
                fullscreenListener.onMapUnlock();
            }
        }
        updateMapLockButton(true);
    }

    private void onLocateMeClicked(LocationButtons.LocateMeListener locateMeListener) {
        // The event is reported before locating, and the listener that LocationButtons passes in
        // is handed on to locateUser.
        if (listener != null) {
            listener.onMapEvent(this, MapEvent.LOCATE_ME_BUTTON_CLICKED);
        }
        mapBoxFragment.locateUser(locateMeListener);
    }

    /**
     * The single-item overflow button ends in the same dispatch as mini fabs and menu broadcasts.
     */
    private void onSpeedDialItemClicked(int itemId, View view) {
        menuItemListener.onMenuItemSelected(itemId);
    }

    /**
     * Stores the choice, then rebuilds the filter from the current data; as the filter is open,
     * updateLayerFilter reopens it and the new option gets the highlight tint.
     */
    private void onLayerSelected(OverlayFilterManager.FilterOption option, View view) {
        viewModel.setSelectedOption(option);
        updateLayerFilter(viewModel.getValue());
    }

    private void onCompassClicked(View view) {
        // Blocks clicks only when the child map exists but is not ready; with no child map the
        // request is dropped later in withMapInteraction.
        if (mapBoxFragment != null && !mapBoxFragment.isMapReady()) {
            // The map is not ready yet
            return;
        }
        withMapInteraction(this::onLocateInteraction);
    }

    private void onLayerFilterClicked(View view) {
        // Same readiness guard; toggling itself only adds or removes the button's mini fabs.
        if (mapBoxFragment != null && !mapBoxFragment.isMapReady()) {
            // The map is not ready yet
            return;
        }

        toggleLayerFilter();
    }

    private void onLayerSelectionClicked(View view) {
        if (mapBoxFragment != null && !mapBoxFragment.isMapReady()) {
            // The map is not ready yet
            return;
        }

        withMapInteraction(this::onLayerSelectionInteraction);
    }

    /**
     * The filter value is unused; a downloads change matters because the offline item's visibility
     * counts downloaded maps.
     */
    private void onDownloadsChanged(MapFilter target) {
        updateSpeedDial();
    }

    private boolean onMapTouch(View view, MotionEvent motionEvent) {
        // Touches on the button layout are consumed while locked and passed on otherwise.
        return mapLocked;
    }

    // ---------------------------------------------------------------------------------------------

    private void onLocateInteraction(MapBoxFragment.MapInteraction interaction) {
        // Locates only when the compass reports the map ready for it; otherwise the location
        // permission screen opens, whose visibility broadcasts mapScaleListener listens to. The
        // locate event is reported in both cases.
        if (compass.isMapReadyForLocate()) {
            interaction.performLocate();
        } else {
            requireFragmentHost().showFragment(LocationPermissionFragment.newInstance(), LocationPermissionFragment.class.getName());
        }
        if (listener != null) {
            listener.onMapEvent(this, MapEvent.LOCATE_ME_BUTTON_CLICKED);
        }
    }

    private void onLayerSelectionInteraction(MapBoxFragment.MapInteraction interaction) {
        // The navigation list is shown from the host's current fragment; with no current fragment
        // nothing opens.
        BaseFragment baseFragment = requireFragmentHost().getCurrentFragment();
        if (baseFragment != null) {
            NavigationListFragment fragment = NavigationListFragment.newInstance(requireContext());
            baseFragment.showFragment(fragment, NavigationListFragment.class.getName());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Fragment helpers
    // ---------------------------------------------------------------------------------------------
    private void setUser(User currentUser) {
        // Stores the observed user, then rebuilds the speed dial, whose visibility rules read it.
        user = currentUser;
        updateSpeedDial();
    }

    public final void onSkylineRequested() {
        // On unsupported devices a dialog lists the missing sensors. On supported ones skyline
        // starts only when camera and location permissions are both held; otherwise nothing
        // happens here, and onRequestPermissionsResult is the other caller of startSkyline.
        if (VECompatibilityCheck.isVirtualEyeSupported(requireContext())) {
            if (PermissionChecks.hasCameraPermission(this) && PermissionChecks.hasLocationPermission(this)) {
                startSkyline();
            }
        } else {
            showFragment(AlertDialogFragment.builder()
                    .title(getString(R.string.skyline_onboarding_notcompatible_message))
                    .message(VECompatibilityCheck.getMissingSensorsMessage(requireContext(),
                            getString(R.string.skyline_onboarding_notcompatible_description)))
                    .positiveButton(getString(R.string.close))
                    .setScrollableMessage(true)
                    .build(), DIALOG_SKYLINE_NOT_COMPATIBLE);
        }
    }

    public final void startSkyline() {
        // Disabled location services stop the request without any message.
        if (!LocationUtils.isLocationEnabled(requireContext())) {
            return;
        }

        // Uses the last known location: none gives a short error toast, one outside the project
        // region gives a dialog, and any other goes on to openSkyline.
        Location currentLocation = LocationUtils.getLastLocation(requireContext());
        if (currentLocation != null) {
            // The region check gets only latitude and longitude, with no altitude.
            if (LocationChecks.isOutsideProjectRegion(requireContext(), new ApiLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), null))) {
                showFragment(AlertDialogFragment.builder()
                        .message(getString(R.string.alert_not_in_project_region))
                        .positiveButton(getString(R.string.close))
                        .build(), DIALOG_SKYLINE_OUT_OF_BOUNDS);
            } else {
                openSkyline();
            }
        } else {
            Toast.makeText(requireContext(), getString(R.string.error_geolocationFailed), Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------------------------------------------------------------------------

    //region UI
    // ---------------------------------------------------------------------------------------------
    public final void updateMapLockButton(boolean animate) {
        // Before onCreateView, or once detached, there is nothing to update.
        if (mapLockButton == null) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        // The button exists only when the general map lock preference is on and a map state has
        // enabled it.
        boolean visible = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.preference_key_app_general_map_lock), false)
                && mapLockButtonEnabled;
        mapLockButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // An existing button is still transparent and unclickable in fullscreen unless the map is
        // locked. Example: preference on, enabled, fullscreen and unlocked gives VISIBLE with
        // alpha 0 and no clicks.
        visible = visible && (!isFullscreen() || mapLocked);
        float alpha = visible ? 1f : 0f;
        if (animate) {
            // Cancelling first keeps a running fade from finishing on the old alpha.
            mapLockButton.animate().cancel();
            mapLockButton.animate().alpha(alpha).start();
        } else {
            mapLockButton.setAlpha(alpha);
        }
        mapLockButton.setClickable(visible);

        // The icon always follows mapLocked, even while the button is hidden.
        mapLockButton.setImageResource(mapLocked ? com.zendelix.zugspitzregion.R.drawable.ic_lock
                : com.zendelix.zugspitzregion.R.drawable.ic_unlock);
    }

    public final void updateLocateButton(LocateButtonState buttonState) {
        if (locationButton != null) {
            // The tint applies only when the state asks for it and a context exists; otherwise any
            // earlier tint is cleared before the icon changes.
            if (buttonState.isTinted() && getContext() != null) {
                locationButton.setColorFilter(ContextCompat.getColor(getContext(), buttonState.getTintRes()));
            } else {
                locationButton.clearColorFilter();
            }
            locationButton.setImageResource(buttonState.getIconRes());
        }
    }

    public final void updateSpeedDial() {
        // Returns before onCreateView, when the overflow button does not exist yet.
        if (additionalOptionsButton == null) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        // Load current menu
        Menu menu = null;
        // A new menu is built from menuResId on every call, so visibility set on items below
        // starts fresh each time.
        if (menuResId != null) {
            menu = new PopupMenuHolder(context)
                    .setMenuResource(menuResId)
                    .getMenu();
        }

        // No menu resource means no overflow button.
        if (menu == null) {
            additionalOptionsButton.setVisibility(View.GONE);
            return;
        }

        // User rights, purchase state and resource switches that decide the item visibilities
        // below.
        boolean isPremium = FragmentErrorUtils.isPremium(user);
        boolean is3DAllowed = FragmentErrorUtils.isFlightAllowed(user);
        boolean isMyMapAllowed = FragmentErrorUtils.isMyMapAllowed(user);
        boolean hasPurchase = PurchaseManager.isPurchased(context);

        boolean isDestinationApp = getResources().getBoolean(R.bool.destination_app__enabled);

        boolean isOfflineModeEnabled = getResources().getBoolean(R.bool.offline__enabled);
        boolean isSkylineEnabled = getResources().getBoolean(R.bool.skyline__enabled);
        boolean isBuddyBeaconEnabled = getResources().getBoolean(R.bool.buddy_beacon__enabled);
        boolean isAudioGuideEnabled = getResources().getBoolean(R.bool.audioguide__enabled);

        ArrayList<MenuItem> visibleItems = new ArrayList<>();
        ArrayList<MenuItem> hiddenItems = new ArrayList<>();
        ArrayList<MenuItem> premiumItems = new ArrayList<>();
        ArrayList<MenuItem> orderedItems = new ArrayList<>();

        MenuItem offlineItem = menu.findItem(com.zendelix.zugspitzregion.R.id.map_offline_mode);
        if (offlineItem != null) {
            // Java precedence groups this as premium, or purchase, or a destination app with
            // offline enabled and at least one downloaded map. Example: no premium, no purchase,
            // destination app, offline enabled and 0 maps hides the item. Outside destination apps
            // it counts as premium.
            offlineItem.setVisible(isPremium || hasPurchase
                    || isDestinationApp
                    && isOfflineModeEnabled && MapDownloads.countDownloadedMaps(context, false) > 0);
            if (!isDestinationApp) {
                premiumItems.add(offlineItem);
            }
            orderedItems.add(offlineItem);
        }

        MenuItem audioItem = menu.findItem(com.zendelix.zugspitzregion.R.id.map_audioguide);
        if (audioItem != null) {
            // Depends only on the audio guide resource switch; filterVisibleMenuItems later also
            // requires an available guide.
            audioItem.setVisible(isAudioGuideEnabled);
            orderedItems.add(audioItem);
        }

        MenuItem myMapItem = menu.findItem(com.zendelix.zugspitzregion.R.id.map_my_map);
        if (myMapItem != null) {
            // Visible when allowed or purchased, and listed as premium when the user is premium or
            // has a purchase.
            myMapItem.setVisible(isMyMapAllowed || hasPurchase);
            if (isPremium || hasPurchase) {
                premiumItems.add(myMapItem);
            }
            orderedItems.add(myMapItem);
        }

        // This item and the next are never added to orderedItems, so they never become mini fabs;
        // they still count toward visibleItems below.
        MenuItem skyLineItem = menu.findItem(com.zendelix.zugspitzregion.R.id.map_3d_flight);
        if (skyLineItem != null) {
            skyLineItem.setVisible(is3DAllowed || hasPurchase || isDestinationApp);
            if (!isDestinationApp) {
                premiumItems.add(skyLineItem);
            }
        }

        // Visible with premium, purchase or a destination app, and only while skyline is enabled
        // in resources; premium-listed outside destination apps.
        MenuItem victimItem = menu.findItem(com.zendelix.zugspitzregion.R.id.map_skyline);
        if (victimItem != null) {
            victimItem.setVisible((isPremium || hasPurchase || isDestinationApp) && isSkylineEnabled);
            if (!isDestinationApp) {
                premiumItems.add(victimItem);
            }
        }

        MenuItem buddyBeaconItem = menu.findItem(com.zendelix.zugspitzregion.R.id.map_buddybeacon);
        if (buddyBeaconItem != null) {
            buddyBeaconItem.setVisible(isBuddyBeaconEnabled);
            orderedItems.add(buddyBeaconItem);
        }

        // Splits every item of the menu, including any not handled above, by its visibility.
        for (int index = 0; index < menu.size(); index++) {
            MenuItem item = menu.getItem(index);
            if (item.isVisible()) {
                visibleItems.add(item);
            } else {
                hiddenItems.add(item);
            }
        }

        // Update speed dial button
        additionalOptionsButton.removeMiniFabs();
        // Old mini fabs were removed just before, so the button is rebuilt from scratch on each
        // call. With no visible item the button is hidden.
        if (visibleItems.size() == 0) {
            // Hide this button, it's not needed
            additionalOptionsButton.setVisibility(View.GONE);
        } else {
            // If exactly one item remains, apply it directly to the button instead
            if (visibleItems.size() == 1) {
                // The button takes that item's icon, a text colour filter and a direct click
                // action, so a single item needs no popup; no mini fabs are added.
                additionalOptionsButton.setVisibility(View.VISIBLE);

                MenuItem item = visibleItems.get(0);
                final int itemId = item.getItemId();
                additionalOptionsButton.setFabImageDrawable(item.getIcon());
                additionalOptionsButton.setFabColorFilter(ContextCompat.getColor(requireContext(), R.color.customer_colors__group_a_text));
                additionalOptionsButton.setOnClickListener(v -> MapFragment.this.onSpeedDialItemClicked(itemId, v));
            } else {
                // Convert the menu into a speed dial fab button
                boolean isTablet = DeviceUtils.isTablet(requireContext()) && !DeviceUtils.isSmartphone(requireActivity());
                // The loop below stops once the button reports miniFabLimit or more mini fabs. On
                // phones that is four. A limit of zero, as on tablets, means no limit.
                int miniFabLimit = isTablet ? 0 : 4;

                // Mini fabs come only from orderedItems that pass filterVisibleMenuItems, so a
                // visible item can still be left out; a click on the main button opens the full
                // overflow popup.
                List<MenuItem> filteredItems = filterVisibleMenuItems(orderedItems);
                for (int index = 0; index < filteredItems.size(); index++) {
                    MenuItem item = filteredItems.get(index);
                    additionalOptionsButton.addMiniFab(item.getTitle(),
                            item.getIcon(), true, false, false,
                            ContextCompat.getColor(requireContext(), R.color.oa_white),
                            v -> MapFragment.this.onOverflowItemClicked(item, v));

                    // Example: with five filtered items on a phone, adding the fourth brings the
                    // count to 4 and ends the loop, so the fifth gets no mini fab.
                    if (miniFabLimit > 0 && additionalOptionsButton.getMiniFabCount() >= miniFabLimit) {
                        break;
                    }
                }
                additionalOptionsButton.setVisibility(View.VISIBLE);
                additionalOptionsButton.setFabImageResource(com.zendelix.zugspitzregion.R.drawable.ic_overflow_group_a_24dp);
                // The lists are captured for this build; the next updateSpeedDial replaces the
                // listener with new ones.
                additionalOptionsButton.setOnClickListener(v -> showOverflowMenu(hiddenItems, premiumItems, orderedItems, v));
            }
        }
    }

    private void onOverflowItemClicked(MenuItem item, View view) {
        menuItemListener.onMenuItemSelected(item.getItemId());
    }

    public final List<MenuItem> filterVisibleMenuItems(List<MenuItem> items) {
        // Keeps a visible item only when its feature is present right now; items with ids other
        // than the four checked here are dropped. Input order is kept.
        ArrayList<MenuItem> visibleItems = new ArrayList<>();
        for (int index = 0; index < items.size(); index++) {
            MenuItem item = items.get(index);
            if (!item.isVisible()) {
                continue;
            }

            // Only add offline map button if offline mode is enabled and no offline saving is running
            if (item.getItemId() == com.zendelix.zugspitzregion.R.id.map_offline_mode
                    && !SaveOfflineService.isRunning() && offlineManager.isOfflineModeEnabled()) {
                visibleItems.add(item);
            } else if (item.getItemId() == com.zendelix.zugspitzregion.R.id.map_audioguide) {
                // Only add audio guide button if there actually is an audioguide
                if (AudioGuideSettings.Companion.get(requireContext()).isAvailable()) {
                    // use the activated icon
                    item.setIcon(com.zendelix.zugspitzregion.R.drawable.ic_headphones_activated_black_16dp);
                    // The audio item's icon is changed on the MenuItem itself, not on a copy.
                    visibleItems.add(item);
                }
            } else if (item.getItemId() == com.zendelix.zugspitzregion.R.id.map_my_map) {
                // Only add MyMap button if MyMap is available
                if (Provider.Companion.get((Application) requireContext().getApplicationContext()).hasMyMap()) {
                    visibleItems.add(item);
                }
            } else if (item.getItemId() == com.zendelix.zugspitzregion.R.id.map_buddybeacon) {
                // Only add BuddyBeacon button if it's active or enabled
                if (new SendingIntervalStore(requireContext()).isActive()
                        || Provider.Companion.get((Application) requireContext().getApplicationContext()).hasBuddyBeacon()) {
                    visibleItems.add(item);
                }
            }
        }
        return visibleItems;
    }

    private void showOverflowMenu(ArrayList<MenuItem> hiddenItems, ArrayList<MenuItem> premiumItems, ArrayList<MenuItem> allItems, View anchorView) {
        // The popup receives item ids rather than MenuItems: hidden ids from the whole menu,
        // premium ids, and visible ids filtered again.
        int[] hiddenItemIds = new int[hiddenItems.size()];
        for (int index = 0; index < hiddenItems.size(); index++) {
            hiddenItemIds[index] = hiddenItems.get(index).getItemId();
        }
        int[] premiumItemIds = new int[premiumItems.size()];
        for (int index = 0; index < premiumItems.size(); index++) {
            premiumItemIds[index] = premiumItems.get(index).getItemId();
        }

        // Filtering again at click time reflects state that changed after the speed dial was
        // built, such as a saving run that has started.
        List<MenuItem> visibleItems = filterVisibleMenuItems(allItems);
        int[] visibleItemIds = new int[visibleItems.size()];
        for (int index = 0; index < visibleItems.size(); index++) {
            visibleItemIds[index] = visibleItems.get(index).getItemId();
        }

        // Position the overflow menu
        float margin = DimensionUtils.dpToPxFloat(requireContext(), 8);
        // The bottom offset clears the layer filter button only while it is visible.
        int offsetBottom = 0;
        if (layerFilterButton.getVisibility() == View.VISIBLE) {
            offsetBottom = Math.round(layerFilterButton.getHeight() + margin);
        }
        int verticalPadding = Math.round(margin);

        // The fourth entry lifts the popup above the bottom buttons. Example at 2 px per dp:
        // margin 16; a visible 112 px filter button gives 128, plus a 112 px layer selection
        // button, 48 for three margins and 0 padding gives 288. The third entry is 16.
        int[] dropdownPadding = new int[]{0,
                0,
                verticalPadding,
                offsetBottom
                        + layerSelectionButton.getHeight()
                        + Math.round(margin * 3f)
                        + paddingBottom};

        TasksFragment popupMenu = TasksFragment.newInstance(false,
                menuResId,
                dropdownPadding,
                hiddenItemIds,
                premiumItemIds,
                visibleItemIds);
        getNavigationDelegate().showFragment(popupMenu, TasksFragment.class.getName());
    }

    public final void openSkyline() {
        // The check reports back through onSkylineChecked.
        FragmentErrorUtils.checkSkyline(this, this::onSkylineChecked);
    }

    private Unit onSkylineChecked(boolean isSkylineOrDestinationEnabled) {
        // Destination apps go ahead even when the check reports false.
        if (isSkylineOrDestinationEnabled || getResources().getBoolean(R.bool.destination_app__enabled)) {
            // Once onboarding was recorded by onOpenFeature or onCloseDialog, the activity starts
            // directly; before that the pages are shown under DIALOG_KP_SKYLINE_ONBOARDING so
            // those callbacks can record it.
            if (!onboardingPrefs.shouldShow("skyline_onboarding")) {
                startActivity(IntentFactory.createIntent(
                        requireContext(),
                        getActivity() != null && getResources().getBoolean(R.bool.firebase__enabled)
                                && AnalyticsTracker.isAnalyticsEnabled(getActivity().getApplication())));
            } else {
                OoiNavigator.showKnowledgePagesWithTag(this,
                        Arrays.asList(
                                new KnowledgePageFragment.Config(OoiNavigator.HelpPage.SKYLINE),
                                new KnowledgePageFragment.Config(OoiNavigator.HelpPage.SKYLINE_OFFLINE, KnowledgePageFragment.Action.OPEN_FEATURE)),
                        DIALOG_KP_SKYLINE_ONBOARDING);
            }
            // The skyline impression is tracked whether the activity or the onboarding pages were
            // shown.
            AnalyticsTracker.trackImpression(AnalyticsTracker.FeatureImpression.SKYLINE);
        } else {
            // Feature unavailable: the same two pages without the open action, through a call that
            // takes no tag argument.
            OoiNavigator.showKnowledgePages(
                    this,
                    Arrays.asList(
                            new KnowledgePageFragment.Config(OoiNavigator.HelpPage.SKYLINE),
                            new KnowledgePageFragment.Config(OoiNavigator.HelpPage.SKYLINE_OFFLINE)));
            AnalyticsTracker.trackDownloadEnd();
        }

        // Null is returned for the Unit result that the Kotlin callback type requires.
        return null;
    }

    public final void updateLayerFilter(OverlayFilterManager state) {
        if (layerFilterButton == null) {
            return;
        }

        // The open state is remembered and the mini fabs cleared, then rebuilt without animation
        // if they were open, so new options replace old ones in place.
        boolean wasShown = isLayerFilterShown();
        hideLayerFilter();
        OverlayFilterManager.FilterOptions options = state != null ? state.getFilterOptions() : null;
        // A null state, null options or an empty option list hides the button.
        boolean visible = options != null && !options.getOptions().isEmpty();
        if (visible) {
            layerFilterButton.setVisibility(View.VISIBLE);
            layerFilterButton.setFabImageResource(options.getIcon());
            // The options are kept in the view tag for showLayerFilterItems to read.
            layerFilterButton.setTag(options);
            if (wasShown) {
                showLayerFilterItems(false);
            }
        } else {
            layerFilterButton.setVisibility(View.GONE);
        }
    }

    public final boolean isLayerFilterShown() {
        // Open means visible with at least one mini fab; hideLayerFilter removes them all.
        return layerFilterButton.getVisibility() == View.VISIBLE && layerFilterButton.getMiniFabCount() > 0;
    }

    public final void showLayerFilterItems(boolean animate) {
        // Adds mini fabs without removing old ones, so callers clear first or call it only when
        // closed, as updateLayerFilter and toggleLayerFilter do.
        if (layerFilterButton == null || layerFilterButton.getTag() == null) {
            return;
        }

        OverlayFilterManager.FilterOptions filterOptions = (OverlayFilterManager.FilterOptions) layerFilterButton.getTag();
        if (filterOptions == null || filterOptions.getOptions().isEmpty()) {
            return;
        }

        // Try to find the current option
        OverlayFilterManager.FilterOption currentOption = viewModel.getSelectedOption();

        // If no option is selected, fall back to the default option
        if (currentOption == null) {
            // Determine the default option, clamped to the available options
            int defaultIndex = Math.max(0, filterOptions.getDefaultSelection());
            // Clamping example: a default of -1 with 3 options gives index 0, a default of 7 gives
            // 2; the empty case already returned above.
            defaultIndex = Math.min(defaultIndex, filterOptions.getOptions().size() - 1);
            currentOption = filterOptions.getOptions().get(defaultIndex);
        }

        // Update UI
        for (OverlayFilterManager.FilterOption filterOption : filterOptions.getOptions()) {
            // The selected option takes its own colour and the others white; clicking any mini fab
            // selects that option through onLayerSelected.
            boolean selected = filterOption.equals(currentOption);
            int tintColor = (selected ? filterOption.getColor()
                    : ContextCompat.getColor(requireContext(), R.color.oa_white));

            View miniFab = layerFilterButton.addMiniFab(
                    filterOption.getContentDescription(),
                    requireContext().getDrawable(filterOption.getIcon()),
                    false,
                    false,
                    false,
                    tintColor,
                    view -> onLayerSelected(filterOption, view));

            // An animated opening fades each mini fab in while growing it vertically from 0 to
            // full size.
            if (animate) {
                miniFab.setAlpha(0f);
                miniFab.setScaleY(0f);
                miniFab.animate().scaleY(1f).alpha(1f).start();
            }
        }
    }

    public final void hideLayerFilter() {
        if (layerFilterButton == null) {
            return;
        }
        // Removing all mini fabs is what closes the filter; isLayerFilterShown then returns false.
        layerFilterButton.removeMiniFabs();
    }

    public final void toggleLayerFilter() {
        if (layerFilterButton == null) {
            return;
        }

        if (!isLayerFilterShown()) {
            showLayerFilterItems(true);
        } else {
            hideLayerFilter();
        }
    }

    public void setBottomButtonsVisible(boolean visible, boolean animate) {
        // Ignored while fullscreen, and when the value is unchanged, so a repeated call restarts
        // no animation.
        if (fullscreen) {
            return;
        }

        if (bottomButtonsVisible == visible) {
            return;
        }
        bottomButtonsVisible = visible;

        float alpha = visible ? 1f : 0f;
        if (animate) {
            locationButton.animate().alpha(alpha).start();
            layerSelectionButton.animate().alpha(alpha).start();
            additionalOptionsButton.animate().alpha(alpha).start();
            layerFilterButton.animate().alpha(alpha).start();
        } else {
            locationButton.setAlpha(alpha);
            layerSelectionButton.setAlpha(alpha);
            additionalOptionsButton.setAlpha(alpha);
            layerFilterButton.setAlpha(alpha);
        }
        // Hidden buttons are also made unclickable, because a view at alpha 0 still receives
        // clicks.
        locationButton.setClickable(visible);
        layerSelectionButton.setClickable(visible);
        additionalOptionsButton.setClickable(visible);
        layerFilterButton.setClickable(visible);
    }
    // endregion
    // ---------------------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------------

    /**
     * Switches the map into or out of fullscreen mode and notifies the listener.
     */
    public void toggleFullscreen() {
        // Without an activity the state is left unchanged and no event is sent.
        if (getActivity() == null) {
            return;
        }

        fullscreen = !fullscreen;
        if (fullscreen) {
            // Entering: all buttons fade out, the lock button is re-evaluated, and the map gets
            // -90 dp top and bottom padding without storing it, so the regular padding survives
            // for the way back; the scale view flag then goes to the interaction lock.
            setButtonsVisible(false, true);
            updateMapLockButton(true);
            int offset = -DimensionUtils.dpToPx(requireContext(), 90);
            applyPadding(0, offset, 0, offset, additionalMapScalePadding, false);
            applyButtonsVisibility(mapScaleViewEnabled);
        } else {
            // Leaving: buttons fade in, the lock is released before the lock button is redrawn,
            // and the stored regular padding is reapplied.
            setButtonsVisible(true, true);
            mapLocked = false;
            updateMapLockButton(true);
            applyPadding(paddingStart, paddingTop, paddingEnd, paddingBottom, additionalMapScalePadding, false);
        }

        // The listener hears the new state after buttons and padding were updated.
        if (listener != null) {
            listener.onMapEvent(this, fullscreen ? MapEvent.FULLSCREEN_ENABLED : MapEvent.FULLSCREEN_DISABLED);
        }
    }

    /**
     * Updates the map padding and the position of the map lock button.
     *
     * @param start   Start padding in physical pixels
     * @param top     Top padding in physical pixels
     * @param end     End padding in physical pixels
     * @param bottom  Bottom padding in physical pixels
     * @param warning Additional top padding for the map scale
     */
    public final void updatePadding(int start, int top, int end, int bottom, int warning) {
        // In fullscreen the new values are only stored, -1 keeping the old one, for use when
        // fullscreen ends; the map receives them only through the fullscreenPadding overrides.
        if (fullscreen) {
            // Save padding that the user wants to use in fullscreen
            paddingStart = (start != -1) ? start : paddingStart;
            paddingTop = (top != -1) ? top : paddingTop;
            paddingEnd = (end != -1) ? end : paddingEnd;
            paddingBottom = (bottom != -1) ? bottom : paddingBottom;
            additionalMapScalePadding = (warning != -1) ? warning : additionalMapScalePadding;

            if (fullscreenPadding != null) {
                // Example: overrides {-1, 40, -1, -1} with start 0, top 100, end 0, bottom 50 and
                // warning 20 give map padding 0, 60, 0, 50.
                int injectedStartPadding = (fullscreenPadding[0] != -1) ? fullscreenPadding[0] : start;
                int injectedTopPadding = (fullscreenPadding[1] != -1) ? fullscreenPadding[1] : top;
                int injectedEndPadding = (fullscreenPadding[2] != -1) ? fullscreenPadding[2] : end;
                int injectedBottomPadding = (fullscreenPadding[3] != -1) ? fullscreenPadding[3] : bottom;
                mapBoxFragment.setMapPadding(injectedStartPadding,
                        injectedTopPadding + warning,
                        injectedEndPadding,
                        injectedBottomPadding);
            }
        } else {
            // Outside fullscreen the values are applied and also stored.
            applyPadding(start, top, end, bottom, warning, true);
        }

        // Update position of lock button
        int fabPadding = DimensionUtils.dpToPx(requireContext(), 8) + start;
        // The lock button's start margin is 8 dp plus the start padding.
        int margin = fabPadding;
        int compassOffset = 0;
        // A visible compass pushes the lock button below it by its measured height, which is 0
        // before the first layout pass.
        if (compass.getVisibility() == View.VISIBLE) {
            compassOffset = compass.getMeasuredHeight();
        }
        boolean isTablet = DeviceUtils.isTablet(requireContext()) && !DeviceUtils.isSmartphone(requireActivity());
        // Example at 2 px per dp with start 0: fabPadding 16, phone offset 48; top 50 and a 112 px
        // compass give a top margin of 210, or 194 on tablets.
        int offset = isTablet ? fabPadding * 2 : fabPadding * 3;
        // In fullscreen a top override replaces top plus compass height.
        int injectedTopPadding = (fullscreen && fullscreenPadding != null) && fullscreenPadding[1] != -1
                ? fullscreenPadding[1]
                : top + compassOffset;
        int topMargin = injectedTopPadding + offset;
        int endMargin = end;

        ViewMarginUtils.setMargins(mapLockButton,
                margin,
                topMargin,
                endMargin,
                bottom);
    }

    /**
     * Applies the padding to the button layout and the map.
     *
     * @param store Whether the given values are stored as the regular padding
     */
    public final void applyPadding(int start, int top, int end, int bottom, int warning, boolean store) {
        // With store set, each value other than -1 replaces the regular padding; toggleFullscreen
        // passes false so its temporary values leave it alone.
        if (store) {
            paddingStart = (start != -1) ? start : paddingStart;
            paddingTop = (top != -1) ? top : paddingTop;
            paddingEnd = (end != -1) ? end : paddingEnd;
            paddingBottom = (bottom != -1) ? bottom : paddingBottom;
            additionalMapScalePadding = (warning != -1) ? warning : additionalMapScalePadding;
        }
        // The button layout gets the values without the warning padding; only the map's top
        // padding adds it.
        ViewMarginUtils.setPadding(buttonLayout, start, top, end, bottom);
        // Fullscreen overrides take precedence entry by entry, -1 keeping the passed value.
        if (fullscreen && fullscreenPadding != null) {
            int injectedStartPadding = (fullscreenPadding[0] != -1) ? fullscreenPadding[0] : start;
            int injectedTopPadding = (fullscreenPadding[1] != -1) ? fullscreenPadding[1] : top;
            int injectedEndPadding = (fullscreenPadding[2] != -1) ? fullscreenPadding[2] : end;
            int injectedBottomPadding = (fullscreenPadding[3] != -1) ? fullscreenPadding[3] : bottom;
            mapBoxFragment.setMapPadding(injectedStartPadding,
                    injectedTopPadding + warning,
                    injectedEndPadding,
                    injectedBottomPadding);
            return;
        }
        // Example: 0, 100, 0, 50 with warning 20 gives map padding 0, 120, 0, 50.
        mapBoxFragment.setMapPadding(start, top + warning, end, bottom);
    }

    /**
     * Shows or hides the map buttons.
     *
     * @param visible   Whether the buttons should be visible.
     * @param animation Whether the change is animated.
     */
    public final void setButtonsVisible(boolean visible, boolean animation) {
        // The whole layout fades, but clickability is set per button: the compass follows visible
        // alone, the bottom buttons also need bottomButtonsVisible, and the lock button is left to
        // updateMapLockButton.
        buttonsVisible = visible;

        float alpha = (buttonsVisible ? 1f : 0f);
        if (animation) {
            buttonLayout.animate().alpha(alpha).start();
        } else {
            buttonLayout.setAlpha(alpha);
        }
        compass.setClickable(visible);
        layerSelectionButton.setClickable(visible && bottomButtonsVisible);
        additionalOptionsButton.setClickable(visible && bottomButtonsVisible);
        layerFilterButton.setClickable(visible && bottomButtonsVisible);
        locationButton.setClickable(visible && bottomButtonsVisible);
    }

    /**
     * Passes the map scale view setting to the map.
     *
     * @param visible Whether the map scale view is enabled.
     */
    public final void applyButtonsVisibility(boolean visible) {
        // The flag reaches the map as its interaction lock once a map interaction is available.
        withMapInteraction(interaction -> applyInteractionLock(visible, interaction));
    }

    /**
     * Applies the map state and some additional options to this fragment.
     *
     * @param mapState The new state that should be applied.
     * @param options  Options for adjusting the bottom padding.
     */
    public void applyMapState(MapViewState mapState, MapStateOptions options) {
        // Without a context the state is not applied at all.
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Keep the map scale next to the compass
        mapBoxFragment.setScaleLeft(compass.getRight() + DimensionUtils.dpToPxFloat(context, 1f));

        // Interaction enabled is always applied; each nullable field of the state is applied only
        // when set, keeping the current value otherwise.
        setMapInteractionEnabled(mapState.mapInteractionEnabled);
        if (mapState.bottomButtonsVisible != null) {
            // Animated, and ignored by setBottomButtonsVisible while fullscreen.
            setBottomButtonsVisible(mapState.bottomButtonsVisible, true);
        }
        if (mapState.compassVisibility != null) {
            compass.setVisibility(mapState.compassVisibility);
        }
        if (mapState.mapLockButtonEnabled != null) {
            mapLockButtonEnabled = mapState.mapLockButtonEnabled;
            updateMapLockButton(false);
        }
        if (mapState.mapScaleViewEnabled != null) {
            mapScaleViewEnabled = mapState.mapScaleViewEnabled;
            applyButtonsVisibility(mapScaleViewEnabled);
        }

        // padding is the state's own array, so the bottom adjustment is written into mapState too.
        // Example: an offset of 120 turns -1 into 120 and 40 into 160.
        int[] padding = mapState.padding;
        if (options.adjustBottom) {
            padding[3] = padding[3] == -1 ? options.bottomOffset : padding[3] + options.bottomOffset;
        }

        // Must be set before updatePadding, which reads it.
        fullscreenPadding = mapState.fullscreenPadding;

        updatePadding(padding[0], padding[1], padding[2], padding[3], mapState.additionalMapScalePadding);

        // Update the menu if it has changed and refresh speed dial button
        if (!Objects.equals(mapState.menuResId, menuResId)) {
            // Objects.equals copes with null menu ids; the speed dial is rebuilt only when the id
            // really changes.
            menuResId = mapState.menuResId;
            updateSpeedDial();
        }
    }
    // ---------------------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------------
    public static void applyInteractionLock(boolean enabled, MapBoxFragment.MapInteraction interaction) {
        interaction.setInteractionLocked(enabled);
    }

    public final void setMapInteractionEnabled(boolean enabled) {
        // Applied to the child map directly, unlike the lock methods that wait for a map
        // interaction.
        mapBoxFragment.setInteractionEnabled(enabled);
    }

    public static void applyMapLock(boolean locked, MapBoxFragment.MapInteraction interaction) {
        interaction.setMapLocked(locked);
    }

    public final void setMapLocked(boolean locked) {
        // Locks the map's own gestures through the interaction; it changes neither the mapLocked
        // field nor the lock button.
        withMapInteraction(interaction -> applyMapLock(locked, interaction));
    }
    // ---------------------------------------------------------------------------------------------

    /**
     * Callable method that wraps all async UI interactions based on the completion of the map.
     *
     * @param onReadyListener {@link ResultListener} delegated when the map is ready.
     */
    public void withMapInteraction(ResultListener<MapBoxFragment.MapInteraction> onReadyListener) {
        if (mapBoxFragment != null) {
            // With no child map the listener is never called, so callers get no result.
            mapBoxFragment.requestInteraction(onReadyListener);
        }
    }
    // ---------------------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------
    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isMapLocked() {
        // Tracks the lock button's state, not the interaction lock set by setMapLocked.
        return mapLocked;
    }

    public void reloadMap() {
        if (mapBoxFragment != null) {
            // Does nothing before the child map exists.
            mapBoxFragment.reloadMap();
        }
    }
}
