/*
 * Hosts the app's shell: a map fragment behind a main fragment container, a drawer with a header
 * and several menus, and a bottom navigation bar. A NavFragmentController fills the container with
 * module screens and keeps each menu's selection in step; MainActivity mirrors that selection onto
 * the bottom bar and its drawer copy. Startup runs as a chain: onCreate may show a splash dialog,
 * and its close broadcast leads to registration or to at most one startup dialog per call to
 * showStartupDialogs. Map events reach the activity as the map's listener and are passed on, in
 * order, to every entry of mapListeners. Layout passes of the container keep the map's buttons
 * clear of a screen's toolbar and cards, and update() reapplies bottom bar, map padding,
 * background and status bar colour for the current screen.
 */
package com.zendelix.showcase;

import purchase.PurchaseSuccessDialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import maps.SelectedMap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.Target;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.zendelix.navigation.R;
import com.zendelix.sdk.OAGlide;
import com.zendelix.sdk.OAImage;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.api.sync.ContentReachRepository;
import com.zendelix.sdk.api.sync.Repository;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.geojson.edit.Segment;
import com.zendelix.sdk.objects.ooi.LogonOrganization;
import com.zendelix.sdk.objects.ooi.Permission;
import com.zendelix.sdk.objects.ooi.snippet.KnowledgePageSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.verbose.User;
import com.zendelix.showcase.framework.BaseFragment;
import com.zendelix.showcase.framework.MapBaseFragment;
import com.zendelix.showcase.framework.ModuleFragment;
import com.zendelix.showcase.framework.navigation.MenuLayout;
import com.zendelix.showcase.framework.views.StandardButton;
import com.zendelix.showcase.map.MapAppearance;
import com.zendelix.showcase.map.MapBoxFragment;
import com.zendelix.showcase.map.MapFragment;
import com.zendelix.showcase.map.LocateButtonState;
import com.zendelix.showcase.settings.PaywallAppStartManager;
import com.zendelix.showcase.settings.PreferenceStore;
import com.zendelix.showcase.settings.VersionInfo;
import com.zendelix.showcase.settings.VersionInstall;
import com.zendelix.showcase.settings.VersionState;
import com.zendelix.showcase.settings.VersionUpdate;

import app.auth.ForceRegistrationDialogFragment;
import auth.LoginDialogFragment;
import auth.RegistrationSettings;
import auth.SessionLoader;

import app.ui.ChristmasPresentDialog;
import app.ui.GdprConsentFragment;
import app.ui.TrackRecorderModuleFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import knowledge.KnowledgePageFragment;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.function.Consumer;

import planner.TourPlannerViewModel;

import util.ColorUtils;
import util.DeviceUtils;
import app.util.ResourceLookup;

import app.deeplink.BillingViewModel;
import app.deeplink.DeepLinkHandler;
import deeplink.LaunchTracker;
import deeplink.UserTracker;

import dialogs.AlertDialogFragment;
import dialogs.AppDialogFragment;
import dialogs.DialogClosedReceiver;

import utils.FragmentUtils;
import utils.MembershipUtils;

import app.category.AppRepositories;

import navigation.ContentPadding;
import app.menu.NavFragmentController;
import app.menu.NavItemType;
import app.menu.OoiNavigator;
import app.menu.PopupMenuHolder;
import navigation.RemoteMenuFragment;

import app.viewmodel.AppStartViewModel;
import viewmodel.ConsentManager;
import app.viewmodel.UserViewModel;

import billing.BillingService;
import billing.ProductId;
import purchase.PurchaseManager;

import features.NavigationFeature;

import recorder.RecorderApi;
import recording.RecordingStateStore;

import tracking.TrackingModels;
import tracking.TrackingSettings;

import ec.DimensionUtils;

import permissions.LocationPermissionHelper;

import startup.StartupTasks;

import splash.SplashScreenDialog;

/**
 * Serves as host, navigator, map listener and map delegate for the module screens at once, so most
 * screens reach navigation, dialogs and the map through this one object rather than through each
 * other.
 */
public class MainActivity extends AppCompatActivity implements ModuleFragment.Host, ModuleFragment.Navigator,
        NavigationView.OnNavigationItemSelectedListener, BaseFragment.Callbacks, MapFragment.MapFragmentListener,
        MapFragment.FullscreenListener, BottomNavigationView.OnNavigationItemSelectedListener, RemoteMenuFragment.Listener,
        ModuleFragment.MapInteractionSource, BaseFragment.MapDelegate, MapBaseFragment.MapHost {

    public DrawerLayout drawerLayout;
    public BottomNavigationView bottomNavigationView;
    public NavigationView navigationView;
    public MenuLayout bottomNavigationMirror;
    public MenuLayout activitiesMenu;
    public LinearLayout headerLayout;
    public ImageView headerImage;
    public LinearLayout proMembershipLayout;
    public StandardButton loginButton;
    public View statusBarPlaceholder;
    public MapFragment mapFragment;
    public ActionMode actionMode;
    public NavFragmentController navigationController;

    /**
     * Ordered fan-out list for map events: each callback below walks it in registration order, and
     * addMapListener keeps a listener from appearing twice, so no listener hears one event twice.
     */
    public final List<MapFragment.MapFragmentListener> mapListeners = new ArrayList<>();

    public DeepLinkHandler intentHandler;
    public BillingService purchaseViewModel;
    public AppStartViewModel appVersionViewModel;

    /**
     * Pixels the bottom bar is pushed down: 0 while shown, the bar's full height while hidden. It
     * is saved and restored across recreation so a hidden bar stays hidden after a rotation.
     */
    public int bottomBarTranslation;
    /**
     * Set when registration is asked for while the splash dialog is still up; the splash close
     * receiver then runs prepareRegistration instead of the startup dialogs. Saved across
     * recreation for the same reason.
     */
    public boolean showForceRegistration;
    // The map's buttons were moved clear of a screen's toolbar or cards.
    private boolean mapButtonsMoved;

    /**
     * Kept in a field so the very same listener object goes to registerListener in onStart and to
     * unregisterListener in onStop; two separate evaluations of the method reference need not give
     * equal objects.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = this::onSettingsChanged;

    /**
     * Reacts to any change of the tracking settings, whatever the key, and only refreshes the
     * track recorder menu entry when the navigation feature is on.
     */
    private void onSettingsChanged(SharedPreferences preferences, String key) {
        if (NavigationFeature.isEnabled(getApplicationContext())) {
            updateTrackRecorderMenu();
        }
    }

    // region Receivers

    public final DialogClosedReceiver splashReceiver = new DialogClosedReceiver() {
        // Runs once the splash dialog reports it has closed, which is only heard between onStart
        // and onStop, where the receiver is registered.
        @Override
        public void onDialogClosed() {
            // With the organization login enabled no startup dialogs are offered here at all;
            // onUserChanged shows the login screen for that setup instead.
            if (getResources().getBoolean(R.bool.dms__enabled)) {
                return;
            }

            // Do not show any start up dialogs when there is the viewranger merge login
            if (getResources().getBoolean(R.bool.viewranger_merge__enabled)) {
                if (hasDialog("tag_login_screen_dialog")) {
                    return;
                }
            }

            // The flag was set by showRegistrationIfNeeded when it found the splash still showing,
            // so the deferred registration takes the splash's place here.
            if (!showForceRegistration) {
                // Show any start up dialogs
                mapFragment.withMapInteraction(MapBoxFragment.MapInteraction::onSplashScreenClosed);

                // True lets the chain in showStartupDialogs reach the consent screen and the
                // location permission request, which are skipped otherwise.
                showStartupDialogs(true);
            } else {
                // Runs the registration check again, now that no splash dialog is in the fragment
                // manager, so this time the dialog is shown instead of deferred.
                prepareRegistration();
            }
        }
    };

    /**
     * Runs once the forced registration dialog reports it has closed, again only while the
     * activity is started.
     */
    public final DialogClosedReceiver registrationReceiver = new DialogClosedReceiver() {
        @Override
        public void onDialogClosed() {
            if (getResources().getBoolean(R.bool.dms__enabled)) {
                return;
            }

            // Do not show any start up dialogs when there is the viewranger merge login
            if (getResources().getBoolean(R.bool.viewranger_merge__enabled)) {
                if (hasDialog("tag_login_screen_dialog")) {
                    return;
                }
            }
            // Stays false, so after registration showStartupDialogs can only offer the tutorial,
            // the survey or the present dialog, never the consent screen or the permission
            // request.
            boolean allowPermissionRequest = false;

            // Show any start up dialogs once the registration has been closed
            mapFragment.withMapInteraction(MapBoxFragment.MapInteraction::onRegistrationClosed);

            showStartupDialogs(allowPermissionRequest);
        }
    };

    // endregion

    // region onClicks

    private void onLoginClicked(View view) {
        // The drawer is closed first so the registration screen is not left behind an open drawer.
        drawerLayout.closeDrawer(8388611, true);

        // Registration is shown on behalf of the current module screen for the community feature;
        // with no screen in the container the click does nothing beyond closing the drawer.
        ModuleFragment fragment = getCurrentFragment();
        if (fragment != null) {
            OoiNavigator.showRegistrationForFeature(fragment, NavItemType.COMMUNITY);
        }
    }

    private void onStartSearchClicked(View view) {
        drawerLayout.closeDrawer(8388611, true);
        // Search is opened as a separate activity, not as a module in the fragment container.
        startActivity(UriIntentFactory.createSearchIntent(this));
    }

    private void onProMembershipClicked(View view) {
        // Pairs with the impression tracked in onUserChanged when the pro membership button
        // becomes visible, both under the menu source.
        AnalyticsTracker.trackClick(AnalyticsTracker.ImpressionSource.MENU);

        drawerLayout.closeDrawer(8388611, true);
        OoiNavigator.showHelpPage(getCurrentFragment());
    }

    // endregion

    // region Menu

    public final void updateTrackRecorderMenu() {
        // The recorder state is read fresh on every call, so the icon always reflects the stored
        // recorder state, not a cached one.
        RecordingStateStore settings = new RecordingStateStore(this);
        boolean navigationMode = settings.templateMode() == TrackingModels.TemplateMode.NAVIGATION;
        boolean recording = settings.state() == RecorderApi.RecorderState.STARTED;
        Drawable icon = null;
        // Only in navigation template mode does the entry get the short navigation start title;
        // otherwise null is passed on as the title.
        String title = navigationMode ? getString(R.string.nav_start_short) : null;
        NavItemType type = NavItemType.TRACK_RECORDER;
        MenuItem item = navigationController.getMenuItem(type);
        // Apps whose menus have no track recorder entry stop here, which makes the method harmless
        // to call from anywhere.
        if (item == null) {
            return;
        }
        if (recording) {
            // While recording, DST tint mode leaves the drawable's own colours untouched, so the
            // dedicated active icons keep their colours. Which of the two is used follows
            // item.isChecked(), so selecting another tab requires this method to run again, as
            // selectBottomBarItem does.
            MenuItemCompat.setIconTintMode(item, PorterDuff.Mode.DST);
            icon = ContextCompat.getDrawable(getApplicationContext(),
                    item.isChecked()
                            ? com.zendelix.zugspitzregion.R.drawable.menu_track_recorder_icon_selected_and_navigation_active
                            : com.zendelix.zugspitzregion.R.drawable.menu_track_recorder_icon_not_selected_and_navigation_active);
        } else {
            // When not recording, SRC_IN lets the menu's tint recolour the default icon, and icon
            // stays null.
            MenuItemCompat.setIconTintMode(item, PorterDuff.Mode.SRC_IN);
        }
        navigationController.updateTypeAppearance(type, title, icon);
    }

    /**
     * Invoked by the controller after it changes a menu; the menu is matched by identity against
     * each view that owns one, and a menu owned by none of them, such as the detached footer menu,
     * triggers no redraw.
     */
    private void refreshMenu(Menu menu) {
        if (menu == bottomNavigationView.getMenu()) {
            bottomNavigationView.invalidate();
        } else if (menu == navigationView.getMenu()) {
            navigationView.invalidate();
        } else if (menu == activitiesMenu.getMenu()) {
            activitiesMenu.invalidate();
        }
    }

    /**
     * Marks the bottom bar and its drawer mirror as showing the item with the same id; an item
     * that exists only in the drawer leaves both bars untouched.
     */
    public final void selectBottomBarItem(MenuItem item) {
        if (item != null && bottomNavigationView != null) {
            MenuItem menuItem = bottomNavigationView.getMenu().findItem(item.getItemId());
            if (menuItem != null) {
                // The listener is detached while the selection is set, because setSelectedItemId
                // would otherwise call onNavigationItemSelected, which selects the item again
                // through the controller and calls back into this method.
                bottomNavigationView.setOnNavigationItemSelectedListener(null);
                bottomNavigationView.setSelectedItemId(item.getItemId());
                bottomNavigationView.setOnNavigationItemSelectedListener(this);

                if (bottomNavigationMirror != null) {
                    bottomNavigationMirror.setOnNavigationItemSelectedListener(null);
                    bottomNavigationMirror.setSelectedItemId(item.getItemId());
                    bottomNavigationMirror.setOnNavigationItemSelectedListener(this);
                }

                // The recorder icon depends on whether its item is checked, so it is refreshed
                // after every selection change.
                updateTrackRecorderMenu();
            }
        }
    }

    /**
     * Only acts on apps with a coloured, non-inverted bottom bar, and only when the generated
     * selected-text colour is hard to read: a contrast ratio below 4.5 against black, say 3.2,
     * swaps in white for the checked item; a ratio of 7 keeps the theme's colours.
     */
    public final void applyBottomBarTint() {
        Context context = getApplicationContext();
        if (DeviceUtils.hasColoredBottomBar(context) &&
                !context.getResources().getBoolean(R.bool.customer_colors__bottom_bar_inverted)) {
            final double contrast = ColorUtils.contrastRatio(
                    ContextCompat.getColor(context, R.color.customer_colors__appbuilder_generated_bottom_bar_text_selected),
                    ContextCompat.getColor(context, R.color.oa_black));
            if (contrast < 4.5) {
                // ColorStateList uses the first state set that matches, so the checked item gets
                // white and every other enabled item gets the generated text colour.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{android.R.attr.state_enabled}
                };
                int[] colors = new int[]{
                        ContextCompat.getColor(context, R.color.oa_white),
                        ContextCompat.getColor(context, R.color.customer_colors__appbuilder_generated_bottom_bar_text)};
                bottomNavigationView.setItemIconTintList(new ColorStateList(states, colors));
                bottomNavigationView.setItemTextColor(new ColorStateList(states, colors));
            }
        }

    }

    // endregion

    private void onUserChanged(User user) {
        // A signed-in user hides the login button; the pro membership button shows only when
        // purchases are enabled and the user has no pro membership, and each time it is shown an
        // impression is tracked.
        if (user != null) {
            if ((user.getMembership() != null && user.getMembership().isProUser())
                    || !PurchaseManager.isEnabled(this)) {
                proMembershipLayout.setVisibility(View.GONE);
            } else {
                AnalyticsTracker.trackImpression(AnalyticsTracker.ImpressionSource.MENU);
                proMembershipLayout.setVisibility(View.VISIBLE);
            }
            loginButton.setVisibility(View.GONE);
        } else {
            // A signed-out user is sent to registration on launch when the app is configured for
            // it and the user has not dismissed it before.
            RegistrationSettings p = new RegistrationSettings(getApplicationContext());

            if (getResources().getBoolean(R.bool.community__show_registration_on_launch) && !p.isDismissed()) {
                prepareRegistration();
            }

            proMembershipLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }

        // Runs for both null and signed-in users, so the tracker also learns of sign-outs.
        UserTracker.setUser(user);

        // Show/hide organization login
        if (getResources().getBoolean(R.bool.dms__enabled)) {
            // Organization login setup: the header image is reset on every user change and only
            // shown again when an active organization is known.
            RepositoryManager manager = RepositoryManager.instance(getApplicationContext());

            headerImage.setVisibility(View.GONE);
            // Padding of 32dp on each side and a maximum height of 200dp keep an organization logo
            // of any size inside the header.
            int padding = DimensionUtils.dpToPx(this, 32.0f);
            headerImage.setPadding(padding, padding, padding, padding);
            int maxHeight = DimensionUtils.dpToPx(this, 200.0f);
            headerImage.setMaxHeight(maxHeight);

            if (user == null) {
                // Without a user this setup has nothing to show, so the login dialog replaces
                // whatever is on the back stack.
                showLoginScreen();
            } else {
                String activeLogonOrganizationId = manager.get(RepositoryManager.StringSyncSetting.CMS_ACTIVE_LOGON_ORGANIZATION);
                if (activeLogonOrganizationId != null) {
                    LogonOrganization activeLogonOrganization = MembershipUtils.findLogonOrganization(user, activeLogonOrganizationId);
                    // Clearing the image first keeps the previous organization's logo from showing
                    // while a new one loads, or at all when the new organization has no logo.
                    headerImage.setImageResource(0);
                    headerImage.setVisibility(View.VISIBLE);
                    if (activeLogonOrganization != null && activeLogonOrganization.getLogoId() != null) {
                        // The logo keeps its alpha channel and original size, decoded as
                        // ARGB_8888, and fades in at low load priority.
                        OAGlide.with(this)
                                .load(OAImage
                                        .builder(activeLogonOrganization.getLogoId())
                                        .alpha(true)
                                        .build())
                                .priority(Priority.LOW)
                                .format(DecodeFormat.PREFER_ARGB_8888)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(headerImage);
                    }
                }

                // Facility permissions of the user decide whether the search entry is visible:
                // only VIEW_OF among them shows it, together with a config whose single parameter
                // filters on type facility as a multi-value.
                Set<Permission> permissions = MembershipUtils.getPermissions(user, OoiType.FACILITY);

                ObjectNode data = ObjectMappers.getSharedMapper().createObjectNode()
                        .set("parameters", ObjectMappers.getSharedMapper().createArrayNode()
                                .add(ObjectMappers.getSharedMapper().createObjectNode()
                                        .put("name", "type")
                                        .put("value", "facility")
                                        .put("type", "multiValue"))
                        );

                navigationController.setVisibleForConfig(NavItemType.SEARCH, data, permissions.contains(Permission.VIEW_OF));

                // Refreshes the organization data after each user change in this setup; onCreate
                // does the same once on a fresh start.
                OAApplication.refreshOrganization(this);
            }
        }
    }

    /**
     * Runs initializeContent through the OAX utility and then hands its Void result to
     * showRegistrationIfNeeded, so the session load comes first in this chain.
     */
    public final void prepareRegistration() {
        new OAX(this).util()
                .block(this::initializeContent)
                .async(this::showRegistrationIfNeeded);
    }

    private void initializeContent() {
        SessionLoader.load(getApplicationContext());
    }

    private void showRegistrationIfNeeded(final Void aVoid) {
        // The result can arrive after the activity has gone, and no fragment transaction may be
        // started then.
        if (!FragmentUtils.isActivityAlive(this)) {
            return;
        }

        // A splash dialog still on screen would cover the registration, so the request is recorded
        // in the flag and replayed by the splash close receiver.
        if (getSupportFragmentManager().findFragmentByTag("tag_splash_screen_dialog") != null) {
            showForceRegistration = true;
        } else {
            // The back stack is emptied first so showDialog attaches the registration dialog to
            // the screen that remains as the current module.
            getSupportFragmentManager().popBackStack(null, 1);

            showDialog(ForceRegistrationDialogFragment.newInstance(true, false), "tag_registration_screen_dialog");
        }
    }

    /**
     * Empties the back stack and shows the login dialog on the remaining module screen, under the
     * tag the close receivers check with hasDialog.
     */
    public final void showLoginScreen() {
        getSupportFragmentManager().popBackStack(null, 1);

        showDialog(LoginDialogFragment.newInstance(), "tag_login_screen_dialog");
    }

    /**
     * Maps a purchase state to the progress dialog: preparing and finishing each show a message,
     * every other state hides it. The title passed when hiding is never shown.
     */
    private void onPurchaseStateChanged(BillingService.PurchaseState state) {
        boolean showAlert = true;
        int titleId;

        if (state == BillingService.PurchaseState.PREPARING_PURCHASE) {
            titleId = R.string.alert_purchase_prepare;
        } else if (state == BillingService.PurchaseState.FINISHING_PURCHASE) {
            titleId = R.string.alert_purchase_complete;
        } else {
            showAlert = false;
            titleId = com.zendelix.zugspitzregion.R.string.pleaseWait;
        }

        showProgressDialog(showAlert, titleId, "tag_iap_progress_dialog");
    }

    /**
     * Only the two pro products end with the success dialog; other purchases close without one.
     */
    private void onPurchaseSuccess(ProductId product) {
        if (product == ProductId.PRO || product == ProductId.PRO_PLUS) {
            PurchaseSuccessDialog.newInstance().show(getSupportFragmentManager(), "tag_iap_success_dialog");
        }
    }

    /**
     * A null show is treated like false. While a dialog with the tag exists no second one is
     * built, so its message stays as first shown: a preparing dialog still reads as preparing when
     * the state moves to finishing.
     */
    public final void showProgressDialog(Boolean show, int messageResourceId, String dialogTag) {
        AppDialogFragment progressDialog = (AlertDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(dialogTag);

        if (show != null && show) {
            if (progressDialog == null) {
                AlertDialogFragment
                        .builder().progress(true)
                        .message(getResources().getString(messageResourceId))
                        .cancelable(false)
                        .cancelOnTouchOutside(false)
                        .build()
                        .show(getSupportFragmentManager(), dialogTag);
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    // region Activity Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme from the manifest is applied before super.onCreate and before any view is
        // created, since views take their styling at inflation.
        applyAppTheme();

        super.onCreate(savedInstanceState);

        // Window extras and configuration
        DeviceUtils.setupStatusBar(getWindow(), getApplicationContext());
        DeviceUtils.setupNavigationBar(getWindow(), getApplicationContext());

        setContentView(com.zendelix.zugspitzregion.R.layout.activity_main);

        // Only a recreated activity restores the deferred registration flag; a fresh start begins
        // with false.
        if (savedInstanceState != null) {
            showForceRegistration = savedInstanceState
                    .getBoolean("state_show_force_registration_after_splash_screen", false);
        }

        // The view model outlives recreation and is needed by trackAppOpen later in this method.
        appVersionViewModel = new ViewModelProvider(this)
                .get(AppStartViewModel.class);

        bottomBarTranslation = savedInstanceState != null
                ? savedInstanceState.getInt("state_translation_bottom_bar")
                : 0;

        // Map Fragment
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(com.zendelix.zugspitzregion.R.id.map_fragment);
        // Runs on every layout pass of the container and is never removed, so moving the map's
        // buttons follows each change in a screen's toolbar or cards.
        findViewById(com.zendelix.zugspitzregion.R.id.main_fragment_container).getViewTreeObserver()
                .addOnGlobalLayoutListener(this::keepMapButtonsClear);

        // Load the Nav Menu
        navigationView = (NavigationView) findViewById(com.zendelix.zugspitzregion.R.id.nav_view);

        // Menus and drawables looked up by name may not exist in a given app build; a 0 id means
        // absent and the inflation is skipped.
        int navMenuResId = ResourceLookup.getIdentifier(this, "appbuilder__menu__main", "menu");
        if (navMenuResId != 0) {
            navigationView.inflateMenu(navMenuResId);
        }

        drawerLayout = (DrawerLayout) findViewById(com.zendelix.zugspitzregion.R.id.drawer_layout);

        // Setup the status bar placeholder for the header layout
        headerLayout = (LinearLayout) navigationView.getHeaderView(0);
        statusBarPlaceholder = headerLayout.findViewById(com.zendelix.zugspitzregion.R.id.status_bar_placeholder);
        bottomNavigationMirror = (MenuLayout) headerLayout
                .findViewById(com.zendelix.zugspitzregion.R.id.header_layout_bottom_navigation_mirror_menu);
        // The mirror repeats the bottom bar inside the drawer header and routes its selections
        // through the same handler as the bottom bar.
        bottomNavigationMirror.setOnNavigationItemSelectedListener(this);

        if (!getResources().getBoolean(R.bool.menu__mirror_bottom_bar_to_main_menu)) {
            if (bottomNavigationMirror != null) {
                bottomNavigationMirror.setVisibility(View.GONE);
            }
        }

        activitiesMenu = (MenuLayout) headerLayout.findViewById(com.zendelix.zugspitzregion.R.id.header_layout_activities_menu);
        // The activities menu is optional in the same way as the main drawer menu.
        int activitiesMenuResId = ResourceLookup.getIdentifier(this, "appbuilder__menu__activities", "menu");
        if (activitiesMenuResId != 0) {
            activitiesMenu.inflateMenu(activitiesMenuResId);
        }
        activitiesMenu.setOnNavigationItemSelectedListener(this);

        // Header
        loginButton = (StandardButton) headerLayout.findViewById(com.zendelix.zugspitzregion.R.id.btn_login);
        loginButton.setOnClickListener(this::onLoginClicked);

        // Header image
        headerImage = (ImageView) headerLayout.findViewById(com.zendelix.zugspitzregion.R.id.image_view_visual);
        // Without a header drawable the image stays hidden, unless the organization login setup
        // later shows a logo there.
        int headerDrawableId = ResourceLookup.getIdentifier(this, "menu__header", "drawable");
        if (headerDrawableId != 0) {
            headerImage.setImageResource(headerDrawableId);
            headerImage.setVisibility(View.VISIBLE);
        } else {
            headerImage.setVisibility(View.GONE);
        }

        final EditText startSearchEditText = (EditText) headerLayout
                .findViewById(com.zendelix.zugspitzregion.R.id.edit_text_start_search);
        startSearchEditText.setOnClickListener(this::onStartSearchClicked);
        // A focus gain is turned into a click, so the search opens even when the first tap only
        // focuses the field instead of clicking it.
        startSearchEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                startSearchEditText.performClick();
            }
        });

        // Pro Membership
        proMembershipLayout = (LinearLayout) headerLayout
                .findViewById(com.zendelix.zugspitzregion.R.id.btn_layout_start_pro_membership);

        Button promoteButton = (Button) headerLayout
                .findViewById(com.zendelix.zugspitzregion.R.id.btn_start_pro_membership);
        promoteButton.setOnClickListener(this::onProMembershipClicked);

        navigationView.setNavigationItemSelectedListener(this);

        //Bottom bar
        bottomNavigationView = (BottomNavigationView) findViewById(com.zendelix.zugspitzregion.R.id.bottom_navigation_view);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // Tint is applied before the saved translation so the bar appears in its final colours and
        // position at once.
        applyBottomBarTint();
        bottomNavigationView.setTranslationY(bottomBarTranslation);

        // Load fragments from bottom navigation
        navigationController = new NavFragmentController(this,
                getSupportFragmentManager(),
                com.zendelix.zugspitzregion.R.id.main_fragment_container);

        // The controller owns which module fits each menu item; every menu it should know is
        // inflated through it so ids map to module types.
        navigationController.setMapDelegate(this);

        navigationController.inflateMenu(R.menu.appbuilder__menu__bottom_bar, bottomNavigationView.getMenu());
        if (navMenuResId != 0) {
            navigationController.inflateMenu(navMenuResId, navigationView.getMenu());
        }

        // The footer is inflated into a detached popup menu only so the controller learns its
        // items; the visible copy is added to the drawer just below.
        navigationController.inflateMenu(com.zendelix.zugspitzregion.R.menu.menu_main_static_footer,
                new PopupMenuHolder(this)
                        .setMenuResource(com.zendelix.zugspitzregion.R.menu.menu_main_static_footer)
                        .getMenu());

        // Append static menu footer to the main menu
        navigationView.inflateMenu(com.zendelix.zugspitzregion.R.menu.menu_main_static_footer);

        // Tint the emergency call item red
        MenuItem item = navigationView.getMenu()
                .findItem(com.zendelix.zugspitzregion.R.id.menu_main_static_footer_emergency_call);
        if (item != null) {
            // Clearing the drawer's tint list affects every item, not just the emergency one; this
            // is what lets that item keep its own red tint.
            navigationView.setItemIconTintList(null);
            DeviceUtils.tintMenuItem(this, item, com.zendelix.zugspitzregion.R.color.oa_red_delete);
        }

        if (activitiesMenuResId != 0) {
            navigationController.inflateMenu(activitiesMenuResId, activitiesMenu.getMenu());
        }

        // From here on every menu change made by the controller redraws the view that owns the
        // menu.
        navigationController.setMenuListener(this::refreshMenu);

        if (savedInstanceState != null) {
            // Restores which modules the controller had open; -1 means no bottom bar item was
            // checked when the state was saved.
            navigationController.restoreState(savedInstanceState.getParcelable("state_fragment_adapter"), this.getClassLoader());
            int selectedItemId = savedInstanceState.getInt("state_selected_bottom_bar_item", -1);
            if (selectedItemId != -1) {
                selectBottomBarItem(bottomNavigationView.getMenu().findItem(selectedItemId));
            }
        } else {
            // By default we start on the first item in the bottom navigation view
            navigationController.reselectItem(bottomNavigationView.getMenu().getItem(0));
            selectBottomBarItem(bottomNavigationView.getMenu().getItem(0));
        }

        ViewModelProvider viewModelProvider = new ViewModelProvider(this);

        UserViewModel userViewModel = viewModelProvider.get(UserViewModel.class);

        // Register to user changes
        userViewModel.getUser().observe(this, this::onUserChanged);

        // IAP Monitoring
        if (getResources().getBoolean(R.bool.in_app_purchases__enabled)) {
            // Both observers below watch the same results, so each result drives both the progress
            // dialog and the success dialog.
            purchaseViewModel = viewModelProvider.get(BillingViewModel.class);

            purchaseViewModel.getPurchaseResults()
                    .observe(this, result -> onPurchaseStateChanged(result.getState()));

            purchaseViewModel.getPurchaseResults()
                    .observe(this, result -> onPurchaseSuccess(result.getProductId()));
        }


        // Register intent handlers
        intentHandler = new DeepLinkHandler(this, this);

        // A launch from the recent apps list counts as deep linked so its old intent is not
        // handled again; otherwise the intent is tried as a link first and, only when that fails,
        // as a click action.
        boolean isDeeplinked = DeepLinkHandler.hasFlag(getIntent(), Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                || intentHandler.handleIntent(this, getIntent())
                || intentHandler.handleClickAction(this, getIntent());

        if (!isDeeplinked) {
            LaunchTracker.trackRegularLaunch(this);
        } else {
            LaunchTracker.trackDeepLinkLaunch(this);
        }

        // Everything in this block runs once per fresh start, not after a rotation or other
        // recreation.
        if (savedInstanceState == null) {
            OAApplication.refreshOrganization(this);

            // Reset any pending purchase listeners
            PurchaseManager.resetPendingPurchases(this);

            trackAppOpen();

            RecordingStateStore trackRecorderSettings = new RecordingStateStore(this);

            // Clean up pending change records in the background
            RepositoryManager.instance(this)
                    .utils()
                    .cleanupPendingSyncData(trackRecorderSettings.getLastSync())
                    .async(null);

            // An active recording takes priority over the splash: its module opens, through the
            // menu when the app has a track recorder entry, directly otherwise.
            if (trackRecorderSettings.state() != RecorderApi.RecorderState.STOPPED) {
                if (!onNavigationType(NavItemType.TRACK_RECORDER)) {
                    openFragment(TrackRecorderModuleFragment.newInstance(this), null);
                }
            } else {
                // The splash is skipped for deep links, and not shown twice if the fragment
                // manager already restored one.
                if (!isDeeplinked) {
                    if (getResources().getBoolean(R.bool.splash__enabled)) {
                        if (getSupportFragmentManager().findFragmentByTag("tag_splash_screen_dialog") == null) {
                            SplashScreenDialog.newInstance().show(getSupportFragmentManager(), "tag_splash_screen_dialog");
                        }
                    }
                }
            }
        }

        updateTrackRecorderMenu();

        // One-shot listener: on the first layout of the header it sizes the status bar
        // placeholder, removes itself and adds the remote menu fragment. Allowing state loss lets
        // that commit go through even if state was already saved by then.
        headerLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        statusBarPlaceholder.getLayoutParams().height = DimensionUtils.getStatusBarHeight(MainActivity.this);
                        if (!FragmentUtils.isActivityAlive(MainActivity.this)) {
                            return;
                        }
                        headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(com.zendelix.zugspitzregion.R.id.remote_menu_fragment_container,
                                        RemoteMenuFragment.newInstance(MainActivity.this))
                                .commitAllowingStateLoss();
                    }
                });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Unlike onCreate, there is no check for a launch from history here, as a new intent
        // reaches a running activity.
        boolean isDeeplinked = intentHandler.handleIntent(this, intent)
                || intentHandler.handleClickAction(this, intent);

        if (!isDeeplinked) {
            LaunchTracker.trackRegularLaunch(this);
        } else {
            LaunchTracker.trackDeepLinkLaunch(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Content reach data is flushed on real pauses only; a pause for a rotation or other
        // configuration change skips it.
        if (!isChangingConfigurations()) {
            RepositoryManager.instance(this).getContentReach().flush();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // notify the IAP workflow so it can finish if necessary
        if (purchaseViewModel != null) {
            // Lets a purchase that was in progress when the app went to the background finish once
            // it is visible again.
            purchaseViewModel.resumePendingPurchase();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Store properties
        outState.putInt("state_translation_bottom_bar", bottomBarTranslation);

        // Store the fragment adapter
        outState.putParcelable("state_fragment_adapter", navigationController.saveState());

        // Store the selected bottom bar item
        Menu menu = bottomNavigationView.getMenu();
        int selectedItemId = -1;
        // If more than one item were checked, the last one found wins; with none checked the -1
        // sentinel is stored.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != null && item.isChecked()) {
                selectedItemId = item.getItemId();
            }
        }
        outState.putInt("state_selected_bottom_bar_item", selectedItemId);

        // keep the state of the forced registration after splash screen
        outState.putBoolean("state_show_force_registration_after_splash_screen", showForceRegistration);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both receivers and the settings listener are active only between onStart and onStop; a
        // dialog closed while the activity is stopped is not heard.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(splashReceiver, DialogClosedReceiver.filterFor(SplashScreenDialog.class));
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(registrationReceiver, DialogClosedReceiver.filterFor(ForceRegistrationDialogFragment.class));

        // Watch out for settings changes
        TrackingSettings.registerListener(getApplicationContext(), preferenceListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(splashReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(registrationReceiver);

        // Stop watching out for settings changes
        TrackingSettings.unregisterListener(getApplicationContext(), preferenceListener);
    }

    @Override
    public void onBackPressed() {
        // Back closes the open drawer first, then lets the current module handle it, and only then
        // applies the activity's own rules.
        if (drawerLayout.isDrawerOpen(8388611)) {
            drawerLayout.closeDrawer(8388611, true);
        } else {
            ModuleFragment fragment = navigationController.getCurrentFragment();
            if (fragment == null) {
                super.onBackPressed();
            } else if (!fragment.handleBackPressed()) {
                // With nothing on the controller's back stack and another tab selected, back
                // returns to the first tab instead of leaving.
                MenuItem firstItem = bottomNavigationView.getMenu().getItem(0);
                if (navigationController.getBackStackCount() == 0 && firstItem != null
                        && bottomNavigationView.getSelectedItemId() != firstItem.getItemId()) {
                    bottomNavigationView.setSelectedItemId(firstItem.getItemId());
                } else if (navigationController.getBackStackCount() == 0 && firstItem != null
                        && bottomNavigationView.getSelectedItemId() == firstItem.getItemId()) {
                    NavItemType type = NavItemType.ROUTE_PLANNER;
                    MenuItem routePlannerItem = navigationController.getMenuItem(type);
                    // Read as (route planner tab selected) or (no exit dialog needed) or (API
                    // level 31 or higher); any of these ends with the default back handling.
                    // Otherwise the route planner opens with an extra asking it to show its exit
                    // dialog.
                    if (routePlannerItem != null && bottomNavigationView.getSelectedItemId() == routePlannerItem.getItemId()
                            || !new ViewModelProvider(this).get(TourPlannerViewModel.class).shouldShowExitDialog()
                            || Build.VERSION.SDK_INT >= 31) {
                        super.onBackPressed();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("show_exit_dialog", true);
                        navigateToType(type, intent);
                    }
                } else {
                    // Back stack entries remain, so the default handling pops them.
                    super.onBackPressed();
                }
            }
        }
    }

    // endregion

    public final void setBottomBarVisible(boolean show) {
        // Hiding the bar also locks the drawer closed; showing it unlocks it. The running
        // animation is cancelled first so quick toggles end at the last requested translation.
        final int bottomBarHeight = DimensionUtils.getBottomBarHeight(this);
        if (show) {
            bottomBarTranslation = 0;
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            bottomBarTranslation = bottomBarHeight;
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        bottomNavigationView.animate().cancel();
        bottomNavigationView.animate()
                .translationY(bottomBarTranslation)
                .start();
    }

    // region App Settings

    public final void applyAppTheme() {
        // Reads the application theme from the package's own manifest entry; failing to find the
        // own package is turned into an unchecked exception, which stops onCreate.
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
            int theme = ai.theme;
            setTheme(theme);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Records the app version and reports exactly one of installed, updated or started, then asks
     * for a sync of that data and runs the startup tasks.
     */
    public final void trackAppOpen() {
        RepositoryManager manager = RepositoryManager.instance(this);
        VersionState versionState = new VersionInfo(this).recordVersion();
        appVersionViewModel.onVersionEvent(versionState);
        if (versionState instanceof VersionInstall) {
            manager.getContentReach().track(ContentReachRepository.InternalAspect.APP_INSTALLED);
        } else if (versionState instanceof VersionUpdate) {
            manager.getContentReach().track(ContentReachRepository.InternalAspect.APP_UPDATED);
        } else {
            manager.getContentReach().track(ContentReachRepository.InternalAspect.APP_STARTED);
        }
        manager.requestSync(Repository.Type.CONTENT_REACH);
        StartupTasks.run(this);
        // The event name combines orientation and device size, for example app_open_portrait_phone
        // or app_open_landscape_tablet.
        AnalyticsTracker.trackEvent("app_open_"
                + (DeviceUtils.isLandscape(getApplicationContext()) ? "landscape_" : "portrait_")
                + (DeviceUtils.isTablet(this) ? "tablet" : "phone"));
    }

    // endregion

    @Override
    public ModuleFragment getCurrentFragment() {
        // Null before the controller is created early in onCreate, or when the controller has no
        // current module.
        NavFragmentController controller = navigationController;
        return controller != null ? controller.getCurrentFragment() : null;
    }

    public boolean isCurrentFragmentVisible() {
        ModuleFragment fragment = getCurrentFragment();
        return fragment != null && fragment.hasVisibleContent();
    }

    /**
     * Shows at most one thing per call, in this order: tutorial wizard, survey, present dialog,
     * consent screen, location permission. The last two require the flag to be true.
     */
    public final void showStartupDialogs(final boolean allowSurveyAndPermissionRequests) {
        final PreferenceStore preferenceStore = new PreferenceStore(getApplicationContext());
        preferenceStore.load();

        if (preferenceStore.shouldShow("tutorial_wizard_dialog")) {
            ModuleFragment startFragment = getCurrentFragment();
            List<KnowledgePageFragment.Config> pageConfigs = new ArrayList<>();
            // The maps page is always first, so the list is never empty and removing its last
            // entry below is always possible.
            pageConfigs.add(new KnowledgePageFragment.Config(OoiNavigator.HelpPage.WIZARD_MAPS));

            if (getResources().getBoolean(R.bool.route_planner__enabled)) {
                pageConfigs.add(new KnowledgePageFragment.Config(OoiNavigator.HelpPage.WIZARD_PAGE2));
            }

            if (getResources().getBoolean(R.bool.track_recorder__enabled)) {
                pageConfigs.add(new KnowledgePageFragment.Config(OoiNavigator.HelpPage.WIZARD_PAGE3));
            }

            if (NavigationFeature.isEnabled(getApplicationContext())) {
                pageConfigs.add(new KnowledgePageFragment.Config(OoiNavigator.HelpPage.NAVIGATION_TUTORIAL_PAGE_3));
            }

            User user = AppRepositories.Companion.getInstance(getApplication()).getValue();

            // Without purchases, or for a pro user, the wizard ends with a close action; otherwise
            // a pro page is appended and given the become-pro action. Example: route planner on,
            // recorder and navigation off, pro user gives the maps page, then the second page
            // rebuilt with the close action.
            if (PurchaseManager.isEnabled(this) && (user == null ||
                    user.getMembership() == null || !user.getMembership().isProUser())) {
                pageConfigs.add(new KnowledgePageFragment.Config(OoiNavigator.HelpPage.WIZARD_PAGE5));

                // Give the last page of the wizard an action for PRO membership
                KnowledgePageFragment.Config lastPage = pageConfigs.remove(pageConfigs.size() - 1);
                pageConfigs.add(new KnowledgePageFragment.Config(lastPage.getName(), KnowledgePageFragment.Action.BECOME_PRO));
            } else {
                // Simply add a close action to the last page
                KnowledgePageFragment.Config lastPage = pageConfigs.remove(pageConfigs.size() - 1);
                pageConfigs.add(new KnowledgePageFragment.Config(lastPage.getName(), KnowledgePageFragment.Action.CLOSE));
            }

            OoiNavigator.showKnowledgePagesWithTag(startFragment, pageConfigs, "tag_tutorial_wizard_dialog");

            // Marked after the wizard is shown, so it is offered once, even if it is dismissed at
            // once.
            preferenceStore.markShown("tutorial_wizard_dialog");
        } else if (preferenceStore.shouldShowSurvey(getApplicationContext())) {
            // Survey URL and header are looked up by name; without a URL resource no survey is
            // shown, and without a header drawable the teaser has no image.
            int surveyUrlId = ResourceLookup.getIdentifier(getApplicationContext(), "survey__url", "string");
            int surveyDrawableId = ResourceLookup.getIdentifier(getApplicationContext(), "survey__header", "drawable");

            if (surveyUrlId != 0 && getString(surveyUrlId) != null) {
                Bundle bundle = new Bundle();
                bundle.putString("url", getString(surveyUrlId));

                // Title and teaser title share one string; the snippet and the URL bundle travel
                // to the knowledge page with the open-survey action.
                KnowledgePageSnippet.Builder builder = KnowledgePageSnippet
                        .builder()
                        .title(getString(R.string.popup_survey_title))
                        .teaserTitle(getString(R.string.popup_survey_title))
                        .teaserText(getString(R.string.popup_survey_text));

                if (surveyDrawableId != 0) {
                    builder.teaserImage(new IdObject(
                            ResourceLookup.getUriString(getApplicationContext(), surveyDrawableId)));
                }

                ModuleFragment currentFragment = getCurrentFragment();
                if (currentFragment != null) {
                    OoiNavigator.showKnowledgePage(currentFragment,
                            new KnowledgePageFragment.Config(OoiNavigator.HelpPage.MANUAL,
                                    KnowledgePageFragment.Action.OPEN_SURVEY, null, bundle, builder.build()));
                }
            }
        } else if (ChristmasPresentDialog.shouldShow(getApplicationContext())) {
            // The present dialog is shown through the current module screen; with none, nothing is
            // shown.
            BaseFragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.showDialog(ChristmasPresentDialog.newInstance(), ChristmasPresentDialog.class.getName());
            }
        } else if (ConsentManager.isConsentRequired(getApplication())
                && allowSurveyAndPermissionRequests) {
            // The consent screen opens as a full module on the back stack.
            openFragment(
                    GdprConsentFragment.newInstance(),
                    null
            );
        } else if (allowSurveyAndPermissionRequests) {
            requestPermissionIfNeeded();
        }
    }

    public final void requestPermissionIfNeeded() {
        ModuleFragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }

        // The helper reports the result through onPermissionResult, which takes the Kotlin
        // function form.
        LocationPermissionHelper.request(fragment, this::onPermissionResult);
    }

    private Unit onPermissionResult(Boolean allowed) {
        // A denied or unknown result may show the paywall; markPaywallShown is recorded before it
        // is shown, so shouldShowPaywall decides any later repeat.
        if (allowed == null || !allowed) {
            // Show the paywall when the permission has not been granted
            PaywallAppStartManager paywallAppStartManager = new PaywallAppStartManager(this);
            if (paywallAppStartManager.shouldShowPaywall()) {
                paywallAppStartManager.markPaywallShown();
                OoiNavigator.showHelpPage(getCurrentFragment());
            }
        }

        // The Unit return type only fits the Function1 shape; null is returned.
        return null;
    }

    // region Implementation

    @Override
    public void openFragmentWithIntent(final Fragment fragment, final Intent intent,
                                       final List<? extends androidx.core.util.Pair<View, String>> sharedElements) {
        // A null tag makes openFragment use the fragment's class name as back stack name.
        openFragment(fragment, null /*tag*/, intent, sharedElements);
    }

    public void openFragment(final Fragment fragment,
                             final String tag,
                             final Intent intent,
                             final List<? extends androidx.core.util.Pair<View, String>> sharedElements) {

        // Nothing happens for a null fragment or once the activity is going away, when
        // transactions can no longer be committed.
        if (fragment == null || !FragmentUtils.isActivityAlive(this)) {
            return;
        }

        // Action mode and map fullscreen belong to the screen being left, so both end before the
        // new screen appears.
        finishActionMode();
        onFullscreenChanged(false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true);

        // Look for shared elements if necessary
        if (sharedElements != null && !sharedElements.isEmpty()) {
            // Pairs are taken in list order; the first pair with a given transition name is kept,
            // and later pairs with that name are dropped even if their view differs.
            Set<String> alreadyProcessedTransitionNames = new HashSet<>();
            for (androidx.core.util.Pair<View, String> sharedElement : sharedElements) {
                if (sharedElement == null || sharedElement.first == null || sharedElement.second == null) {
                    // Shared elements may be null if not available
                    continue;
                }

                if (alreadyProcessedTransitionNames.contains(sharedElement.second)) {
                    // Each transition name may only be added once
                    continue;
                }

                transaction.addSharedElement(
                        sharedElement.first,        // view
                        sharedElement.second         // transition name
                );

                alreadyProcessedTransitionNames.add(sharedElement.second);
            }
        }

        // Intent extras go into the fragment's arguments under intent_data, added to any arguments
        // it already has; if buildIntentExtras gives nothing, the arguments are left unset.
        if (intent != null) {
            Bundle arguments = fragment.getArguments();
            if (arguments == null) {
                arguments = new Bundle();
            }

            Bundle data = DeepLinkHandler.buildIntentExtras(intent);
            if (data != null) {
                arguments.putBundle("intent_data", data);
                fragment.setArguments(arguments);
            }
        }

        // Proceed with the regular transition
        String fragmentTag = tag != null ? tag : fragment.getClass().getName();
        transaction.replace(com.zendelix.zugspitzregion.R.id.main_fragment_container, fragment)
                .addToBackStack(fragmentTag)
                .commit();


    }

    /**
     * Keeps the map's buttons whole beside what a screen with cards shows over the map: below its
     * toolbar and above its cards. Once neither covers the map, the screen's own padding returns.
     */
    private void keepMapButtonsClear() {
        // Works in window coordinates. Example: map at y 0, toolbar at y 80 with height 140 gives
        // top 220; map height 2000 with cards at y 1500 gives bottom 500. -1 stands for a side
        // with nothing over the map.
        ModuleFragment screen = navigationController != null ? navigationController.getCurrentFragment() : null;
        View cards = screen != null && screen.getView() != null
                ? screen.getView().findViewById(com.zendelix.zugspitzregion.R.id.map_snippets_fragment_container) : null;
        View map = mapFragment.getView();
        // Fullscreen keeps its own padding, which the buttons' padding doesn't take.
        if (cards == null || map == null || mapFragment.buttonLayout == null || mapFragment.isFullscreen()) return;
        View toolbar = shownToolbar(screen.getView());
        int[] mapAt = new int[2];
        int[] at = new int[2];
        map.getLocationInWindow(mapAt);
        int top = -1;
        int bottom = -1;
        if (toolbar != null) {
            toolbar.getLocationInWindow(at);
            top = at[1] + toolbar.getHeight() - mapAt[1];
        }
        if (cards.isShown() && cards.getHeight() > 0) {
            cards.getLocationInWindow(at);
            bottom = mapAt[1] + map.getHeight() - at[1];
        }
        ViewGroup buttons = mapFragment.buttonLayout;
        // Once neither toolbar nor cards cover the map, update() reapplies the screen's own map
        // padding, and only once per move thanks to the flag.
        if (top == -1 && bottom == -1) {
            if (mapButtonsMoved) {
                mapButtonsMoved = false;
                update();
            }
        } else if ((top != -1 && buttons.getPaddingTop() != top) || (bottom != -1 && buttons.getPaddingBottom() != bottom)) {
            mapButtonsMoved = true;
            mapFragment.updatePadding(-1, top, -1, bottom, 0);
        }
    }

    /**
     * Depth-first search for the first Toolbar that is shown; isShown also requires every ancestor
     * to be visible, so a toolbar inside a hidden parent is skipped.
     */
    private static View shownToolbar(View view) {
        if (view instanceof androidx.appcompat.widget.Toolbar && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownToolbar(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Reapplies everything that depends on the current module and on fullscreen: tracks the
     * screen, sets bottom bar visibility, container background and clickability, map state with
     * padding, and status bar colour.
     */
    public ContentPadding update() {
        ModuleFragment currentFragment = navigationController.getCurrentFragment();
        AnalyticsTracker.trackScreen(null /*title*/, currentFragment);

        // The 56dp offset goes into the padding returned to the caller as well as to the map.
        int ptrOffset = DimensionUtils.dpToPx(this, 56.0f);
        boolean bottomPadding = !mapFragment.isFullscreen()
                && currentFragment != null && currentFragment.showsBottomBar();

        setBottomBarVisible(bottomPadding);

        // Screens that work on the map let it show through; every other module covers it.
        boolean overMap = currentFragment == null || currentFragment instanceof app.ui.SearchModuleFragment
                || currentFragment instanceof app.ui.BaseNavigationFragment || currentFragment instanceof com.zendelix.showcase.framework.MapBaseFragment
                || currentFragment instanceof overlay.MapOverlayFragment || currentFragment instanceof app.ui.MapPickerFragment
                || currentFragment instanceof ui.SearchResultsFragment && ((ui.SearchResultsFragment) currentFragment).showsMap();
        View container = findViewById(com.zendelix.zugspitzregion.R.id.main_fragment_container);
        // Over the map the container is transparent and not clickable, so touches pass through to
        // the map; otherwise it is white and clickable and keeps taps from reaching the map.
        container.setBackgroundColor(overMap ? 0 : ContextCompat.getColor(this, com.zendelix.zugspitzregion.R.color.oa_white));
        container.setClickable(!overMap);

        ContentPadding padding = ContentPadding
                .builder()
                .bottomBarVisible(bottomPadding)
                .offset(ptrOffset)
                .build();

        // translucent status bar
        MapAppearance details = currentFragment != null
                ? currentFragment.getMapAppearance()
                : MapAppearance.defaults(this);

        mapFragment.applyMapState(details, padding);

        Window window = getWindow();
        if (window != null) {
            // Alpha for the darkened app bar colour: 25 in fullscreen with no visible content, 255
            // for screens that are not translucent, 225 for all other cases.
            int transparency = 225;
            if (mapFragment.isFullscreen() && !isCurrentFragmentVisible()) {
                transparency = 25;
            } else if (!details.translucent) {
                transparency = 255;
            }

            int toolbarColor = ContextCompat.getColor(this, R.color.customer_colors__app_bar);

            window.setStatusBarColor(ColorUtils
                    .withAlpha(
                            transparency,
                            ColorUtils.darker(toolbarColor)
                    ));
        }

        return padding;
    }

    /**
     * Removes the first listener equal to the argument; an absent listener leaves the list
     * unchanged.
     */
    public void removeMapListener(final MapFragment.MapFragmentListener listener) {
        mapListeners.remove(listener);
    }

    public void reloadMap() {
        mapFragment.reloadMap();
    }

    /**
     * A listener already in the list is not added again, so each event reaches it once.
     */
    public void addMapListener(final MapFragment.MapFragmentListener listener) {
        if (!mapListeners.contains(listener)) {
            mapListeners.add(listener);
        }
    }

    // endregion

    @Override
    public void onMapStyleChanged(final MapFragment fragment, final SelectedMap map) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            listener.onMapStyleChanged(fragment, map);
        }
    }

    @Override
    public void onMapEvent(final MapFragment owner, final MapFragment.MapEvent type) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            listener.onMapEvent(owner, type);
        }

        // Both fullscreen events reach update(): the enabled case falls through into the disabled
        // one. Listeners hear the event before update() runs.
        switch (type) {
            case FULLSCREEN_ENABLED:

            case FULLSCREEN_DISABLED:
                update();
                break;
            default:
                break;
        }
    }

    // region Interfaces

    @Override
    public void onResumeFragment() {
        // Forwards to the current module screen only; with an empty container it does nothing.
        ModuleFragment fragment = navigationController.getCurrentFragment();
        if (fragment != null) {
            fragment.onResumeFragment();
        }
    }

    @Override
    public void onResumeFragmentSkipped() {
        ModuleFragment fragment = navigationController.getCurrentFragment();
        if (fragment != null) {
            fragment.onResumeFragmentSkipped();
        }
    }

    /**
     * Shared handler for the drawer, the bottom bar, its mirror and the activities menu. Returning
     * false when the controller has no module for the id tells the bottom navigation not to select
     * that item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Close the drawer
        drawerLayout.closeDrawer(8388611, true);

        MenuItem item = navigationController.selectItemById(menuItem.getItemId());
        if (item != null) {
            finishActionMode();
            // Content is hidden from accessibility services when a new module is chosen;
            // setContentAccessible covers map, elevation profile and map snippet views.
            setContentAccessible(false);
            boolean alreadySelected =
                    bottomNavigationView != null && bottomNavigationView.getSelectedItemId() == menuItem.getItemId();

            boolean containedInBottomBar =
                    bottomNavigationView != null &&
                            bottomNavigationView.getMenu().findItem(menuItem.getItemId()) != null;

            // Tapping the already selected bottom bar tab scrolls its screen to the top instead of
            // reloading it.
            if (alreadySelected && containedInBottomBar) {
                ModuleFragment currentFragment = getCurrentFragment();
                if (currentFragment != null) {
                    if (FragmentUtils.isAlive(currentFragment)) {
                        currentFragment.scrollToTop();
                    }
                }
            }

            selectBottomBarItem(item);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCustomMenuSelected(RemoteMenuFragment fragment, com.zendelix.sdk.objects.project.menu.Menu menu) {
        drawerLayout.closeDrawer(8388611, true);

        // The pair's first value says whether the controller handled the remote menu; only then
        // are the bars updated to its second value.
        Pair<Boolean, MenuItem> result = navigationController.selectMenu(menu);
        if (result != null && result.getFirst()) {
            finishActionMode();
            setContentAccessible(false);
            selectBottomBarItem(result.getSecond());
        }
    }

    @Override
    public void showBackButton() {
        // Despite its name, this opens the drawer.
        drawerLayout.openDrawer(8388611, true);
    }

    /**
     * Unlike navigateTo, this also moves the bottom bar's highlight, with the listener detached so
     * the change does not navigate a second time.
     */
    @Override
    public boolean navigateToType(final NavItemType type, final Intent intent) {
        // this will trigger navigation events for both the bottom navigation and the main navigation view
        MenuItem item = navigationController.navigateToType(type, intent);
        if (item != null) {
            finishActionMode();

            MenuItem bottomBarItem = bottomNavigationView.getMenu().findItem(item.getItemId());
            if (bottomBarItem != null && !bottomBarItem.isChecked()) {
                // Remove the listener before programmatically selecting the new item
                bottomNavigationView.setOnNavigationItemSelectedListener(null);
                bottomNavigationView.setSelectedItemId(bottomBarItem.getItemId());
                bottomNavigationView.setOnNavigationItemSelectedListener(this);
            }

            return true;
        }

        return false;
    }

    /**
     * Selects through the controller only and leaves the bars' highlight untouched.
     */
    public boolean navigateTo(final NavItemType type, final Intent intent) {
        return navigationController.selectType(type, intent);
    }

    // region MapFragmentListener

    @Override
    public void onMapTypeChanged(MapFragment owner, LocateButtonState mode) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            listener.onMapTypeChanged(owner, mode);
        }
    }

    @Override
    public void onMarkerInfoClick(final MapFragment fragment,
                                  final String zendeLixId,
                                  final Marker marker) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            listener.onMarkerInfoClick(fragment, zendeLixId, marker);
        }
    }

    /**
     * Every listener must agree: the first one that declines ends the loop with false, and an
     * empty list gives true.
     */
    @Override
    public boolean shouldInterceptSnippet(MapFragment owner, OoiSnippet snippet, LatLng point) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            if (!listener.shouldInterceptSnippet(owner, snippet, point)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onSnippetCallout(final MapFragment owner, final OoiSnippet snippet) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            listener.onSnippetCallout(owner, snippet);
        }
    }

    @Override
    public void onSnippetClick(final MapFragment owner, final OoiSnippet snippet) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            listener.onSnippetClick(owner, snippet);
        }
    }

    @Override
    public void onSnippetInfoClick(final MapFragment fragment, final OoiSnippet snippet) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            listener.onSnippetInfoClick(fragment, snippet);
        }
    }

    @Override
    public void onMapClickWithSnippets(final MapFragment owner,
                                  final LatLng point,
                                  final List<? extends OoiSnippet> items) {

        for (MapFragment.MapFragmentListener listener : mapListeners) {
            listener.onMapClickWithSnippets(owner, point, items);
        }
    }

    /**
     * The first listener that supplies a view wins; the rest are not asked.
     */
    @Override
    public View getInfoWindow(MapFragment fragment, String zendeLixId, Marker marker) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            View view = listener.getInfoWindow(fragment, zendeLixId, marker);
            if (view != null) {
                return view;
            }
        }

        return null;
    }

    @Override
    public View getSnippetView(MapFragment fragment, OoiSnippet snippet) {
        // Same rule as getInfoWindow: first non-null view, or null when no listener has one.
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            View view = listener.getSnippetView(fragment, snippet);
            if (view != null) {
                return view;
            }
        }

        return null;
    }

    @Override
    public void onSegmentClick(MapFragment owner, Segment segment, LatLng point) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            listener.onSegmentClick(owner, segment, point);
        }
    }

    @Override
    public void onSegmentLongClick(MapFragment owner, Segment segment, LatLng point) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            listener.onSegmentLongClick(owner, segment, point);
        }
    }

    /**
     * The first listener that handles the click stops the loop, so later listeners never see it.
     */
    @Override
    public boolean onMapClicked(MapFragment owner, LatLng point) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            if (listener.onMapClicked(owner, point)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onMapLongClick(MapFragment owner, LatLng point, List<? extends OoiSnippet> items) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            listener.onMapLongClick(owner, point, items);
        }
    }

    @Override
    public void onMarkerClick(MapFragment fragment, String zendeLixId, Marker marker) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            listener.onMarkerClick(fragment, zendeLixId, marker);
        }
    }

    @Override
    public void onSnippetDeselected(MapFragment owner, OoiSnippet snippet) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            listener.onSnippetDeselected(owner, snippet);
        }
    }

    @Override
    public void onMarkerSelected(MapFragment fragment, String zendeLixId, Marker marker) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            listener.onMarkerSelected(fragment, zendeLixId, marker);
        }
    }

    @Override
    public void onSnippetSelected(MapFragment mapFragment, OoiSnippet snippet, LatLng start, LatLng end) {
        for (MapFragment.MapFragmentListener listener : this.mapListeners) {
            listener.onSnippetSelected(mapFragment, snippet, start, end);
        }
    }

    @Override
    public void onSnippetDragEnd(MapFragment mapFragment, OoiSnippet snippet, LatLng start, LatLng end) {
        for (MapFragment.MapFragmentListener listener : this.mapListeners) {
            listener.onSnippetDragEnd(mapFragment, snippet, start, end);
        }
    }

    @Override
    public void onLocationChanged(MapFragment owner, Location location) {
        for (MapFragment.MapFragmentListener listener : mapListeners) {
            listener.onLocationChanged(owner, location);
        }
    }

    // endregion

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Keeps the started mode so finishActionMode can close it before navigation.
        actionMode = startSupportActionMode(callback);
        return actionMode;
    }

    /**
     * Dialogs are shown through the current module screen; without one the request is dropped.
     */
    @Override
    public void showDialog(final AppDialogFragment dialog, final String tag) {
        // A pop of the back stack asked for just before is made first, so that the dialog goes to
        // the module that stays.
        getSupportFragmentManager().executePendingTransactions();
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            // A dialog still pending in the screen's own manager is added first, so that the
            // check for the same tag finds it.
            fragment.getChildFragmentManager().executePendingTransactions();
            fragment.showDialog(dialog, tag);
            // Added at once, so that a second request for the same tag finds it.
            fragment.getChildFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public boolean hasDialog(String tag) {
        BaseFragment fragment = getCurrentFragment();
        return fragment != null && fragment.hasDialog(tag);
    }

    @Override
    public void onFullscreenChanged(boolean enabled) {
        // Toggles only when the map's state differs, so asking for the state it is already in does
        // nothing.
        if (mapFragment != null && mapFragment.isFullscreen() != enabled) {
            mapFragment.toggleFullscreen();
        }
    }

    // A map click or the lock button in fullscreen leaves it; outside fullscreen it enters it.
    @Override
    public void onMapLock() {
        onFullscreenChanged(false);
    }

    @Override
    public void onMapUnlock() {
        onFullscreenChanged(true);
    }

    @Override
    public boolean isMapLocked() {
        return mapFragment != null && mapFragment.isFullscreen();
    }

    public void withMapInteraction(final ResultListener<MapBoxFragment.MapInteraction> listener) {
        mapFragment.withMapInteraction(listener);
    }

    @Override
    public void forEachMapInteraction(final Consumer<MapBoxFragment.MapInteraction> consumer) {
        // Adapts a Java Consumer to the ResultListener that the map fragment takes.
        withMapInteraction(consumer::accept);
    }

    @Override
    public void setInteractionListener(final Function1<? super MapBoxFragment.MapInteraction, Unit> listener) {
        // Adapts a Kotlin function to a ResultListener; the Unit it returns is dropped.
        mapFragment.withMapInteraction(listener::invoke);
    }

    // The map screen shown (a MapBaseFragment) hears the map's events while it is started.
    @Override
    public void register(final MapBaseFragment.MapHooks hooks) {
        // Each call adds a new wrapper; addMapListener keeps out a second one only when the
        // wrappers compare equal.
        addMapListener(new MapBaseFragment.HooksListener(hooks));
    }

    @Override
    public void unregister(final MapBaseFragment.MapHooks hooks) {
        // ArrayList.remove matches by equals, so the wrapper added by register goes only if
        // HooksListener compares equal on the same hooks.
        removeMapListener(new MapBaseFragment.HooksListener(hooks));
    }

    @Override
    public void withMapInteraction(final Function1<? super MapBoxFragment.MapInteraction, Unit> block) {
        // Routes to setInteractionListener, which hands the block to the map fragment.
        setInteractionListener(block);
    }

    @Override
    public void setInteractionEnabled(final boolean enabled) {
        mapFragment.setMapInteractionEnabled(enabled);
    }

    @Override
    public void clearBackStack() {
        if (FragmentUtils.isActivityAlive(this)) {
            // Pops every back stack entry, and only while the activity is alive.
            getSupportFragmentManager().popBackStack(null, 1);
        }
    }

    @Override
    public void onBackRequested() {
        // Pops a single entry, with the same side effects as popBackStack.
        popBackStack(null);
    }

    @Override
    public boolean onNavigationType(final NavItemType type) {
        // Navigates with no intent and moves the bottom bar's highlight.
        return navigateToType(type, null);
    }

    @Override
    public boolean selectNavItem(final NavItemType itemType) {
        return navigateTo(itemType, null);
    }

    @Override
    public void finishApp() {
        // The back stack is emptied before finish so its screens are popped in order rather than
        // dropped with the activity.
        finishActionMode();

        // Make sure that we traverse all back stack entries before finishing
        if (FragmentUtils.isActivityAlive(this) && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack(null, 1);
        }

        finish();
    }

    @Override
    public void popBackStack(final String tag) {
        // Requires at least one back stack entry. With a tag, every entry above the named one is
        // popped and the named entry stays; without one, only the top entry goes. The screen then
        // current is told about the pop.
        if (FragmentUtils.isActivityAlive(this)
                && getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            finishActionMode();
            onFullscreenChanged(false);

            if (tag != null) {
                getSupportFragmentManager().popBackStack(
                        tag,
                        0           // flags
                );
            } else {
                getSupportFragmentManager().popBackStack();
            }

            ModuleFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.onBackStackPopped();
            }
        }
    }

    @Override
    public void openFragment(final Fragment fragment, final List<? extends androidx.core.util.Pair<View, String>> sharedElements) {
        // Goes through openFragmentWithIntent with no intent, so the back stack name becomes the
        // fragment's class name.
        openFragmentWithIntent(fragment, null, sharedElements);
    }

    @Override
    public void setContentAccessible(boolean accessible) {
        // Hiding removes each view and its descendants from accessibility services; the same value
        // goes to the map, the elevation profile and the map snippet view.
        final int containerImportance =
                accessible ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                        : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS;

        if (mapFragment != null && mapFragment.getView() != null) {
            mapFragment.getView().setImportantForAccessibility(containerImportance);
        }

        View elevationProfile = findViewById(com.zendelix.zugspitzregion.R.id.elevation_profile_view);
        if (elevationProfile != null) {
            elevationProfile.setImportantForAccessibility(containerImportance);
        }

        // Forward to the map snippet child fragment if available
        final Fragment fragment = getCurrentFragment();
        if (fragment != null
                && FragmentUtils.isAlive(fragment)) {
            // The snippet view lives in the current module's child fragment manager, so it is
            // reached only while that module is alive.
            Fragment mapSnippetFragment = fragment.getChildFragmentManager()
                    .findFragmentByTag("map_snippet_fragment");
            if (mapSnippetFragment != null
                    && mapSnippetFragment.getView() != null) {
                mapSnippetFragment.getView().setImportantForAccessibility(containerImportance);
            }
        }
    }

    /**
     * Safe to call repeatedly: the field is cleared after finishing, so a second call does
     * nothing.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    // endregion
}
