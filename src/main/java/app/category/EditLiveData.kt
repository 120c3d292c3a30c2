/*
 * Gives every editable kind an edit view model over OoiEditViewModel. Each one passes the kind's
 * repository from RepositoryManager, null, the object id, the initial arguments and editFilters
 * for that kind and id. Each also overrides applyChanges with the same builder round trip.
 * ImageEditViewModel can start from an image handed in by the screen. UserLoginManager is kept as
 * one instance per Application, always bound to the default local profile id.
 */
package app.category

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.UserProfileRepository
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.objects.ooi.verbose.User

// The edit live data of the kinds the edit screens' view models edit, each backed by the user's
// repository of its kind (none of these kinds has foreign content).

/**
 * Sync manager resets and the changes of the edited object (with an id) or of the repository's
 * objects (without one).
 */
private fun editFilters(type: Repository.Type, ooiId: String?): Array<IntentFilter> = arrayOf(
    IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_RESET),
    IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_SAFE_RESET),
    Repository.Broadcast.createUpdateIntentFilterFor(type, ooiId ?: Repository.Broadcast.ANY_ID),
    Repository.Broadcast.createDeleteIntentFilterFor(type, ooiId ?: Repository.Broadcast.ANY_ID)
)

/**
 * With a null ooiId, editFilters uses ANY_ID, so the update and delete filters match every tour in
 * the repository rather than one.
 */
class TourEditRepository(application: Application, ooiId: String?, initialArgs: Bundle?) : OoiEditViewModel<Tour>(
    application, RepositoryManager.instance(application).tours, null, ooiId, initialArgs, editFilters(Repository.Type.TOURS, ooiId)
) {
    // The result is a new object: a builder is made from data, changeBlock runs on that builder,
    // and build returns what it produced.
    override fun applyChanges(data: Tour, changeBlock: OoiDetailedBuilder<*, *>.() -> Unit): Tour =
        data.newBuilder().apply(changeBlock).build()
}

/**
 * Same construction as the tour's, over the tracks repository and Repository.Type.TRACKS.
 */
class TrackEditLoader(application: Application, ooiId: String?, initialArgs: Bundle?) : OoiEditViewModel<Track>(
    application, RepositoryManager.instance(application).tracks, null, ooiId, initialArgs, editFilters(Repository.Type.TRACKS, ooiId)
) {
    override fun applyChanges(data: Track, changeBlock: OoiDetailedBuilder<*, *>.() -> Unit): Track =
        data.newBuilder().apply(changeBlock).build()
}

/**
 * Same construction over the conditions repository and Repository.Type.CONDITIONS.
 */
class ConditionEditRepository(application: Application, ooiId: String?, initialArgs: Bundle?) : OoiEditViewModel<Condition>(
    application, RepositoryManager.instance(application).conditions, null, ooiId, initialArgs, editFilters(Repository.Type.CONDITIONS, ooiId)
) {
    override fun applyChanges(data: Condition, changeBlock: OoiDetailedBuilder<*, *>.() -> Unit): Condition =
        data.newBuilder().apply(changeBlock).build()
}

/**
 * Same construction over the comments repository and Repository.Type.COMMENTS.
 */
class CommentLiveData(application: Application, ooiId: String?, initialArgs: Bundle?) : OoiEditViewModel<Comment>(
    application, RepositoryManager.instance(application).comments, null, ooiId, initialArgs, editFilters(Repository.Type.COMMENTS, ooiId)
) {
    override fun applyChanges(data: Comment, changeBlock: OoiDetailedBuilder<*, *>.() -> Unit): Comment =
        data.newBuilder().apply(changeBlock).build()
}

/**
 * Same construction over the baskets repository and Repository.Type.BASKETS.
 */
class BasketEditViewModel(application: Application, ooiId: String?, initialArgs: Bundle?) : OoiEditViewModel<Basket>(
    application, RepositoryManager.instance(application).baskets, null, ooiId, initialArgs, editFilters(Repository.Type.BASKETS, ooiId)
) {
    override fun applyChanges(data: Basket, changeBlock: OoiDetailedBuilder<*, *>.() -> Unit): Basket =
        data.newBuilder().apply(changeBlock).build()
}

/**
 * Same construction over the teamActivities repository and Repository.Type.TEAM_ACTIVITIES.
 */
class TeamActivityEditViewModel(application: Application, ooiId: String?, initialArgs: Bundle?) : OoiEditViewModel<TeamActivity>(
    application, RepositoryManager.instance(application).teamActivities, null, ooiId, initialArgs,
    editFilters(Repository.Type.TEAM_ACTIVITIES, ooiId)
) {
    override fun applyChanges(data: TeamActivity, changeBlock: OoiDetailedBuilder<*, *>.() -> Unit): TeamActivity =
        data.newBuilder().apply(changeBlock).build()
}

/**
 * Edits an image stored on the device, or one given by the screen (not yet stored), which is then
 * the value to start from.
 */
class ImageEditViewModel(application: Application, ooiId: String?, private val image: Image?, initialArgs: Bundle?) :
    OoiEditViewModel<Image>(
        application, RepositoryManager.instance(application).images, null, ooiId, initialArgs, editFilters(Repository.Type.IMAGES, ooiId)
    ) {

    /**
     * The given image is used only as the first value, before anything has been loaded.
     */
    override fun loadData() {
        // With image set and no value yet, the image is posted and the repository is not read.
        // Once a value exists, for example after an edit, the call falls through to
        // super.loadData, so a later reload reads the stored image even though image is still set.
        if (image != null && !hasValue()) postValue(image) else super.loadData()
    }

    override fun applyChanges(data: Image, changeBlock: OoiDetailedBuilder<*, *>.() -> Unit): Image =
        data.newBuilder().apply(changeBlock).build()
}

/**
 * Edits the signed-in user's profile on the device. [discardChanges] drops unsaved edits by
 * loading the stored profile again.
 */
class UserLoginManager private constructor(application: Application) : OoiEditViewModel<User>(
    application, RepositoryManager.instance(application).userProfile, null, UserProfileRepository.userProfileDefaultLocalId(), null,
    editFilters(Repository.Type.USER_PROFILE, UserProfileRepository.userProfileDefaultLocalId())
) {

    /**
     * Same builder round trip as the other kinds; the profile id comes from
     * userProfileDefaultLocalId, not from the caller.
     */
    override fun applyChanges(data: User, changeBlock: OoiDetailedBuilder<*, *>.() -> Unit): User =
        data.newBuilder().apply(changeBlock).build()

    fun discardChanges() = loadData()

    companion object {

        // Held only while its application is the same object as the caller's; a call with a
        // different Application replaces it with a new manager.
        private var instance: UserLoginManager? = null

        // Synchronized, so concurrent first calls build a single manager. The private constructor
        // leaves this as the only way to get one from outside the class.
        @JvmStatic
        @Synchronized
        fun getInstance(application: Application): UserLoginManager =
            instance?.takeIf { it.application === application } ?: UserLoginManager(application).also { instance = it }
    }
}
