/*
 * Routes the app's analytics calls to two trackers, EventTracker and Analytics, and stores the
 * user's analytics and error-reporting opt-in flags. Both flags live in the private preferences
 * file "preferences_analytics" and default to true when unset. initAnalytics starts both trackers
 * and then applies the stored analytics flag. Later toggles go through setAnalyticsEnabled, which
 * notifies the trackers and persists the flag. Most other methods pass their arguments straight to
 * one EventTracker call. The ImpressionSource-based methods build event names from a prefix plus
 * the lowercased enum constant name.
 */
package com.zendelix.showcase

import android.app.Application
import android.content.Context

import androidx.fragment.app.Fragment

import com.zendelix.sdk.objects.ooi.snippet.OoiType

import app.deeplink.Analytics
import tracking.EventTracker

/**
 * Forwards analytics calls to [EventTracker] and [Analytics] and keeps the analytics and error reporting
 * opt-in in the shared preferences.
 */
object AnalyticsTracker {

    /**
     * Sources of an impression, each with its impression type.
     */
    enum class ImpressionSource(private val impressionType: String) {
        MY_PAGE("mypage"),
        MAP_LAYER_BANNER("map_layer_panel"),
        MAP_LAYER_PRO_FEATURE("map_layer_panel_pro_feature"),
        MENU("menu"),
        SNIPPET_LIST("snippet_list"),
        SETTINGS("settings"),
        CREATE_LIST("create_list"),
        OFFLINE_DOWNLOAD("offline_download"),
        MY_MAP("mymap"),
        DYNAMICLINK("dynamiclink"),
        FLIGHT_VIDEO_PRO_AND_PRO_PLUS("flight_video_pro_and_plus"),
        FLIGHT_VIDEO_PRO_PLUS("flight_video_pro_plus_only"),
        COORDINATES("coordinates");
    }

    /**
     * Features whose impressions are tracked, each with its feature identifier.
     */
    enum class FeatureImpression(private val featureImpression: String) {
        AUDIO_GUIDE("audioguide"),
        AVALANCHE_REPORT("avalanchereport"),
        BUDDY_BEACON("buddybeacon"),
        COLLECTIONS("collections"),
        DISCOVER("discover"),
        GROUPS("groups"),
        JOINT_TRIPS("jointtrips"),
        MAP("map"),
        MY_MAP("mymap"),
        MY_PAGE("mypage"),
        OFFLINE_MODE("offlinemode"),
        PLAN("plan"),
        SKYLINE("skyline"),
        SETTINGS("settings"),
        MY_CHALLENGES("challenges_my"),
        ALL_CHALLENGES("challenges_all"),
        CLIPBOARD("clipboard"),
        TRACK("track");
    }

    @JvmStatic
    fun trackSignUp(signUpMethod: String = "Trailmark") {
        EventTracker.trackSignUpMethodChange(signUpMethod)
        Analytics.trackSignUp(signUpMethod)
    }

    /**
     * Returns true when the key was never written, so a fresh install counts as opted in.
     * setAnalyticsEnabled writes this same file and key.
     */
    @JvmStatic
    fun isAnalyticsEnabled(application: Application): Boolean = application.getSharedPreferences("preferences_analytics", Context.MODE_PRIVATE).getBoolean("preferences_analytics_state", true)

    /**
     * Also defaults to true when unset. Only setErrorReportingEnabled writes this key, and no
     * method here passes the flag to either tracker.
     */
    @JvmStatic
    fun isErrorReportingEnabled(application: Application): Boolean = application.getSharedPreferences("preferences_analytics", Context.MODE_PRIVATE).getBoolean("preferences_error_report_state", true)

    /**
     * Pushes the new state to both trackers before persisting it. apply() updates the in-memory
     * preferences at once and writes to disk asynchronously, so a following isAnalyticsEnabled
     * call already sees the new value.
     */
    @JvmStatic
    fun setAnalyticsEnabled(application: Application, active: Boolean) {
        EventTracker.trackNotificationToggle(active)
        Analytics.setActive(active)

        val sharedPreferences = application.getSharedPreferences("preferences_analytics", Context.MODE_PRIVATE)
        sharedPreferences.edit().putBoolean("preferences_analytics_state", active).apply()
    }

    /**
     * Only persists the flag, with no tracker call, so the change takes effect wherever
     * isErrorReportingEnabled is read.
     */
    @JvmStatic
    fun setErrorReportingEnabled(application: Application, active: Boolean) {
        val sharedPreferences = application.getSharedPreferences("preferences_analytics", Context.MODE_PRIVATE)
        sharedPreferences.edit().putBoolean("preferences_error_report_state", active).apply()
    }

    /**
     * Both trackers are initialised first, and then the stored flag is applied with the same two
     * calls setAnalyticsEnabled uses. A user who opted out stays opted out after restart, because
     * the default of true only applies when nothing was saved.
     */
    @JvmStatic
    fun initAnalytics(application: Application) {
        Analytics.initialize(application)
        EventTracker.initTracking(application)

        val isEnabled = isAnalyticsEnabled(application)
        EventTracker.trackNotificationToggle(isEnabled)
        Analytics.setActive(isEnabled)
    }

    /**
     * Both values may be null and are passed on unchanged.
     */
    @JvmStatic
    fun trackSearchSuggestion(keyword: String?, suggestion: String?) {
        EventTracker.trackSearchSuggestion(keyword, suggestion)
    }

    /**
     * Takes an ImpressionSource rather than a string, so only the listed sources can be reported
     * as filters.
     */
    @JvmStatic
    fun trackFilterApplied(type: ImpressionSource) {
        EventTracker.trackFilterApplied(type)
    }

    @JvmStatic
    fun trackFilterRemoved(type: ImpressionSource) {
        EventTracker.trackFilterRemoved(type)
    }

    @JvmStatic
    fun trackToggle(title: String, isChecked: Boolean) {
        EventTracker.trackCheckboxChange(title, isChecked)
    }

    @JvmStatic
    fun trackFragmentView(screenName: String?, fragment: Fragment?) {
        EventTracker.trackFragmentShown(screenName, fragment)
    }

    @JvmStatic
    fun trackScreenName(name: String) {
        EventTracker.trackPageName(name)
    }

    @JvmStatic
    fun trackEventName(name: String) {
        EventTracker.trackScreenName(name)
    }

    @JvmStatic
    fun trackAppResume() {
        EventTracker.trackTutorialStart()
    }

    @JvmStatic
    fun trackAppPause() {
        EventTracker.trackTutorialEnd()
    }

    @JvmStatic
    fun trackOrientation(orientation: String) {
        EventTracker.trackOrientation(orientation)
    }

    @JvmStatic
    fun trackTitle(title: String?) {
        EventTracker.trackTitle(title)
    }

    @JvmStatic
    fun trackScreenView(screenName: String) {
        EventTracker.trackScreenView(screenName)
    }

    /**
     * The duration is forwarded as given, with no conversion or validation.
     */
    @JvmStatic
    fun trackMapDuration(mapType: String, duration: Double) {
        EventTracker.trackMapDuration(mapType, duration)
    }

    @JvmStatic
    fun trackOoiDuration(ooiType: OoiType, duration: Double) {
        EventTracker.trackOoiDuration(ooiType, duration)
    }

    @JvmStatic
    fun trackMapLoadTime(mapType: String, duration: Double) {
        EventTracker.trackMapDwell(mapType, duration)
    }

    @JvmStatic
    fun trackOoiLoadTime(ooiType: OoiType, duration: Double) {
        EventTracker.trackOoiDwell(ooiType, duration)
    }

    /**
     * Unlike trackSignUp, this reaches only EventTracker and not Analytics.
     */
    @JvmStatic
    fun trackSignUpMethod(signUpMethod: String = "Trailmark") {
        EventTracker.trackSignUpMethod(signUpMethod)
    }

    @JvmStatic
    fun trackLogin() {
        EventTracker.trackRating()
    }

    @JvmStatic
    fun trackLogout() {
        EventTracker.trackUpload()
    }

    @JvmStatic
    fun trackSignUpComplete() {
        EventTracker.trackDownload()
    }

    /**
     * The nullable categoryId is passed through, while id and name must be non-null.
     */
    @JvmStatic
    fun trackSelection(type: String, categoryId: String?, id: String, name: String) {
        EventTracker.trackContentView(type, categoryId, id, name)
    }

    @JvmStatic
    fun trackDeselection(type: String, categoryId: String?, id: String, name: String) {
        EventTracker.trackContentShare(type, categoryId, id, name)
    }

    @JvmStatic
    fun trackItemAdded(type: String, categoryId: String?, id: String, name: String) {
        EventTracker.trackContentSave(type, categoryId, id, name)
    }

    @JvmStatic
    fun trackItemRemoved(type: String, categoryId: String?, id: String, name: String) {
        EventTracker.trackContentOpen(type, categoryId, id, name)
    }

    @JvmStatic
    fun trackItemUpdated(type: String, categoryId: String?, id: String, name: String) {
        EventTracker.trackContentClick(type, categoryId, id, name)
    }

    @JvmStatic
    fun trackPurchase() {
        EventTracker.trackSessionEnd()
    }

    @JvmStatic
    fun trackUpload() {
        EventTracker.trackAppClose()
    }

    @JvmStatic
    fun trackDownload() {
        EventTracker.trackTutorialComplete()
    }

    @JvmStatic
    fun trackRating() {
        EventTracker.trackRating()
    }

    @JvmStatic
    fun trackShare() {
        EventTracker.trackError()
    }

    @JvmStatic
    fun trackAppClose() {
        EventTracker.trackAppLaunch()
    }

    @JvmStatic
    fun trackAppStart() {
        EventTracker.trackAppStart()
    }

    @JvmStatic
    fun trackSessionEnd() {
        EventTracker.trackFlush()
    }

    @JvmStatic
    fun trackSessionStart() {
        EventTracker.trackPurchase()
    }

    @JvmStatic
    fun trackMapView(mapType: String) {
        EventTracker.trackMapView(mapType)
    }

    @JvmStatic
    fun trackOoiView(ooiType: OoiType) {
        EventTracker.trackOoiView(ooiType)
    }

    @JvmStatic
    fun trackButtonTap(button: String, ooiType: OoiType) {
        EventTracker.trackButtonTap(button, ooiType)
    }

    @JvmStatic
    fun trackSearchQuery(keyword: String?, suggestion: String?) {
        EventTracker.trackSearchResult(keyword, suggestion)
    }

    /**
     * trackFeatureImpression and trackFeature below make the same call, so all three produce
     * identical events.
     */
    @JvmStatic
    fun trackImpression(impression: FeatureImpression) {
        EventTracker.trackImpression(impression)
    }

    /**
     * Screens tracked by name.
     */
    enum class Screen {
        /**
         * trackScreen(Screen) sends the lowercased constant name, so ALL_CHALLENGES is reported as
         * "all_challenges".
         */
        ALL_CHALLENGES
    }

    /**
     * The event name comes from the constant's name, not from the string stored in the enum. For
     * example, FLIGHT_VIDEO_PRO_PLUS yields "impression_flight_video_pro_plus". Renaming a
     * constant therefore changes the reported event. Kotlin's lowercase() is locale-independent,
     * so the result does not vary with the device language.
     */
    @JvmStatic
    fun trackImpression(source: ImpressionSource) {
        EventTracker.trackEventName("impression_" + source.name.lowercase())
    }

    /**
     * The prefix "impression_event_" combines with the lowercased constant name. For example, MENU
     * gives "impression_event_menu".
     */
    @JvmStatic
    fun trackImpressionEvent(source: ImpressionSource) {
        EventTracker.trackEventName("impression_event_" + source.name.lowercase())
    }

    /**
     * With this prefix, SETTINGS yields "impression_displayed_settings".
     */
    @JvmStatic
    fun trackImpressionDisplayed(source: ImpressionSource) {
        EventTracker.trackEventName("impression_displayed_" + source.name.lowercase())
    }

    /**
     * With this prefix, MY_PAGE yields "click_my_page", which uses the constant's underscore and
     * not the stored "mypage".
     */
    @JvmStatic
    fun trackClick(source: ImpressionSource) {
        EventTracker.trackEventName("click_" + source.name.lowercase())
    }

    /**
     * With this prefix, OFFLINE_DOWNLOAD yields "purchase_start_offline_download".
     */
    @JvmStatic
    fun trackPurchaseStart(source: ImpressionSource) {
        EventTracker.trackEventName("purchase_start_" + source.name.lowercase())
    }

    @JvmStatic
    fun trackFeatureImpression(impression: FeatureImpression) {
        EventTracker.trackImpression(impression)
    }

    @JvmStatic
    fun trackFeature(impression: FeatureImpression) {
        EventTracker.trackImpression(impression)
    }

    /**
     * This overload makes the same call as trackFragmentView, and both accept a null screen name
     * and fragment.
     */
    @JvmStatic
    fun trackScreen(screenName: String?, fragment: Fragment?) {
        EventTracker.trackFragmentShown(screenName, fragment)
    }

    /**
     * Sends the lowercased constant name as the page name.
     */
    @JvmStatic
    fun trackScreen(screen: Screen) {
        EventTracker.trackPageName(screen.name.lowercase())
    }

    /**
     * The name is forwarded verbatim with no prefix, unlike the ImpressionSource variants.
     */
    @JvmStatic
    fun trackEvent(name: String) {
        EventTracker.trackEventName(name)
    }

    @JvmStatic
    fun trackAction(action: String, ooiType: OoiType) {
        EventTracker.trackButtonTap(action, ooiType)
    }

    /**
     * A null name is replaced by an empty string, because trackContentView receives non-null names
     * elsewhere in this object.
     */
    @JvmStatic
    fun trackContent(type: String, categoryId: String?, id: String, name: String?) {
        EventTracker.trackContentView(type, categoryId, id, name ?: "")
    }

    /**
     * Records the rating as a content event of type "rating", with no category. A null name
     * becomes "".
     */
    @JvmStatic
    fun trackRating(id: String, name: String?) {
        EventTracker.trackContentClick("rating", null, id, name ?: "")
    }

    @JvmStatic
    fun trackSkipOnboarding() {
        EventTracker.trackSkip()
    }

    /**
     * Records the provider as the sign-up method first and the login second, in that order.
     */
    @JvmStatic
    fun trackSingleSignOnLogin(provider: String) {
        EventTracker.trackSignUpMethod(provider)
        EventTracker.trackLogin()
    }

    /**
     * Uses a fixed event name with no parameters.
     */
    @JvmStatic
    fun trackMyChallengesClick() {
        EventTracker.trackEventName("challenges_my_click")
    }

    /**
     * Uses a fixed event name, the counterpart of trackMyChallengesClick.
     */
    @JvmStatic
    fun trackFeaturedChallengeClick() {
        EventTracker.trackEventName("challenges_featured_click")
    }

    @JvmStatic
    fun trackFilterChange(oa: Boolean, partners: Boolean) {
        EventTracker.trackPartnerConsent(oa, partners)
    }

    @JvmStatic
    fun trackSearchStart() {
        EventTracker.trackBookmarkAdd()
    }

    @JvmStatic
    fun trackSearchEnd() {
        EventTracker.trackBookmarkRemove()
    }

    /**
     * Passes id and name on unchanged.
     */
    @JvmStatic
    fun trackFavorite(id: String, name: String) {
        EventTracker.trackAccountLink(id, name)
    }

    @JvmStatic
    fun trackDownloadStart() {
        EventTracker.trackCacheClear()
    }

    @JvmStatic
    fun trackDownloadEnd() {
        EventTracker.trackRetry()
    }

    @JvmStatic
    fun trackNavigationStart() {
        EventTracker.trackPermissionGrant()
    }

    @JvmStatic
    fun trackComment(id: String, name: String) {
        EventTracker.trackComment(id, name)
    }

    /**
     * Both arguments may be null and are forwarded unchanged.
     */
    @JvmStatic
    fun trackCategoryLink(category: String?, url: String?) {
        EventTracker.trackCategoryLink(category, url)
    }

    @JvmStatic
    fun trackAppLaunch() {
        EventTracker.trackSkip()
    }

    /**
     * Passes id and name on unchanged.
     */
    @JvmStatic
    fun trackEntry(id: String, name: String) {
        EventTracker.trackEntry(id, name)
    }

    @JvmStatic
    fun trackNavigationEnd() {
        EventTracker.trackNavigationEnd()
    }

    @JvmStatic
    fun trackSearchCancel() {
        EventTracker.trackSearchCancel()
    }

    @JvmStatic
    fun trackDownloadCancel() {
        EventTracker.trackDownloadCancel()
    }

    fun trackPageOne() {
        EventTracker.trackPause()
    }

    fun trackPageTwo() {
        EventTracker.trackResume()
    }

    fun trackPageThree() {
        EventTracker.trackDismiss()
    }

    /**
     * The name is forwarded as given, like trackEvent, but this method is callable from Java only
     * through INSTANCE.
     */
    fun trackCustomEvent(eventName: String) {
        EventTracker.trackEventName(eventName)
    }

    /**
     * All five arguments pass through in the same order, and only categoryId may be null.
     */
    fun trackPlatformEvent(id: String, name: String, type: String, categoryId: String?, platformName: String) {
        EventTracker.trackPlatformEvent(id, name, type, categoryId, platformName)
    }

}
