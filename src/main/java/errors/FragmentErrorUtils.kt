package errors

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.category.AppRepositories
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.Subscription
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.zugspitzregion.R
import purchase.PurchaseManager
import utils.FragmentUtils
import utils.MembershipUtils

/**
 * The checks a screen makes before an action: whether someone is signed in, and what the signed-in
 * user's membership and purchases allow. Each check loads the signed-in user from the device and
 * answers on the main thread, and only while the asking fragment is still alive.
 */
object FragmentErrorUtils {

    /**
     * Runs [onProcessCreated] once, when [lifecycleOwner] (the process lifecycle) is created. The
     * process lifecycle is created before Application.onCreate, so a call from there runs it at
     * once, at app start.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun install(application: Application, lifecycleOwner: LifecycleOwner, onProcessCreated: () -> Unit) {
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                owner.lifecycle.removeObserver(this)
                onProcessCreated()
            }
        })
    }

    /**
     * The signed-in user, or null when no one is signed in.
     */
    @JvmStatic
    fun loadUser(fragment: Fragment, callback: (User?) -> Unit) {
        val context = fragment.context ?: return
        val request = RepositoryManager.instance(context).userProfile.loadProfile()
        if (request == null) {
            callback(null)
        } else {
            request.async { user -> if (FragmentUtils.isAlive(fragment)) callback(user) }
        }
    }

    @JvmStatic
    fun withUser(fragment: Fragment, callback: (User?) -> Unit) = loadUser(fragment, callback)

    /**
     * Whether someone is signed in.
     */
    @JvmStatic
    fun checkLoggedIn(fragment: Fragment, callback: (Boolean) -> Unit) = loadUser(fragment) { callback(it != null) }

    @JvmStatic
    fun checkLogin(fragment: Fragment, callback: (Boolean) -> Unit) = checkLoggedIn(fragment, callback)

    @JvmStatic
    fun requireLogin(fragment: Fragment, callback: (Boolean) -> Unit) = checkLoggedIn(fragment, callback)

    @JvmStatic
    fun withLoginResult(fragment: Fragment, callback: (Boolean) -> Unit) = checkLoggedIn(fragment, callback)

    /**
     * Actions on the user's own content (lists, bookmarks, conditions) need a signed-in user.
     */
    @JvmStatic
    fun withConfirmation(fragment: Fragment, callback: (Boolean) -> Unit) = checkLoggedIn(fragment, callback)

    @JvmStatic
    fun withMapConfirmation(fragment: Fragment, callback: (Boolean) -> Unit) =
        loadUser(fragment) { callback(isMyMapAllowed(it)) }

    @JvmStatic
    fun withFlightConfirmation(fragment: Fragment, callback: (Boolean) -> Unit) =
        loadUser(fragment) { callback(isFlightAllowed(it)) }

    /**
     * Saving content offline needs a membership that includes it or a bought product.
     */
    @JvmStatic
    fun withDownloadConfirmation(fragment: Fragment, callback: (Boolean) -> Unit) =
        loadUser(fragment) { user ->
            callback(isPremium(user) || PurchaseManager.isDownloadUnlocked(fragment.requireContext()))
        }

    @JvmStatic
    fun requireDownloadAccess(fragment: Fragment, callback: (Boolean) -> Unit) = withDownloadConfirmation(fragment, callback)

    /**
     * Whether the user is past the downloads teaser: downloads are unlocked for them.
     */
    @JvmStatic
    fun handleErrors(fragment: Fragment, callback: (Boolean) -> Unit) = withDownloadConfirmation(fragment, callback)

    /**
     * Whether the signed-in user may create lists: a membership or a list permission.
     */
    @JvmStatic
    fun checkCreatePermission(fragment: Fragment, callback: (Boolean) -> Unit) =
        loadUser(fragment) { callback(canCreateLists(it)) }

    /**
     * Like [checkCreatePermission], answered again whenever the signed-in user changes, for as
     * long as the fragment's view (or the fragment) lives.
     */
    @JvmStatic
    fun observe(fragment: Fragment, callback: (Boolean) -> Unit) {
        val application = fragment.activity?.application ?: return
        val owner: LifecycleOwner = fragment.viewLifecycleOwnerLiveData.value ?: fragment
        AppRepositories.getInstance(application).observe(owner) { user -> callback(canCreateLists(user)) }
    }

    /**
     * The skyline is open to users whose membership includes it, and in the destination app.
     */
    @JvmStatic
    fun checkSkyline(fragment: Fragment, callback: (Boolean) -> Unit) =
        loadUser(fragment) { user ->
            callback(isFlightAllowed(user) || fragment.resources.getBoolean(R.bool.destination_app__enabled))
        }

    /**
     * When the paywall has nothing to show: whether that is because the user already has the
     * highest membership.
     */
    @JvmStatic
    fun handleCarouselUnavailable(fragment: Fragment, callback: (Boolean) -> Unit) =
        loadUser(fragment) { user -> callback(user?.membership?.let { MembershipUtils.isProPlusUser(it) } == true) }

    /**
     * Whether the camera may be used: true when it is granted, null when it is not granted (yet;
     * taking a photo asks for it) or the fragment is gone.
     */
    @JvmStatic
    fun onCameraPermissionResult(fragment: Fragment, callback: (Boolean?) -> Unit) {
        val context = fragment.context ?: return callback(null)
        callback(if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) true else null)
    }

    @JvmStatic
    fun isPremium(user: User?): Boolean = user?.membership?.let { MembershipUtils.hasActiveMembership(it) } == true

    /**
     * A subscription that is running or cancelled but not yet ended.
     */
    @JvmStatic
    fun hasSubscription(user: User?): Boolean =
        user?.membership?.subscriptions?.any {
            it.status == Subscription.Status.ACTIVE || it.status == Subscription.Status.CANCELLED
        } == true

    /**
     * The 3D flight (and skyline) is part of Pro Plus.
     */
    @JvmStatic
    fun isFlightAllowed(user: User?): Boolean = user?.membership?.let { MembershipUtils.isProPlusUser(it) } == true

    @JvmStatic
    fun isMyMapAllowed(user: User?): Boolean = isPremium(user)

    private fun canCreateLists(user: User?): Boolean =
        user != null && (isPremium(user) || MembershipUtils.getPermissions(user, OoiType.BASKET).contains(Permission.CREATE_OF))
}
