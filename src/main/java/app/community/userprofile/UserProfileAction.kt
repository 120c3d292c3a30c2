/*
 * Lists every action a user profile screen can trigger, and holds both the check and the execution
 * for each one. isAvailableFor decides whether an action should be offered for a profile that may
 * be null, using the profile's data and boolean feature resources. openFor then carries the action
 * out on a ModuleFragment: it navigates to a list, detail, gallery or sign-in screen with the
 * given shared elements, opens a link, starts a follow request or asks to confirm an unfollow.
 * openFor does not call isAvailableFor, and only the gallery and source branches repeat their own
 * guards. After a follow request finishes, the companion's requestFollowingSync may ask the
 * repository manager to resync followings.
 */
package app.community.userprofile

import android.content.Context
import android.view.View
import androidx.core.util.Pair
import bundle.Bundles
import challenges.ChallengeListFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.api.community.query.content.BasketsContentQuery
import com.zendelix.sdk.api.community.query.content.CommentsContentQuery
import com.zendelix.sdk.api.community.query.content.ConditionsContentQuery
import com.zendelix.sdk.api.community.query.content.ToursContentQuery
import com.zendelix.sdk.api.community.query.content.TracksContentQuery
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.UserProfileRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.sdk.utils.ConnectivityUtils
import com.zendelix.showcase.framework.ModuleFragment
import dialogs.AlertDialogFragment
import gallery.ImageFragment
import knowledge.OoiAction
import knowledge.ProfileImageUtils
import fe.ListConfig
import datasource.BasketDataSource
import datasource.ContentQueryDataSource
import logging.AppLogger
import app.menu.NavItemType
import app.menu.OoiNavigator
import app.pagewidget.EmptyState
import messages.MessageBuilder
import app.ui.ListFragmentFactory
import ui.ListModuleFragment
import app.ui.OoiDetailFragment
import app.ui.SignInFragment
import app.ui.SocialFollowingFragment
import app.ui.UserProfileFragment as UserProfileModuleFragment

/**
 * A new constant needs a branch in both methods below, or it falls into their else branches: it is
 * reported as available, and opening it does nothing.
 */
enum class UserProfileAction {
    OPEN_BASKET_DONE,
    OPEN_BASKET_PLANNED,
    OPEN_BASKET_SAVED,
    OPEN_BASKETS,
    OPEN_COMMENTS,
    OPEN_CONDITIONS,
    OPEN_FAVORITE_REGIONS,
    OPEN_GALLERY,
    OPEN_HOMEBASE_REGION,
    OPEN_HOMEPAGE,
    OPEN_LOGIN,
    OPEN_PROFILE,
    OPEN_PURCHASES,
    OPEN_REGISTER,
    OPEN_SOCIAL_PROFILE_FACEBOOK,
    OPEN_SOCIAL_PROFILE_GOOGLE,
    OPEN_SOCIAL_PROFILE_INSTAGRAM,
    OPEN_SOCIAL_PROFILE_LINKED_IN,
    OPEN_SOCIAL_PROFILE_TWITTER,
    OPEN_SOCIAL_PROFILE_XING,
    OPEN_SOCIAL_PROFILE_YOUTUBE,
    OPEN_SOURCE,
    OPEN_TOURS,
    OPEN_TRACKS,
    OPEN_COMPLETED_CHALLENGES,
    OPEN_FOLLOWERS,
    OPEN_FOLLOWING,
    FOLLOW,
    UNFOLLOW;

    /**
     * A null profile still makes every unconditional action true, and FOLLOW and UNFOLLOW fall to
     * the else branch and are always true. Actions that depend on data need that data, and
     * sometimes a feature flag too, before they are offered.
     */
    fun isAvailableFor(context: Context, userProfile: User?): Boolean {
        return when (this) {
            OPEN_LOGIN,
            OPEN_HOMEPAGE,
            OPEN_REGISTER,
            OPEN_PROFILE,
            OPEN_CONDITIONS,
            OPEN_COMMENTS,
            OPEN_TOURS,
            OPEN_TRACKS,
            OPEN_BASKETS,
            OPEN_BASKET_DONE,
            OPEN_BASKET_PLANNED,
            OPEN_BASKET_SAVED,
            OPEN_PURCHASES,
            OPEN_FOLLOWERS,
            OPEN_FOLLOWING,
            OPEN_SOCIAL_PROFILE_YOUTUBE,
            OPEN_SOCIAL_PROFILE_FACEBOOK,
            OPEN_SOCIAL_PROFILE_INSTAGRAM,
            OPEN_SOCIAL_PROFILE_TWITTER,
            OPEN_SOCIAL_PROFILE_GOOGLE,
            OPEN_SOCIAL_PROFILE_LINKED_IN,
            OPEN_SOCIAL_PROFILE_XING -> true
            // Offered only when the profile's combined profile and background images are neither
            // null nor empty, which matches the early return in openFor.
            OPEN_GALLERY -> !ProfileImageUtils.collectProfileAndBackgroundImages(userProfile).isNullOrEmpty()
            OPEN_SOURCE -> (userProfile?.meta?.source?.id != null)
            // Both conditions must hold: a profile with a primary region still gets false when the
            // travel_guide__enabled resource is false.
            OPEN_HOMEBASE_REGION -> (userProfile?.primaryRegion != null && context.resources.getBoolean(R.bool.travel_guide__enabled))
            // With a null profile or null regions, isNullOrEmpty is true, so the negation makes
            // this false no matter what the flag says.
            OPEN_FAVORITE_REGIONS -> (!userProfile?.regions.isNullOrEmpty() && context.resources.getBoolean(R.bool.travel_guide__enabled))
            // Completed challenges are offered only when the profile has at least one achievement
            // and the challenges__enabled resource is true.
            OPEN_COMPLETED_CHALLENGES -> (!userProfile?.achievements.isNullOrEmpty() && context.resources.getBoolean(R.bool.challenges__enabled))
            else -> true
        }
    }

    /**
     * Performs the action for a profile that must not be null. Most branches hand a newly built
     * fragment, together with sharedElements, to the fragment's navigationDelegate.
     */
    fun openFor(
        fragment: ModuleFragment,
        userProfile: User,
        sharedElements: List<Pair<View, String>>
    ) {
        when (this) {
            // The constant's own name, here "OPEN_LOGIN", is passed along as the target string for
            // the community login or registration page.
            OPEN_LOGIN -> OoiNavigator.showLoginOrRegistrationPageForTarget(fragment, true, NavItemType.COMMUNITY, name)
            OPEN_HOMEPAGE -> OoiAction.openLink(fragment, userProfile.contact.homepage)
            OPEN_REGISTER -> fragment.navigationDelegate.navigateTo(SignInFragment.newEmailRegistration(fragment.oax()), sharedElements)
            OPEN_PROFILE -> fragment.navigationDelegate.navigateTo(UserProfileModuleFragment.createForUser(fragment.requireContext(), userProfile), sharedElements)
            // The conditions, comments, tours and tracks branches share one pattern: a content
            // query filtered by the profile's id feeds a list screen, with its own empty-state
            // image and message.
            OPEN_CONDITIONS -> fragment.navigationDelegate.navigateTo(
                ListModuleFragment.newInstance(
                    fragment.getString(R.string.currentConditions),
                    ListConfig.builder()
                        .setDataSource(ContentQueryDataSource(ConditionsContentQuery.builder().userId(userProfile.id).build()))
                        .setEmptyState(
                            EmptyState.builder()
                                .image(com.zendelix.zugspitzregion.R.drawable.conditions_empty)
                                .message(fragment.getString(R.string.conditions_no_content))
                                .build()
                        )
                ),
                sharedElements
            )
            OPEN_COMMENTS -> fragment.navigationDelegate.navigateTo(
                ListModuleFragment.newInstance(
                    fragment.getString(R.string.comments),
                    ListConfig.builder()
                        .setDataSource(ContentQueryDataSource(CommentsContentQuery.builder().userId(userProfile.id).build()))
                        .setEmptyState(
                            EmptyState.builder()
                                .image(com.zendelix.zugspitzregion.R.drawable.comments_empty)
                                .message(fragment.getString(R.string.notice_no_comments))
                                .build()
                        )
                ),
                sharedElements
            )
            OPEN_TOURS -> fragment.navigationDelegate.navigateTo(
                ListModuleFragment.newInstance(
                    fragment.getString(R.string.tours),
                    ListConfig.builder()
                        .setDataSource(ContentQueryDataSource(ToursContentQuery.builder().userId(userProfile.id).build()))
                        .setEmptyState(
                            EmptyState.builder()
                                .image(com.zendelix.zugspitzregion.R.drawable.tours_empty)
                                .message(fragment.getString(R.string.tours_no_content))
                                .build()
                        )
                ),
                sharedElements
            )
            OPEN_TRACKS -> fragment.navigationDelegate.navigateTo(
                ListModuleFragment.newInstanceWithOption(
                    fragment.getString(R.string.tracks),
                    true,
                    ListConfig.builder()
                        .setEmptyState(
                            EmptyState.builder()
                                .image(com.zendelix.zugspitzregion.R.drawable.tours_empty)
                                .message(fragment.getString(R.string.accessibility_public_tracks_none))
                                .build()
                        )
                        .setDataSource(ContentQueryDataSource(TracksContentQuery.builder().userId(userProfile.id).build()))
                ),
                sharedElements
            )
            // Worked case: if the profile's id equals the repository's default local id and a
            // session exists, the query uses the session's userId. If there is no active session,
            // the query falls back to that same local id.
            OPEN_BASKETS -> fragment.navigationDelegate.navigateTo(
                ListFragmentFactory.newInstance(
                    fragment.getString(R.string.lists),
                    ListConfig.builder()
                        // His own profile's lists are the signed-in user's, by their id on the server.
                        .setDataSource(ContentQueryDataSource(BasketsContentQuery.builder().userId(if (userProfile.id == UserProfileRepository.userProfileDefaultLocalId())
                            fragment.oax().community().user().activeSession?.userId ?: userProfile.id else userProfile.id).build()))
                        .setEmptyState(
                            EmptyState.builder()
                                .image(com.zendelix.zugspitzregion.R.drawable.lists_empty)
                                .message(fragment.getString(R.string.empty_list))
                                .build()
                        )
                ),
                sharedElements
            )
            // The done, planned and saved branches read a local basket by a fixed local id, so
            // they show the same basket whatever profile is passed.
            OPEN_BASKET_DONE -> fragment.navigationDelegate.navigateTo(
                ListModuleFragment.newInstance(
                    fragment.getString(R.string.basket_done_short),
                    ListConfig.builder()
                        .setDataSource(BasketDataSource(BasketsRepository.BasketId.DONE.getLocalId()))
                ),
                sharedElements
            )
            OPEN_BASKET_PLANNED -> fragment.navigationDelegate.navigateTo(
                ListModuleFragment.newInstance(
                    fragment.getString(R.string.basket_planned_short),
                    ListConfig.builder()
                        .setDataSource(BasketDataSource(BasketsRepository.BasketId.PLANNED.getLocalId()))
                ),
                sharedElements
            )
            OPEN_BASKET_SAVED -> fragment.navigationDelegate.navigateTo(
                ListModuleFragment.newInstance(
                    fragment.getString(R.string.basket_defaultTitle),
                    ListConfig.builder()
                        .setDataSource(BasketDataSource(BasketsRepository.BasketId.DEFAULT.getLocalId()))
                ),
                sharedElements
            )
            // Unlike the nullable check in isAvailableFor, the list here is used directly and only
            // tested for emptiness.
            OPEN_GALLERY -> {
                val ooiList = ProfileImageUtils.collectProfileAndBackgroundImages(userProfile)

                // With no images there is nothing to show, so the method returns without
                // navigating.
                if (ooiList.isEmpty()) {
                    return
                }

                // Exactly one image opens a single image screen. Two or more, such as a profile
                // plus a background image, open a gallery list built from their ids.
                fragment.navigationDelegate.navigateTo(
                    if (ooiList.size == 1)
                        ImageFragment.newInstance(ooiList)
                    else
                        ListFragmentFactory.newInstance(
                            R.string.gallery,
                            ListConfig.builder().setIds(CollectionUtils.asIdList(ooiList)).build()
                        ),
                    sharedElements
                )
            }
            // The source id is checked again here, so calling openFor without isAvailableFor does
            // nothing instead of opening a source that has no id.
            OPEN_SOURCE -> {
                val source = userProfile.meta?.source

                if (source?.id != null) {
                    fragment.navigationDelegate.navigateTo(
                        OoiDetailFragment.newInstanceForSource(source),
                        sharedElements
                    )
                }
            }
            // This branch passes primaryRegion without checking it; isAvailableFor offers the
            // action only when that region is set and the travel guide is enabled.
            OPEN_HOMEBASE_REGION -> {
                fragment.navigationDelegate.navigateTo(
                    OoiDetailFragment.newInstanceForRegion(userProfile.primaryRegion),
                    sharedElements
                )
            }
            // Region ids are taken from the profile's regions and passed as a fixed id list, so no
            // content query is made.
            OPEN_FAVORITE_REGIONS -> fragment.navigationDelegate.navigateTo(
                ListModuleFragment.newInstance(
                    fragment.getString(R.string.regions),
                    ListConfig.builder()
                        .setIds(CollectionUtils.asIdList(userProfile.regions))
                ),
                sharedElements
            )
            // The completed-challenges list receives the profile's id and its achievements
            // together.
            OPEN_COMPLETED_CHALLENGES -> {
                fragment.navigationDelegate.navigateTo(
                    ChallengeListFragment.newCompletedChallenges(userProfile.id, userProfile.achievements),
                    sharedElements
                )
            }
            // Social profile actions
            OPEN_SOCIAL_PROFILE_YOUTUBE -> OoiAction.openLink(fragment, userProfile.webProfile.youtube)
            // Each social branch opens the matching field of the profile's webProfile as a link,
            // and none of them checks that the field has a value.
            OPEN_SOCIAL_PROFILE_FACEBOOK -> OoiAction.openLink(fragment, userProfile.webProfile.facebook)
            OPEN_SOCIAL_PROFILE_INSTAGRAM -> OoiAction.openLink(fragment, userProfile.webProfile.instagram)
            OPEN_SOCIAL_PROFILE_TWITTER -> OoiAction.openLink(fragment, userProfile.webProfile.twitter)
            OPEN_SOCIAL_PROFILE_GOOGLE -> OoiAction.openLink(fragment, userProfile.webProfile.google)
            OPEN_SOCIAL_PROFILE_LINKED_IN -> OoiAction.openLink(fragment, userProfile.webProfile.linkedIn)
            OPEN_SOCIAL_PROFILE_XING -> OoiAction.openLink(fragment, userProfile.webProfile.xing)
            // The followers and following screens are created by the same fragment and differ only
            // in the tag string passed with the profile.
            OPEN_FOLLOWERS -> fragment.navigationDelegate.navigateTo(SocialFollowingFragment.newInstance(userProfile, "followers_fragment"), sharedElements)
            OPEN_FOLLOWING -> fragment.navigationDelegate.navigateTo(SocialFollowingFragment.newInstance(userProfile, "following_fragment"), sharedElements)
            // Follow actions
            FOLLOW -> {
                // The application context is taken before the async call because it stays valid
                // even if the fragment is detached before the callback runs.
                val context = fragment.requireContext().applicationContext
                val repositoryManager = RepositoryManager.instance(context)

                // The follow result arrives later as a nullable Boolean and is passed on as is;
                // the decision to sync is made in requestFollowingSync.
                repositoryManager.socialFollowing.follow(userProfile).async({ isSuccess ->
                    requestFollowingSync(context, repositoryManager, isSuccess)
                })
            }
            UNFOLLOW -> {
                // Showing the dialog needs the profile fragment type, so any other fragment only
                // gets an error logged and the method returns without doing anything.
                if (fragment !is UserProfileModuleFragment) {
                    AppLogger.error(
                        "javaClass",
                        "Expected 'UserProfileModuleFragment' instance for handling of UNFOLLOW action"
                    )
                    return
                }

                val context = fragment.requireContext()
                // This branch only asks for confirmation and does not unfollow anyone itself. The
                // dialog names the user by title, carries the profile id in its extras and is
                // shown under the tag unfollow_dialog_tag.
                fragment.showDialog(
                    AlertDialogFragment.builder()
                        .message(MessageBuilder.create(context, R.string.unfollow_name).withArgument(userProfile.title).build())
                        .positiveButton(context.getString(R.string.unfollow))
                        .negativeButton(context.getString(R.string.cancel))
                        .extras(Bundles.withId(userProfile.id))
                        .build(),
                    "unfollow_dialog_tag"
                )
            }
            else -> {}
        }
    }

    /**
     * Delegates straight to openFor. Because the argument is already a UserProfileModuleFragment,
     * an UNFOLLOW started here always passes the type check there.
     */
    fun openWith(
        fragment: UserProfileModuleFragment,
        userProfile: User,
        sharedElements: List<Pair<View, String>>
    ) {
        openFor(
            fragment,
            userProfile,
            sharedElements
        )
    }

    /**
     * Kept in the companion so the follow callback can call it without an enum instance.
     */
    companion object {

        // Requests a sync of the followed users after a successful follow, if the network is available.
        fun requestFollowingSync(
            context: Context,
            repositoryManager: RepositoryManager,
            isSuccess: Boolean?
        ) {
            // A sync is requested only when isSuccess is exactly true and the network is
            // available. A null or false result, or being offline, requests nothing.
            if (isSuccess == true && ConnectivityUtils.isNetworkAvailable(context)) {
                repositoryManager.requestSync(Repository.Type.SOCIAL_FOLLOWING)
            }
        }
    }
}
