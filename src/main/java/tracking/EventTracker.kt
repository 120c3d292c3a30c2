/*
 * Gives the app a single object whose analytics calls all return at once with no effect, so
 * callers can report launches, screens, searches, content actions and sessions without any setup
 * or result to check. Most entries carry @JvmStatic so that Java can call them as static methods.
 * Those without it, such as trackEventName and trackSessionStart, must be reached through the
 * object's INSTANCE from Java. createTagLogger is the one member with behaviour: it builds a
 * filtering Logger on each call.
 */
package tracking

import android.app.Application
import androidx.fragment.app.Fragment
import app.deeplink.CrashlyticsAccess
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.showcase.AnalyticsTracker as Analytics
import com.zendelix.showcase.MainActivity

/**
 * Stand-in for the analytics service (Firebase Analytics), an outside service that can't be had
 * here: its track calls record nothing. The tag logger is the app's own: it lets through only the
 * lines of the tags asked for and hands them to the crash reporter's log ([CrashlyticsAccess]).
 */
object EventTracker {

    /**
     * Does nothing, and needs no earlier initTracking call, since that method is empty as well.
     */
    @JvmStatic
    fun trackAppLaunch() {
    }

    @JvmStatic
    fun trackPageName(name: String) {
    }

    @JvmStatic
    fun trackScreenName(name: String) {
    }

    @JvmStatic
    fun trackLogin() {
    }

    @JvmStatic
    fun trackLogout() {
    }

    @JvmStatic
    fun trackSignUp() {
    }

    @JvmStatic
    fun trackShare() {
    }

    fun trackEventName(eventName: String) {
    }

    @JvmStatic
    fun trackSearchStart() {
    }

    @JvmStatic
    fun trackPurchase() {
    }

    /**
     * Both arguments may be null, and neither is read.
     */
    @JvmStatic
    fun trackSearchSuggestion(keyword: String?, suggestion: String?) {
    }

    /**
     * No unit or range is checked on the duration, because the body never reads it.
     */
    @JvmStatic
    fun trackMapDwell(mapName: String, duration: Double) {
    }

    @JvmStatic
    fun trackOoiDwell(ooiType: OoiType, duration: Double) {
    }

    @JvmStatic
    fun trackMapView(mapName: String) {
    }

    @JvmStatic
    fun trackOoiView(ooiType: OoiType) {
    }

    @JvmStatic
    fun trackOoiSelect(ooiType: OoiType) {
    }

    @JvmStatic
    fun trackMapSelect(mapName: String) {
    }

    @JvmStatic
    fun trackScreenView(screenName: String) {
    }

    @JvmStatic
    fun trackSearchResult(keyword: String?, suggestion: String?) {
    }

    @JvmStatic
    fun trackButtonTap(button: String, ooiType: OoiType) {
    }

    @JvmStatic
    fun trackActivityResumed(activity: MainActivity) {
    }

    @JvmStatic
    fun trackImpression(impression: Analytics.FeatureImpression) {
    }

    @JvmStatic
    fun trackActivityCreated(activity: MainActivity) {
    }

    /**
     * Each call returns a new Logger that captures the given tags; with no tags, every write is
     * dropped. Example: createTagLogger("Net") passes write(priority, "Net", "timeout", null) on
     * as "Net: timeout" but drops a line tagged "net", since membership uses exact string
     * equality.
     */
    @JvmStatic
    fun createTagLogger(vararg logTagsToRecord: String): Logger = object : Logger() {
        override fun write(priority: Int, tag: String, message: String, throwable: Throwable?) {
            // Only the tag and message text are passed on; priority and throwable go unused, so an
            // attached exception's stack trace is not part of the logged line.
            if (tag in logTagsToRecord) CrashlyticsAccess.logMessage("$tag: $message")
        }
    }

    @JvmStatic
    fun trackAppClose() {
    }

    @JvmStatic
    fun trackSessionEnd() {
    }

    @JvmStatic
    fun trackContentClick(type: String, categoryId: String?, id: String, name: String) {
    }

    @JvmStatic
    fun trackEventLoad(id: String, name: String) {
    }

    @JvmStatic
    fun trackEventTap(id: String, name: String) {
    }

    @JvmStatic
    fun trackCategoryLink(category: String?, url: String?) {
    }

    @JvmStatic
    fun trackPermissionGrant() {
    }

    @JvmStatic
    fun trackContentOpen(type: String, categoryId: String?, id: String, name: String) {
    }

    @JvmStatic
    fun trackCacheClear() {
    }

    @JvmStatic
    fun trackContentSave(type: String, categoryId: String?, id: String, name: String) {
    }

    @JvmStatic
    fun trackAccountLink(id: String, name: String) {
    }

    @JvmStatic
    fun trackRetry() {
    }

    @JvmStatic
    fun trackError() {
    }

    @JvmStatic
    fun trackBookmarkRemove() {
    }

    @JvmStatic
    fun trackContentShare(type: String, categoryId: String?, id: String, name: String) {
    }

    @JvmStatic
    fun trackBookmarkAdd() {
    }

    @JvmStatic
    fun trackContentView(type: String, categoryId: String?, id: String, name: String) {
    }

    @JvmStatic
    fun trackSignUpMethodChange(signUpMethod: String) {
    }

    @JvmStatic
    fun trackUpload() {
    }

    @JvmStatic
    fun trackDownload() {
    }

    @JvmStatic
    fun trackRating() {
    }

    @JvmStatic
    fun trackSignUpMethod(signUpMethod: String) {
    }

    @JvmStatic
    fun trackTitle(title: String?) {
    }

    @JvmStatic
    fun trackOrientation(orientation: String) {
    }

    @JvmStatic
    fun trackTutorialEnd() {
    }

    @JvmStatic
    fun trackTutorialStart() {
    }

    /**
     * The screen name and fragment are both nullable and never read, so passing null has no
     * effect.
     */
    @JvmStatic
    fun trackFragmentShown(screenName: String?, fragment: Fragment?) {
    }

    fun trackSessionStart() {
    }

    @JvmStatic
    fun trackCheckboxChange(title: String, isChecked: Boolean) {
    }

    @JvmStatic
    fun trackNotificationToggle(isEnabled: Boolean) {
    }

    fun trackFlush() {
    }

    @JvmStatic
    fun trackFilterRemoved(type: Analytics.ImpressionSource) {
    }

    @JvmStatic
    fun trackFilterApplied(type: Analytics.ImpressionSource) {
    }

    fun trackSkip() {
    }

    fun trackDismiss() {
    }

    fun trackResume() {
    }

    fun trackPause() {
    }

    fun trackPlatformEvent(id: String, name: String, type: String, categoryId: String?, platformName: String) {
    }

    /**
     * Both consent flags are dropped; no consent state is kept in this object.
     */
    @JvmStatic
    fun trackPartnerConsent(oa: Boolean, partners: Boolean) {
    }

    /**
     * Takes the Application but keeps no reference to it and starts nothing, so the other track
     * calls behave the same whether or not this has run.
     */
    @JvmStatic
    fun initTracking(application: Application) {
    }

    @JvmStatic
    fun trackAppStart() {
    }

    @JvmStatic
    fun trackComment(id: String, name: String) {
    }

    @JvmStatic
    fun trackDownloadCancel() {
    }

    @JvmStatic
    fun trackEntry(id: String, name: String) {
    }

    @JvmStatic
    fun trackMapDuration(mapType: String, duration: Double) {
    }

    @JvmStatic
    fun trackNavigationEnd() {
    }

    @JvmStatic
    fun trackOoiDuration(ooiType: OoiType, duration: Double) {
    }

    @JvmStatic
    fun trackSearchCancel() {
    }

    /**
     * Like the other track methods, this returns at once, and callers get no sign that anything
     * was recorded.
     */
    @JvmStatic
    fun trackTutorialComplete() {
    }
}
