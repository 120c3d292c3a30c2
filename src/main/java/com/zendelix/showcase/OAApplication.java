/*
 * Sets up process-wide state when the app starts. A static block installs the OoiSnippet mixins on
 * both shared Jackson mappers at class load. onCreate then runs a fixed sequence: API server, the
 * two components, loggers, notification channels, preference defaults, session, map SDK, tracking,
 * optional background services, push, country, map bitmap loading, cleanup hook and preloading.
 * The API-server, logger and country steps each take what ManifestReader.getConfiguration returns
 * at that moment, change one field through newBuilder, and install the result with
 * OA.setSharedConfiguration. Static accessors hand the two components to any holder of a Context.
 */
package com.zendelix.showcase;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import app.auth.AuthManager;
import app.deeplink.ApplicationInitializer;
import app.deeplink.AppSettings;
import app.deeplink.CrashlyticsAccess;
import app.deeplink.OfflineMapBitmapLoader;
import app.category.MapLayers;
import app.deeplink.RuntimeConfig;
import com.zendelix.sdk.api.sync.Repository;
import com.zendelix.sdk.api.sync.RepositoryManager;
import app.ui.FlightVideoSettings;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.zendelix.navigation.R;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.ManifestReader;
import com.zendelix.sdk.OA;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.logging.FileLogger;
import com.zendelix.sdk.logging.LogcatLogger;
import com.zendelix.sdk.logging.Logger;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippetMixin;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.glide.PluggableBitmapCreatorFactory;
import com.zendelix.showcase.buddybeacon.BuddyBeaconService;
import com.zendelix.showcase.content.audioguide.player.AudioGuideService;
import com.zendelix.showcase.settings.VersionInfo;
import com.zendelix.showcase.settings.VersionInstall;
import com.zendelix.skyline.misc.SkylineDataUtils;

import cache.CacheCleaner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import audioguide.AudioGuideChecker;

import logging.AppLogger;

import search.RecentSearchStore;

import tracking.EventTracker;

import buddybeacon.BuddyBeaconStarter;
import buddybeacon.SendingIntervalStore;

import mapdata.MapDataInitializer;

import push.PushManager;

import errors.FragmentErrorUtils;

/**
 * Must be the manifest's Application class; otherwise the static accessors below return null.
 */
public class OAApplication extends Application {

    static {
        // install OoiSnippet mixins
        ObjectMappers.getSharedMapper().addMixIn(OoiSnippet.class, OoiSnippetMixin.class);
        // A static block runs once, when the class loads and before onCreate. Both the plain and
        // the validating shared mapper get the mixin, so either one reads OoiSnippet the same way.
        ObjectMappers.getSharedValidatingMapper().addMixIn(OoiSnippet.class, OoiSnippetMixin.class);
    }

    /**
     * Returns null for a null context, or when the application context is another Application
     * class. It also returns null before onCreate has assigned the field.
     */
    public static RuntimeConfig getMainComponent(Context context) {
        if (context != null && context.getApplicationContext() instanceof OAApplication) {
            return ((OAApplication) context.getApplicationContext()).mainComponent;
        }
        return null;
    }

    /**
     * Loads the signed-in user's profile (with the organizations they work for) anew.
     */
    public static void refreshOrganization(Context context) {
        // Only asks RepositoryManager to sync USER_PROFILE. The method returns without waiting, so
        // the profile may still be the old one right after the call.
        RepositoryManager.instance(context).requestSync(Repository.Type.USER_PROFILE);
    }

    /**
     * The same lookup as getMainComponent, for the AppSettings component instead.
     */
    public static AppSettings getSecondaryComponent(Context context) {
        if (context != null && context.getApplicationContext() instanceof OAApplication) {
            return ((OAApplication) context.getApplicationContext()).secondaryComponent;
        }
        return null;
    }

    /**
     * Preloads data from the API.
     */
    public static void preloadData(Context context) {
        // Each load is started with async(null) or loadWaypointIcons(null), so this returns right
        // away and the caller gets neither results nor errors.
        OAX oax = new OAX(context);

        oax.routing().loadTree(OoiType.TOUR).async(null);
        oax.routing().loadTree(OoiType.TRACK).async(null);
        oax.project().contentTypes().async(null);
        oax.platformData().loadWaypointIcons(null);

        // Facility categories are loaded only when the dms__enabled resource is true.
        if (context.getResources().getBoolean(R.bool.dms__enabled)) {
            oax.category().loadTree(OoiType.FACILITY, false).async(null);
        }
    }

    /**
     * Assigned in onCreate, after configureApiServer; read through getMainComponent.
     */
    public RuntimeConfig mainComponent;

    /**
     * Assigned right after mainComponent; read through getSecondaryComponent.
     */
    public AppSettings secondaryComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        // Outside the default process, WebView needs a separate data directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = getPackageName();
            if (packageName != null && !packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // Runs before the components are built and before preloadData at the end starts requests.
        // That way a stored API server is already in the shared configuration when they read it.
        configureApiServer();

        mainComponent = new RuntimeConfig(this);
        secondaryComponent = new AppSettings(this);

        // The logcat and file loggers get their on/off state and priority from RuntimeConfig
        // method references.
        configureLoggers();

        createNotificationChannels();

        // With readAgain set to true, defaults from the XML are written on every start for keys
        // that have no value yet; values the user already set are kept. configureLoggers runs
        // earlier and so relies on its own false default for the support-log key.
        PreferenceManager.setDefaultValues(this, com.zendelix.zugspitzregion.R.xml.preferences, true);

        AuthManager authManager = new AuthManager(getApplicationContext());
        // Restores the stored sign-in before the initializers and preloading below.
        authManager.restoreSession(false);

        // Init Mapbox
        initMapbox();

        ApplicationInitializer.init(this);
        AnalyticsTracker.initAnalytics(this);
        CrashlyticsAccess.init(this);

        // Both service starts happen after the notification channels exist, since the channels are
        // created earlier in onCreate.
        startBuddyBeaconIfEnabled();

        startAudioGuideService();

        PushManager.init(this);

        applyCountryConfiguration();

        PluggableBitmapCreatorFactory.INSTANCE.setPluggableBitmapLoader(new OfflineMapBitmapLoader(this));
        // The loader (and the offline maps' thumbnail addresses) find the maps in the map
        // description, read from here on.
        MapLayers.forApplication(this);

        // Installs the hook that can later wipe local data in the background.
        scheduleDataCleanup();

        // Runs last, after the API server, country and map layers are configured.
        preloadData(this);
    }

    /**
     * Picks a two-letter country. It uses the network ISO code when it has exactly two characters,
     * otherwise the SIM code, and if that is null the default locale's country. For example, a
     * network value "" with SIM "at" gives "at"; a null SIM value falls back to something like
     * "DE" from the locale. An empty result leaves the shared configuration unchanged.
     */
    public final void applyCountryConfiguration() {
        final Configuration configuration = ManifestReader.getConfiguration(this);
        if (configuration == null) return;

        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = telephonyManager.getNetworkCountryIso();
        if (countryCode.length() != 2) {
            countryCode = telephonyManager.getSimCountryIso();
        }

        if (countryCode == null) {
            countryCode = Locale.getDefault().getCountry();
        }

        if (!countryCode.isEmpty()) {
            OA.setSharedConfiguration(configuration.newBuilder().country(countryCode).build());
        }
    }

    /**
     * Installs four loggers in one call to loggers(...).
     */
    public final void configureLoggers() {
        final Configuration configuration = ManifestReader.getConfiguration(this);
        if (configuration == null) return;

        Logger logcatLogger = new LogcatLogger();
        logcatLogger.setLogEnabled(RuntimeConfig::isLoggingEnabled);
        logcatLogger.setLogPriority(RuntimeConfig::getLogPriority);

        Logger fileLogger = new FileLogger(this);
        fileLogger.setLogEnabled(RuntimeConfig::isLoggingEnabled);
        fileLogger.setLogPriority(RuntimeConfig::getLogPriority);

        // Logger for selected tags, only active when Firebase is enabled
        final Logger tagLogger = EventTracker.createTagLogger(
                "sync_serverstate_ids_vanished",
                "oasdk_token_validation_failed",
                "tracking_invalid_end_segment_data",
                "tracking_invalid_state_on_create"
        );
        // The Firebase flag is read once and captured, so the tag logger's on/off state is fixed
        // for the life of the process.
        final boolean isFirebaseAvailable = getResources().getBoolean(R.bool.firebase__enabled);
        tagLogger.setLogEnabled(() -> isFirebaseAvailable);
        tagLogger.setLogPriority(() -> 3);

        // Read once at startup and captured by the lambda below. Toggling the support-debug
        // preference therefore affects supportFileLogger only after the process restarts.
        final boolean isSupportLogActive = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.preference_key_app_general_activate_support_debug), false);

        // A separate "support_log" file logger. It gets no priority supplier here.
        Logger supportFileLogger = new FileLogger(this, "support_log", false);
        supportFileLogger.setLogEnabled(() -> isSupportLogActive);

        OA.setSharedConfiguration(
                configuration.newBuilder()
                        .loggers(logcatLogger, fileLogger, tagLogger, supportFileLogger)
                        .build()
        );
    }

    /**
     * On a fresh install (VersionInstall), the manifest's API server is saved as the default and
     * the shared configuration is left unchanged. On any other start, the saved server, if one
     * exists, replaces the manifest's. For example, a server saved at install stays in use after
     * an update whose manifest names a different one.
     */
    public final void configureApiServer() {
        final VersionInfo versionInfo = new VersionInfo(this);
        final Configuration configuration = ManifestReader.getConfiguration(this);
        final Configuration.ApiServer apiServer = configuration.getApiServer();

        if (versionInfo.detectVersionChange() instanceof VersionInstall) {
            versionInfo.saveDefaultApiServer(this, apiServer);
        } else {
            final Configuration.ApiServer storedApiServer = versionInfo.loadDefaultApiServer(this);
            if (storedApiServer != null) {
                OA.setSharedConfiguration(configuration.newBuilder().apiServer(storedApiServer).build());
            }
        }
    }

    /**
     * Channels exist only from API 26, so older versions skip this method.
     */
    public final void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // If NotificationManager is null, no channels are created.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                List<NotificationChannel> channels = new ArrayList<>();

                // Alerts use high importance and show in full on the lock screen.
                final NotificationChannel alertsChannel = new NotificationChannel(
                        getString(R.string.notification_channel_alerts_id),
                        getString(R.string.notification_channel_alerts),
                        NotificationManager.IMPORTANCE_HIGH);
                alertsChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                // This channel and the ones below turn off vibration, lights and sound, so
                // progress or status notifications stay silent.
                final NotificationChannel offlineChannel = new NotificationChannel(
                        getString(R.string.notification_channel_offline_downloads_id),
                        getString(R.string.notification_channel_offline_downloads),
                        NotificationManager.IMPORTANCE_DEFAULT);
                offlineChannel.enableVibration(false);
                offlineChannel.enableLights(false);
                offlineChannel.setSound(null, null);
                offlineChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                final NotificationChannel otherChannel = new NotificationChannel(
                        getString(R.string.notification_channel_other_id),
                        getString(R.string.notification_channel_other),
                        NotificationManager.IMPORTANCE_DEFAULT);
                otherChannel.enableVibration(false);
                otherChannel.enableLights(false);
                otherChannel.setSound(null, null);
                otherChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                final NotificationChannel trackingChannel = new NotificationChannel(
                        getString(R.string.notification_channel_tracking_id),
                        getString(R.string.notification_channel_tracking),
                        NotificationManager.IMPORTANCE_DEFAULT);
                trackingChannel.enableVibration(false);
                trackingChannel.enableLights(false);
                trackingChannel.setSound(null, null);
                trackingChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                // The buddy-beacon channel is the only one here with a description, and it uses
                // low importance like the audio-guide channel.
                final NotificationChannel buddyBeaconChannel = new NotificationChannel(
                        getString(R.string.notification_channel_buddybeacon_id),
                        getString(R.string.buddybeacon_heading),
                        NotificationManager.IMPORTANCE_LOW);
                buddyBeaconChannel.setDescription(getString(R.string.buddybeacon_setting_sending_notification));
                buddyBeaconChannel.enableVibration(false);
                buddyBeaconChannel.enableLights(false);
                buddyBeaconChannel.setSound(null, null);
                buddyBeaconChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                final NotificationChannel audioGuideChannel = new NotificationChannel(
                        getString(R.string.notification_channel_audioguide_id),
                        getString(R.string.audio_guide),
                        NotificationManager.IMPORTANCE_LOW);
                audioGuideChannel.enableVibration(false);
                audioGuideChannel.enableLights(false);
                audioGuideChannel.setSound(null, null);
                audioGuideChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                channels.add(alertsChannel);
                channels.add(offlineChannel);
                channels.add(trackingChannel);
                channels.add(otherChannel);
                channels.add(buddyBeaconChannel);
                channels.add(audioGuideChannel);

                // All six channels are registered in a single call. The list order decides only
                // the order of creation.
                notificationManager.createNotificationChannels(channels);
            }
        }
    }

    /**
     * Two gates apply: the audioguide__enabled resource and AudioGuideChecker.isEnabled. Either
     * one being false skips the start.
     */
    public final void startAudioGuideService() {
        if (!getResources().getBoolean(R.bool.audioguide__enabled)) return;

        AudioGuideChecker audioGuideChecker = new AudioGuideChecker(this);
        if (!audioGuideChecker.isEnabled()) return;

        // startService can throw IllegalStateException. The catch only logs it, so onCreate goes
        // on with the remaining steps.
        try {
            CrashlyticsAccess.logMessage("service started at app start");
            Intent serviceIntent = new Intent(this, AudioGuideService.class);
            serviceIntent.setAction("action_audio_guide_start");
            startService(serviceIntent);
        } catch (IllegalStateException illegalStateException) {
            // The app may be in the background; skip this start attempt
            illegalStateException.printStackTrace();
            AppLogger.logWarning("OAApplication",
                    "Failed to restart AudioGuideService (app is in background): " + illegalStateException.getMessage());
        }
    }

    /**
     * Two gates apply: the feature resource and whether sending is enabled in
     * SendingIntervalStore. The actual start is decided in the callback from BuddyBeaconStarter.
     */
    public final void startBuddyBeaconIfEnabled() {
        if (!getResources().getBoolean(R.bool.buddy_beacon__enabled)) return;
        final SendingIntervalStore sendingIntervalStore = new SendingIntervalStore(this);
        if (!sendingIntervalStore.isEnabled()) return;
        BuddyBeaconStarter.start(this, supportsSharing -> restartBuddyBeaconService(sendingIntervalStore, supportsSharing));
    }

    public final void initMapbox() {
        // Mapbox.getInstance initialises the Mapbox SDK, which its OfflineManager relies on, so it
        // comes first. Automatic runs of the pack database are then switched off.
        Mapbox.getInstance(this);
        OfflineManager.getInstance(this).runPackDatabaseAutomatically(false);

        MapDataInitializer mapDataInitializer = new MapDataInitializer(this);
        mapDataInitializer.initialize();
    }

    public final void scheduleDataCleanup() {
        // Passes clearDataInBackground as the callback together with the process lifecycle owner.
        // When it gets called is decided inside FragmentErrorUtils.
        FragmentErrorUtils.install(this, ProcessLifecycleOwner.get(), this::clearDataInBackground);
    }

    /**
     * Runs clearAllData through oax.util().block(...).async(null), so the caller does not wait and
     * gets no result.
     */
    private Unit clearDataInBackground() {
        final OAX oax = new OAX(this);
        oax.util().block(() -> clearAllData(oax)).async(null);
        return null;
    }

    private void clearAllData(OAX oax) {
        // Every step shares one try block. An exception stops the later steps, including
        // oax.clearCache, and is only printed.
        try {
            RecentSearchStore.getInstance(this).clearAll();
            new CacheCleaner(this).clear(false);
            new FlightVideoSettings(this).clear();

            SkylineDataUtils.newInstance().deleteAllSkylineData();

            oax.clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts BuddyBeaconService only when sharing is supported and the store is not already
     * active. A start that fails with IllegalStateException is logged and skipped.
     */
    private Unit restartBuddyBeaconService(SendingIntervalStore sendingIntervalStore, Boolean supportsSharing) {
        if (supportsSharing && !sendingIntervalStore.isActive()) {
            try {
                CrashlyticsAccess.logNonFatal("service started at app start");
                Intent serviceIntent = new Intent(OAApplication.this, BuddyBeaconService.class);
                serviceIntent.setAction("action_beacon_start");
                startService(serviceIntent);
            } catch (IllegalStateException illegalStateException) {
                // The app may be in the background; skip this start attempt
                illegalStateException.printStackTrace();
                AppLogger.logWarning("OAApplication",
                        "Failed to restart BuddyBeaconService (app is in background): " + illegalStateException.getMessage());
            }
        }
        return null;
    }

}
