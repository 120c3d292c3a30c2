/*
 * Routes incoming Android intents to app screens through the injected navigator: custom actions,
 * and ACTION_VIEW links sorted by scheme, then host, then path. handleIntent is the single entry
 * point, and handleClickAction feeds a push-style "click_action" URL into it as a VIEW intent.
 * handleIntent copies the intent, clears the action on the live intent and stores that intent on
 * the activity before dispatching. Some targets are opened at once; others are posted to a
 * main-looper Handler and run after handleIntent has returned. The static helpers parse map-link
 * fragments ("wt=" location, "zc=" camera) and build the extras bundle that lets the current
 * fragment try an intent before a new screen is pushed.
 */
package app.deeplink;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.zendelix.navigation.R;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.avalanchereport.AvalancheReportQuery;
import com.zendelix.sdk.api.filter.FilterQueryX;
import com.zendelix.sdk.api.project.ProjectBasketsQuery;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon;
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage;
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.search.SearchType;
import com.zendelix.showcase.UriIntentFactory;
import com.zendelix.showcase.framework.BaseFragment;
import com.zendelix.showcase.framework.ModuleFragment;
import com.zendelix.showcase.map.MapBoxFragment;
import com.zendelix.showcase.offline.OfflineRepository;
import com.zendelix.showcase.settings.MembershipModuleFragment;
import com.zendelix.showcase.settings.SettingsFragment;

import app.ui.ChallengesFragment;
import app.ui.DiscoverPageFragment;
import app.ui.ListFragmentFactory;
import app.ui.MyChallengesFragment;
import app.ui.MyPageFragment;
import app.ui.OfflineDownloadFragment;
import app.ui.OoiDetailFragment;
import app.ui.PasswordResetFragment;
import app.ui.SearchFragment;
import app.ui.SignInFragment;
import app.ui.TokenUrlFragment;
import app.ui.TrackRecorderModuleFragment;
import app.ui.UserProfileFragment;
import app.ui.ViewrangerMergeFragment;
import app.ui.BaseWebFragment;

import app.category.MapController;

import app.offline.OfflineDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import knowledge.KnowledgePageFragment;

import app.menu.NavItemType;
import app.menu.OoiNavigator;

import app.util.OoiSnippetFactory;
import app.util.ResourceLookup;

import com.zendelix.sdk.utils.CollectionUtils;

import errors.FragmentErrorUtils;

import app.util.LocationChecks;

import app.geometry.SnippetBounds;

import app.links.ExternalLinkOpener;

import buddybeacon.BuddyBeaconFragment;

import app.foryou.ForYouFragment;

import fe.ListConfig;

import ui.ListViewFragment;
import ui.SearchResultsFragment;

/**
 * Handles intents, especially links and deeplinks.
 */
public class DeepLinkHandler {

  /**
   * Used for every screen change, nav-item check and current-fragment lookup in this class; the
   * private open* helpers do nothing when it reports no current fragment.
   */
  public final BaseFragment.Navigator navigator;

  /**
   * Read only on the https search-results path, where the first collected map interaction (or null
   * when there are none) is passed to the new results fragment.
   */
  public final ModuleFragment.MapInteractionSource mapInteractions;

  public DeepLinkHandler(BaseFragment.Navigator navigator, ModuleFragment.MapInteractionSource mapInteractions) {
    this.navigator = navigator;
    this.mapInteractions = mapInteractions;
  }

  /**
   * Runs posted from the community host branch for the login path, after MyPage may have been
   * pushed. It uses the default login-or-registration page and is skipped when no fragment is
   * current.
   */
  private void openHomeScreen() {
    ModuleFragment currentFragment = navigator.getCurrentFragment();
    if (currentFragment != null) {
      OoiNavigator.showLoginOrRegistrationPageDefault(currentFragment);
    }
  }

  /**
   * The requireLogin callback decides the screen. A logged-in user gets MyChallengesFragment;
   * anyone else gets the challenges help page configured with the LOGIN action.
   */
  private void openMyChallenges() {
    ModuleFragment currentFragment = navigator.getCurrentFragment();
    if (currentFragment != null) {
      FragmentErrorUtils.requireLogin(currentFragment, isLoggedIn -> {
        if (isLoggedIn) {
          navigator.showFragment(MyChallengesFragment.newInstance(), null);
        } else {
          OoiNavigator.showKnowledgePage(currentFragment,
              new KnowledgePageFragment.Config(OoiNavigator.HelpPage.CHALLENGES, KnowledgePageFragment.Action.LOGIN));
        }
        return null;
      });
    }
  }

  /**
   * Has two modes chosen by the "buddyId" query parameter. With an id, it fetches that buddy's
   * last location and opens it as a snippet on the search map. Without one, it opens the
   * BuddyBeacon list behind a login check. It is always posted to the main looper by handleIntent.
   */
  private void handleBuddyBeaconLink(Uri uri, AppCompatActivity activity) {
    ModuleFragment currentFragment = navigator.getCurrentFragment();
    if (currentFragment == null) {
      return;
    }
    String buddyId = uri.getQueryParameter("buddyId");
    if (buddyId != null) {
      // The request asks for a single id and is asynchronous, so everything below runs later in
      // the result callback, after handleIntent has already returned true.
      currentFragment.oax().buddyBeacon()
        .fetchLastLocations(Collections.singletonList(buddyId))
        .async(result -> {
          // A null or empty result ends the flow silently, with no message to the user.
          if (result.getData() == null || result.getData().isEmpty()) {
            return;
          }

          // Only the first message is used; with a single requested id, at most one entry is
          // expected.
          BuddyBeaconMessage lastBuddyLocation = result.getData().get(0);
          OoiSnippet snippet = OoiSnippetFactory.fromBuddyBeacon(
            BuddyBeacon.builder()
              .message(lastBuddyLocation)
              .id(buddyId)
              .build());

          // Sets the shared map state's suppressed flag before the snippet is shown. The flag is
          // set even when the buddy turns out to be outside the project region below.
          MapController.sharedState.get(activity.getApplication())
            .setSuppressed(true);

          BoundingBox bb = SnippetBounds.getBoundingBox(snippet);

          // The bounding box of the buddy's position is checked against the project region.
          // Outside it, only a long toast is shown and no screen changes.
          if (LocationChecks.isOutsideProject(currentFragment.getContext(), bb)) {
            Toast.makeText(currentFragment.getContext(), R.string.buddybeacon_alert_buddy_outside_project_region,
              Toast.LENGTH_LONG).show();
          } else {
            // The search screen is pushed only when its nav item is not already active, so the
            // snippet opens on an existing search screen instead of a duplicate.
            if (!navigator.isNavItemActive(NavItemType.SEARCH)) {
              navigator.showFragment(new SearchFragment(), null);
            }

            OoiNavigator.openSnippet(currentFragment, snippet, null);
          }
        });
    } else {
      // With no buddyId the link means "open BuddyBeacon". Logged-in users get the list screen;
      // others get the BuddyBeacon help page with the LOGIN action.
      FragmentErrorUtils.requireLogin(currentFragment, isLoggedIn -> {
        if (isLoggedIn) {
          navigator.showFragment(BuddyBeaconFragment.newInstance(null), null);
        } else {
          OoiNavigator.showKnowledgePage(currentFragment,
            new KnowledgePageFragment.Config(OoiNavigator.HelpPage.BUDDYBEACON_VIEW, KnowledgePageFragment.Action.LOGIN));
        }
        return null;
      });
    }
  }

  /**
   * Hands the full URI string to ExternalLinkOpener, scoped to the current fragment. It does
   * nothing when there is no current fragment.
   */
  private void openExternalLink(Uri uri) {
    ModuleFragment currentFragment = navigator.getCurrentFragment();
    if (currentFragment == null) {
      return;
    }
    ExternalLinkOpener.open(currentFragment, uri.toString());
  }

  /**
   * Reads a "wt=" location as latitude then longitude. Example: "wt=(47.5,11.1)#x" takes the text
   * between "wt=" and "#", giving "(47.5,11.1)"; dropping the parentheses and splitting gives lat
   * 47.5 and lon 11.1. Without a "#", the rest of the string is used, but only if no "zc=" is
   * present. Any other layout returns null. Fewer than two values throws
   * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
   */
  public static ApiLocation parseApiLocation(String urlFragment) {
    if (urlFragment == null || !urlFragment.contains("wt=")) {
      return null;
    }

    String[] lat_lon = null;
    // True only when a "#" comes after the first character of the value, so "#" ends the wt value.
    // A "#" before "wt=", or one directly after it (an empty value), falls to the second branch,
    // which also fails because a "#" exists, so null is returned.
    if (urlFragment.indexOf("#") > urlFragment.indexOf("wt=") + 3) {
      lat_lon = urlFragment.substring(urlFragment.indexOf("wt=") + 3, urlFragment.indexOf("#"))
          .replaceAll("\\(|\\)", "").split(",");
    } else if (urlFragment.indexOf("#") == -1 && !urlFragment.contains("zc=")) {
      lat_lon = urlFragment.substring(urlFragment.indexOf("wt=") + 3)
          .replaceAll("\\(|\\)", "").split(",");
    }

    if (lat_lon != null) {
      // Latitude comes first here, unlike the zoom, longitude, latitude order of zc in
      // parseCameraPosition.
      double latitude = Double.parseDouble(lat_lon[0]);
      double longitude = Double.parseDouble(lat_lon[1]);
      return new ApiLocation(latitude, longitude, null);
    }

    return null;
  }

  /**
   * Takes everything after "zc=" to the end of the string, so zc must be the last part of the
   * fragment. Any trailing text such as "#..." ends up in the last number and makes parseDouble
   * throw. Example: "zc=(12,11.1,47.5)" gives zoom 12 and a target of lat 47.5, lon 11.1.
   */
  public static CameraPosition parseCameraPosition(String urlFragment) {
    if (urlFragment == null || !urlFragment.contains("zc=")) {
      return null;
    }

    // zc=(zoom,longitude,latitude)
    String cameraPos = urlFragment.substring(urlFragment.indexOf("zc=") + 3)
        .replaceAll("\\(|\\)", "");
    String[] zoom_lon_lat = cameraPos.split(",");
    double zoom = Double.parseDouble(zoom_lon_lat[0]);
    // Index 2 is latitude and index 1 is longitude; LatLng takes latitude first, so the indices
    // appear swapped relative to the URL.
    double latitude = Double.parseDouble(zoom_lon_lat[2]);
    double longitude = Double.parseDouble(zoom_lon_lat[1]);
    return new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(zoom).build();
  }

  /**
   * Starts from the intent's extras, or an empty bundle when it has none. It adds the action and
   * data string under "intent_action" and "intent_action_data_string", so a fragment's
   * handleIntentExtras can tell which intent the extras came from.
   */
  public static Bundle buildIntentExtras(Intent intent) {
    Bundle extras = intent.getExtras();
    if (extras == null) {
      extras = new Bundle();
    }
    extras.putString("intent_action", intent.getAction());
    extras.putString("intent_action_data_string", intent.getDataString());
    return extras;
  }

  /**
   * Useful flags for testing:
   *
   * <pre>
   * Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
   * </pre>
   *
   * @param intent
   *      The intent to check.
   * @param flag
   *      {@link Intent#FLAG_ACTIVITY_SINGLE_TOP} etc.
   */
  public static boolean hasFlag(Intent intent, int flag) {
    // True only when every bit of flag is set. For NEW_TASK | CLEAR_TASK, both must be present; a
    // flag of 0 always gives true.
    return (intent.getFlags() & flag) == flag;
  }

  /**
   * Requires a path containing "/merge" and a "token" query parameter, and returns false
   * otherwise. It returns true as soon as the merge-URL request is started; the merge screen
   * appears only when onResult is called.
   */
  public static boolean handleViewrangerMerge(AppCompatActivity activity, Uri uri, BaseFragment.Navigator navigator) {
    if (uri.getPath() == null || !uri.getPath().contains("/merge")
        || uri.getQueryParameter("token") == null) {
      return false;
    }

    final String token = uri.getQueryParameter("token");
    if (token == null) {
      return false;
    }

    // Creates a fresh OAX client bound to the activity for this request.
    OAX oax = new OAX(activity);

    // The SSO argument follows the community__single_sign_on__enabled boolean resource, and Google
    // is the only provider in the passed set.
    oax.communityX().getViewrangerMergeUrl(
      false,
      token,
      activity.getResources().getBoolean(R.bool.community__single_sign_on__enabled),
      CollectionUtils.wrapInSet(SingleSignOnProvider.GOOGLE)
    ).async(new ResultListener<String>() {
      @Override
      public void onResult(String viewrangerMergeUrl) {
        // The listener captures the activity and navigator, so the screen is shown through them
        // whenever the result arrives.
        navigator.showFragment(
          ViewrangerMergeFragment.newInstance(
            token, activity.getString(R.string.viewranger_merge_profile), viewrangerMergeUrl),
          null);
      }
    });

    return true;
  }

  /**
   * Opens the knowledge page with the given id; this handler is posted for the KNOWLEDGE_PAGE host
   * type.
   */
  private void openKnowledgePage(String pageId) {
    ModuleFragment currentFragment = navigator.getCurrentFragment();
    if (currentFragment != null) {
      OoiNavigator.showKnowledgePage(currentFragment,
          new KnowledgePageFragment.Config(pageId));
    }
  }

  /**
   * Shows the login/registration page under the tag "tag_registration_screen_dialog". It is posted
   * after handleIntent may have popped a web fragment, so it runs after that pop.
   */
  private void openLoginPage() {
    ModuleFragment currentFragment = navigator.getCurrentFragment();
    if (currentFragment != null) {
      OoiNavigator.showLoginOrRegistrationPage(currentFragment, true, "tag_registration_screen_dialog");
    }
  }

  /**
   * Used for the associated site's "/pro.html" path; it opens the same help page as openProHost.
   */
  private void openProPage() {
    ModuleFragment currentFragment = navigator.getCurrentFragment();
    if (currentFragment != null) {
      OoiNavigator.showHelpPage(currentFragment);
    }
  }

  /**
   * First offers the intent to the current fragment, but only when it is not state-saved or
   * detached, because handleIntentExtras is short-circuited otherwise. If the fragment does not
   * consume it, the settings nav item is tried. Failing that, a SettingsFragment is pushed using
   * the preference root key and "module_title" extras.
   */
  private void showPreferences(Intent intent) {
    ModuleFragment currentFragment = navigator.getCurrentFragment();
    if (!(currentFragment != null &&
          !currentFragment.isStateSaved() &&
          !currentFragment.isDetached() &&
          currentFragment.handleIntentExtras(buildIntentExtras(intent)))) {
      if (!navigator.tryHandleNavItem(NavItemType.SETTINGS_STATIC, intent)) {
        String rootKey = intent.getStringExtra("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT");
        String moduleTitle = intent.getStringExtra("module_title");
        navigator.showFragmentWithIntent(SettingsFragment.newInstance(rootKey, moduleTitle), intent, null);
      }
    }
  }

  /**
   * Same three-step fallback as showPreferences: current fragment, then the SEARCH nav item, then
   * a new SearchFragment carrying the intent.
   */
  private void showSearch(Intent intent) {
    ModuleFragment currentFragment = navigator.getCurrentFragment();
    if (!(currentFragment != null &&
          !currentFragment.isStateSaved() &&
          !currentFragment.isDetached() &&
          currentFragment.handleIntentExtras(buildIntentExtras(intent)))) {
      final boolean handled = navigator.tryHandleNavItem(NavItemType.SEARCH, intent);
      if (!handled) {
        navigator.showFragmentWithIntent(SearchFragment.newInstance(null), intent, null);
      }
    }
  }

  private void openProHost() {
    ModuleFragment currentFragment = navigator.getCurrentFragment();
    if (currentFragment != null) {
      OoiNavigator.showHelpPage(currentFragment);
    }
  }

  /**
   * Matches category list pages by a trailing-slash suffix. "/x/routes/" gives TOUR, but
   * "/x/routes" or "/x/routes/123" give null. The first matching suffix wins, and unknown paths
   * give null.
   */
  public final OoiType getOoiTypeFromPath(@Nullable Uri uri) {
    if (uri == null || uri.getPath() == null) {
      return null;
    }

    String path = uri.getPath();
    if (path.endsWith("/routes/")) return OoiType.TOUR;
    if (path.endsWith("/places-to-visit/")) return OoiType.POI;
    if (path.endsWith("/eat-and-drink/")) return OoiType.GASTRONOMY;
    if (path.endsWith("/huts/")) return OoiType.HUT;
    if (path.endsWith("/accommodations/")) return OoiType.LODGING;
    if (path.endsWith("/skiresorts/")) return OoiType.SKIRESORT;
    if (path.endsWith("/conditions/")) return OoiType.CONDITION;
    if (path.endsWith("/webcams/")) return OoiType.WEBCAM;
    if (path.endsWith("/events/")) return OoiType.EVENT;
    if (path.endsWith("/offers/")) return OoiType.OFFER;
    if (path.endsWith("/stories/")) return OoiType.STORY;
    if (path.endsWith("/literatures/")) return OoiType.LITERATURE;
    if (path.endsWith("/lists/")) return OoiType.BASKET;
    if (path.endsWith("/avalanches/")) return OoiType.AVALANCHE_REPORT;
    if (path.endsWith("/challenges/")) return OoiType.CHALLENGE;
    if (path.endsWith("/joint-trips/")) return OoiType.TEAM_ACTIVITY;
    if (path.endsWith("/groups/")) return OoiType.SOCIAL_GROUP;
    return null;
  }

  /**
   * Returns the last path segment only when there are at least two segments and that segment is
   * all digits. "/en/route/123" gives "123"; "/123" (one segment) and "/en/route/abc" give null.
   */
  public final String getIdFromPath(@Nullable Uri uri) {
    if (uri != null && uri.getPath() != null) {
      List<String> pathSegments = uri.getPathSegments();
      if (pathSegments != null && pathSegments.size() > 1) {
        String id = pathSegments.get(pathSegments.size() - 1);
        if (!id.isEmpty() && id.matches("\\d+")) {
          return id;
        }
      }
    }
    return null;
  }

  /**
   * Tries OoiType.from on segment 1, then on segment 2, and returns the first non-null type.
   * Otherwise it falls back to substring checks on the raw path, which also run for paths with
   * fewer than two segments. The checks are tried in order, so a path containing both "/author/"
   * and "/route/" gives USER.
   */
  public final OoiType getOoiTypeFromSegments(@Nullable Uri uri) {
    if (uri != null && uri.getPath() != null) {
      List<String> pathSegments = uri.getPathSegments();
      if (pathSegments != null && pathSegments.size() > 1) {
        OoiType type = OoiType.from(pathSegments.get(1));
        if (type == null && pathSegments.size() > 2) {
          type = OoiType.from(pathSegments.get(2));
        }
        if (type != null) {
          return type;
        }
      }
      if (uri.getPath().contains("/author/")) {
        return OoiType.USER;
      } else if (uri.getPath().contains("/route/")) {
        return OoiType.TOUR;
      } else if (uri.getPath().contains("/joint-trip/")) {
        return OoiType.TEAM_ACTIVITY;
      } else if (uri.getPath().contains("/media/")) {
        return OoiType.IMAGE;
      } else if (uri.getPath().contains("/accommodation/")) {
        return OoiType.LODGING;
      } else if (uri.getPath().contains("/list/")) {
        return OoiType.BASKET;
      } else if (uri.getPath().contains("/group/")) {
        return OoiType.SOCIAL_GROUP;
      } else if (uri.getPath().contains("/contribution/")) {
        return OoiType.COMMENT;
      }
    }
    return null;
  }

  /**
   * Returns true when the intent was taken over, even when the posted or asynchronous work later
   * shows nothing. It returns false for a null action, unknown actions and unmatched links.
   */
  public boolean handleIntent(final AppCompatActivity activity, Intent intent) {
    final String action = intent.getAction();
    if (action == null) {
      return false;
    }
    // Work posted here runs on the main thread after this method returns.
    Handler h = new Handler(Looper.getMainLooper());
    // The copy keeps the original action, data and extras for the posted lambdas and the branches
    // that forward the intent, since the live intent is changed just below.
    final Intent originalIntent = new Intent(intent);
    // With the action cleared and the intent set back on the activity, a later handleIntent on
    // activity.getIntent() stops at the null-action check and returns false.
    intent.setAction(null);
    activity.setIntent(intent);
    switch (action) {
      // All five actions share one path: showSearch with the untouched copy.
      case "com.zendelix.showcase.OPEN_DOWNLOAD_NEW_MAP_ACTION":
      case "com.google.android.gms.actions.SEARCH_ACTION":
      case "com.zendelix.showcase.SHOW_MAP_INTENT_ACTION":
      case "com.zendelix.showcase.OPEN_SEARCH_INTENT_ACTION":
      case "com.zendelix.showcase.SHOW_SNIPPET_INTENT_ACTION":
        h.post(() -> showSearch(originalIntent));
        return true;

      case Intent.ACTION_VIEW: {
        Uri data = originalIntent.getData();
        if (data == null) {
          break;
        }
        // Handle external deep links
        if (!activity.getString(R.string.app__url_scheme).equals(data.getScheme())
            && !activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_scheme_generic)
            .equals(data.getScheme())) {
          // Opens a document dialog for content or file URIs unless one with the same tag is
          // already attached. In that case it breaks and returns false.
          if ("content".equals(data.getScheme()) || "file".equals(data.getScheme())) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            String tag = DocumentDialogFragment.class.getName();
            Fragment oldFragment = fragmentManager.findFragmentByTag(tag);
            if (oldFragment == null) {
              DocumentDialogFragment urlDialogFragment = DocumentDialogFragment.newInstance(data);
              urlDialogFragment.show(fragmentManager, DocumentDialogFragment.class.getName());
              return true;
            }
            break;
          }
          // For https links, the associated-domain and associated-site resources are looked up by
          // name at runtime. An id of 0 means the resource does not exist in this build, and that
          // check is skipped.
          if ("https".equals(data.getScheme())) {
            int associatedDomainsResId = ResourceLookup.getIdentifier(activity, "app__associated_domains",
                "array");
            if (associatedDomainsResId != 0) {
              for (String associatedDomain : activity.getResources().getStringArray(associatedDomainsResId)) {
                if (associatedDomain.equals(data.getHost())) {
                  // A domain match alone is not enough: the path must contain a "bb" segment and
                  // buddy beacon must be enabled. Otherwise the loop continues and later checks
                  // run.
                  if (data.getPath() != null
                      && data.getPathSegments().contains("bb")
                      && activity.getResources().getBoolean(R.bool.buddy_beacon__enabled)) {
                    CrashlyticsAccess.logNonFatal("start following using deeplink");
                    h.post(() -> handleBuddyBeaconLink(data, activity));
                    return true;
                  }
                }
              }
            }

            // Only links to the associated site's host are routed by path here. The order of the
            // branches matters, because a path could satisfy both a list-page suffix and a
            // segment-based type.
            int associatedSiteResId = ResourceLookup.getIdentifier(activity, "app__associated_site", "string");
            if (associatedSiteResId != 0
                && activity.getString(associatedSiteResId).equals(data.getHost())) {
              String path = data.getPath();
              if (path != null && data.getPath().endsWith("/pro.html")) {
                h.post(this::openProPage);
                return true;
              } else if (path != null && data.getPath().endsWith("/routeplanner/")) {
                // Unlike the pro page, the route planner is opened directly rather than posted.
                OoiNavigator.openRoutePlanner(navigator.asNavigationDelegate());
                return true;
              } else if (path != null && data.getPath().endsWith("/map/")) {
                // The original intent is passed, so the search nav item or the new SearchFragment
                // sees the link's data.
                final boolean handled = navigator.tryHandleNavItem(NavItemType.SEARCH, originalIntent);
                if (!handled) {
                  navigator.showFragmentWithIntent(SearchFragment.newInstance(null), originalIntent, null);
                }
                return true;
              } else if (path != null && data.getPath().endsWith("/mypage/")) {
                if (!navigator.isNavItemActive(NavItemType.COMMUNITY)) {
                  navigator.showFragment(MyPageFragment.newInstance(), null);
                }
                return true;
              } else if (path != null && data.getPath().endsWith("/mypage/for-you.html")) {
                final ForYouFragment forYouFragment = ForYouFragment.newInstance();
                navigator.showFragment(forYouFragment, null);
                return true;
              } else if (path != null && data.getPath().contains("/contribution/")) {
                // A contribution link needs a numeric last segment. Without one, the link is still
                // consumed (true) but nothing is shown.
                String id = getIdFromPath(data);
                if (id == null || id.isEmpty()) {
                  return true;
                }
                OoiType type = getOoiTypeFromSegments(data);
                navigator.showFragment(
                  OoiDetailFragment.newInstanceForId(id, type),
                  null);
                return true;
              } else if (path != null && getOoiTypeFromPath(data) != null) {
                OoiType type = getOoiTypeFromPath(data);
                // Returns true even when challenges are disabled, so the link is consumed without
                // showing anything.
                if (type == OoiType.CHALLENGE) {
                  if (activity.getResources().getBoolean(R.bool.challenges__enabled)) {
                    navigator.showFragment(ChallengesFragment.newInstance(), null);
                  }
                  return true;
                } else if (type == OoiType.BASKET) {
                  // This branch passes the live intent, whose action was cleared above, to the
                  // PROJECT_BASKETS nav item. If that item does not take it, a list-only view of
                  // recommended baskets is pushed.
                  if (!navigator.tryHandleNavItem(NavItemType.PROJECT_BASKETS, intent)) {
                    navigator.showFragment(ListViewFragment.create(
                      activity.getString(R.string.lists_recommendations), false,
                      new ListViewFragment.ListViewMode[]{
                        ListViewFragment.ListViewMode.LIST
                      },
                      ListConfig.builder()
                        .fetchBaskets(ProjectBasketsQuery.builder()
                          .selection(ProjectBasketsQuery.Selection.RECOMMENDED)
                          .build()).execute()), null);
                  }
                  return true;
                } else if (type == OoiType.AVALANCHE_REPORT) {
                  // When the nav item declines, a map-and-list view of all avalanche reports is
                  // pushed.
                  if (!navigator.tryHandleNavItem(NavItemType.AVALANCHE_REPORTS, intent)) {
                    navigator.showFragment(ListViewFragment.create(
                      activity.getString(R.string.avalanche_allReports), false,
                      new ListViewFragment.ListViewMode[]{
                        ListViewFragment.ListViewMode.MAP,
                        ListViewFragment.ListViewMode.LIST
                      },
                      ListConfig.builder()
                        .load(AvalancheReportQuery.builder()
                          .build(), 2500).execute()), null);
                  }
                  return true;
                }
                // Other list-page types open filtered search results. A type with no matching
                // SearchType still returns true and shows nothing.
                SearchType searchType = SearchType.from(type);
                if (searchType != null) {
                  FilterQueryX filterQuery = FilterQueryX.builder().type(searchType).build();
                  List<MapBoxFragment.MapInteraction> interactions = new ArrayList<>();
                  // Collects every map interaction but passes only the first one, or null when the
                  // source has none.
                  mapInteractions.forEachMapInteraction(interactions::add);
                  SearchResultsFragment fragment = OoiNavigator
                      .createSearchResultsFragment(interactions.isEmpty() ? null : interactions.get(0),
                          filterQuery);

                  // Passes the search arguments on to the bottom bar menu item
                  Bundle arguments = fragment.getArguments();
                  // The results fragment's arguments are copied into a forwarded intent so the
                  // SEARCH nav item can apply the same filter. Without arguments, null is passed.
                  // If the nav item declines, the prepared fragment itself is pushed.
                  Intent forwardedIntent;
                  if (arguments != null) {
                    forwardedIntent = new Intent("com.zendelix.FORWARDED_TO_BOTTOM_BAR_MENU_ITEM");
                    forwardedIntent.putExtras(arguments);
                  } else {
                    forwardedIntent = null;
                  }

                  final boolean handled = navigator.tryHandleNavItem(NavItemType.SEARCH, forwardedIntent);
                  if (!handled) {
                    navigator.showFragment(fragment, null);
                  }
                }
                return true;
              } else if (path != null && getOoiTypeFromSegments(data) != null) {
                String id = data.getLastPathSegment();
                if (id != null) {
                  String title = data.getQueryParameter("title");
                  String sharedToken = data.getQueryParameter("share");
                  OoiType type = getOoiTypeFromSegments(data);
                  if (type == OoiType.USER) {
                    navigator.showFragment(UserProfileFragment.createForUserId(activity, id), null);
                  } else {
                    navigator.showFragment(
                        OoiDetailFragment.newInstanceWithAction(id, title, type, null, sharedToken, null), null);
                  }
                }
                return true;
              }
            }

            // Associated-domain links that matched no route fall through to here. The link is
            // started externally only when it resolves to an activity in another package. If it
            // resolves to this app or to nothing, the code breaks and returns false, so the link
            // is not sent back into this app.
            PackageManager packageManager = activity.getPackageManager();
            Intent externalIntent = UriIntentFactory.createIntent(activity, data.toString());
            ComponentName componentName = externalIntent == null ? null : externalIntent.resolveActivity(packageManager);
            if (componentName != null
                && activity.getPackageName() != null
                && !activity.getPackageName().equals(componentName.getPackageName())) {
              activity.startActivity(externalIntent);
              return true;
            }
            break;
          }

          // A scheme equal to the app URL scheme with "vr" appended, together with the ViewRanger
          // host and the feature flag, starts the merge flow.
          if (activity.getString(R.string.app__url_scheme).concat("vr").equals(data.getScheme())
              && activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_viewranger)
              .equals(data.getHost())
              && activity.getResources().getBoolean(R.bool.viewranger_merge__enabled)) {
            return handleViewrangerMerge(activity, data, navigator);
          }
          // Any other scheme that is neither the app scheme nor the generic scheme is not handled.
          break;
        }

        // From here the scheme is the app scheme or the generic scheme, and the host selects the
        // target. The type is always read from the host, including when the host matched the
        // generic ooi host string.
        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_ooi).equals(data.getHost())
            || OoiType.from(data.getHost()) != null) {
          OoiType type = OoiType.from(data.getHost());
          // Unlike the https challenge branch, a disabled challenge link returns false here.
          if (type == OoiType.CHALLENGE && !activity.getResources().getBoolean(R.bool.challenges__enabled)) {
            return false;
          }
          String title = data.getQueryParameter("title");
          String sharedToken = data.getQueryParameter("share");
          // The id is the last path segment; a link without a path segment breaks and returns
          // false.
          String id = data.getLastPathSegment();
          if (id != null) {
            if (type == OoiType.USER) {
              navigator.showFragment(UserProfileFragment.createForUserId(activity, id), null);
            } else if (type == OoiType.KNOWLEDGE_PAGE) {
              h.post(() -> openKnowledgePage(id));
            } else {
              navigator
                  .showFragment(OoiDetailFragment.newInstanceWithAction(id, title, type, null, sharedToken, null),
                      null);
            }
            return true;
          }
          break;
        }

        // The last segment holds comma-separated ids, so "1,2,3" opens a list built from three
        // ids.
        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_oois).equals(data.getHost())) {
          String title = data.getQueryParameter("title");
          String id = data.getLastPathSegment();
          if (id != null && !id.isEmpty()) {
            navigator.showFragment(ListFragmentFactory.newInstance(
              title, ListConfig.builder().setIds(Arrays.asList(id.split(",")))), null);
            return true;
          }
          break;
        }

        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_community).equals(data.getHost())
            || activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_mypage).equals(data.getHost())) {
          String title = data.getQueryParameter("title");
          String routeId = data.getLastPathSegment();
          // MyPage is pushed first if it is not active. The registration sign-in screen is then
          // pushed on top, or the login page is posted to run after this call.
          if (!navigator.isNavItemActive(NavItemType.COMMUNITY)) {
            navigator.showFragment(MyPageFragment.newInstance(), null);
          }
          if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_path_registration).equals(routeId)) {
            OAX oax = new OAX(activity);
            navigator.showFragment(SignInFragment.newInstance(oax, title), null);
          } else if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_path_login).equals(routeId)) {
            h.post(this::openHomeScreen);
          }
          return true;
        }

        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_activated_user)
            .equals(data.getHost())) {
          // MyPage is pushed only when the community item is not active, and the back stack is
          // popped once first.
          if (!navigator.isNavItemActive(NavItemType.COMMUNITY)) {
            navigator.popBackStack();
            navigator.showFragment(MyPageFragment.newInstance(), null);
          }
          return true;
        }

        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_reset_password)
            .equals(data.getHost())) {
          // Without a "token" query parameter, the code breaks and returns false.
          String token = data.getQueryParameter("token");
          if (token != null) {
            OAX oax = new OAX(activity);
            PasswordResetFragment resetPasswordFragment = PasswordResetFragment.newInstance(oax, token);
            navigator.showFragment(resetPasswordFragment, null);
            return true;
          }
          break;
        }

        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_tourplanner).equals(data.getHost())
            || activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_tourplanner_de)
            .equals(data.getHost())) {

          OoiNavigator.openRoutePlanner(navigator.asNavigationDelegate());

          return true;
        }

        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_trackrecorder)
            .equals(data.getHost())) {
          if (!navigator.isNavItemActive(NavItemType.TRACK_RECORDER)) {
            navigator.showFragment(TrackRecorderModuleFragment.newInstance(activity), null);
          }
          return true;
        }

        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_pro).equals(data.getHost())) {
          h.post(this::openProHost);
          return true;
        }

        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_manage_subscription)
            .equals(data.getHost())) {
          navigator.showFragment(MembershipModuleFragment.newInstance(), null);
          return true;
        }

        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_login).equals(data.getHost())) {
          ModuleFragment currentFragment = navigator.getCurrentFragment();
          // Web screens other than TokenUrlFragment are popped before the login page is posted, so
          // that page opens on the screen underneath.
          if (currentFragment instanceof BaseWebFragment && !(currentFragment instanceof TokenUrlFragment)) {
            navigator.popBackStack();
          }

          h.post(this::openLoginPage);
          return true;
        }

        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_map).equals(data.getHost())
            || activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_map_de).equals(data.getHost())) {
          if (!navigator.isNavItemActive(NavItemType.SEARCH)) {
            navigator.showFragment(new SearchFragment(), null);
          }
          return true;
        }

        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_discover).equals(data.getHost())) {
          if (!navigator.isNavItemActive(NavItemType.DISCOVER_PAGE)) {
            navigator.showFragment(new DiscoverPageFragment(), null);
          }
          return true;
        }

        // A POI-filtered search is pushed even when the search item is already active, unlike the
        // plain map host.
        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_places_to_visit)
            .equals(data.getHost())
            || activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_places_to_visit_with_divider)
            .equals(data.getHost())) {
          navigator.showFragment(SearchFragment.newInstanceWithConfig(null,
            ListConfig.builder().setFilterQuery(FilterQueryX.builder().type(SearchType.POI).build())),
            null);
          return true;
        }

        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_viewranger).equals(data.getHost())
            && activity.getResources().getBoolean(R.bool.viewranger_merge__enabled)) {
          return handleViewrangerMerge(activity, data, navigator);
        }

        // With challenges disabled, this host matches nothing further, reaches the final break and
        // returns false.
        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_challenges).equals(data.getHost())
            && activity.getResources().getBoolean(R.bool.challenges__enabled)) {
          navigator.showFragment(ChallengesFragment.newInstance(), null);
          return true;
        }

        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_mychallenges)
            .equals(data.getHost())
            && activity.getResources().getBoolean(R.bool.challenges__enabled)) {
          h.post(this::openMyChallenges);
          return true;
        }

        // The buddy beacon host has no buddyId path of its own; handleBuddyBeaconLink reads the
        // query parameter to choose its mode.
        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_buddybeacon)
            .equals(data.getHost())
            && activity.getResources().getBoolean(R.bool.buddy_beacon__enabled)) {
          h.post(() -> handleBuddyBeaconLink(data, activity));
          return true;
        }

        if (activity.getString(com.zendelix.zugspitzregion.R.string.app_uri_host_for_you).equals(data.getHost())) {
          final ForYouFragment forYouFragment = ForYouFragment.newInstance();
          navigator.showFragment(forYouFragment, null);
          return true;
        }
        // A VIEW link whose host matched none of the checks above is not handled.
        break;
      }

      case "com.zendelix.showcase.OFFLINE_DIALOG_INTENT_ACTION":
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        String tag = OfflineDialogFragment.class.getName();
        Fragment oldFragment = fragmentManager.findFragmentByTag(tag);
        // Shows the offline dialog only when none is attached under its class-name tag. If one is
        // already attached, the code breaks and returns false.
        if (oldFragment == null) {
          OfflineDialogFragment offlineDialogFragment = OfflineDialogFragment.newInstance();
          offlineDialogFragment.show(fragmentManager, OfflineDialogFragment.class.getName());
          return true;
        }
        break;

      case Intent.ACTION_APPLICATION_PREFERENCES:
        // Returns true whatever isNavItemActive reports; this branch creates no fragment.
        navigator.isNavItemActive(NavItemType.SETTINGS_STATIC);
        return true;

      case "com.zendelix.showcase.MENU_ITEM_INTENT_ACTION":
        if (intent.hasExtra("target_menu_item_type")) {
          String value = intent.getStringExtra("target_menu_item_type");
          // The raw "target_menu_item_type" extra is converted by NavItemType.fromRawValue and
          // checked; true is returned whenever the extra is present.
          NavItemType menuItemType = NavItemType.fromRawValue(value);
          navigator.isNavItemActive(menuItemType);
          return true;
        }
        break;

      case "com.zendelix.showcase.OFFLINE_MAPS_INTENT_ACTION":
        navigator.showFragment(OfflineDownloadFragment.newInstance(activity, OfflineRepository.OfflineType.MAP), null);
        return true;

      case "com.zendelix.showcase.SHOW_SETTINGS_INTENT_ACTION":
        // A Handler built without a looper binds to the calling thread's looper, unlike the
        // main-looper handler used elsewhere in this method.
        new Handler().post(() -> showPreferences(originalIntent));
        return true;

      default:
        break;
    }

    return false;
  }

  /**
   * Wraps the "click_action" extra in a new VIEW intent and runs it through handleIntent. That
   * call stores the new intent, with its action cleared, on the activity in place of the original
   * one.
   */
  public boolean handleClickAction(AppCompatActivity activity, Intent intent) {
    if (!intent.hasExtra("click_action")) {
      return false;
    }
    Intent urlIntent = new Intent(Intent.ACTION_VIEW,
        Uri.parse(intent.getStringExtra("click_action")));
    return handleIntent(activity, urlIntent);
  }
}
