package app.user

import androidx.fragment.app.Fragment
import app.livedata.LiveDataUtils
import app.viewmodel.UserViewModel
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.framework.BaseFragment

/**
 * Hands the signed-in user (null when no one is signed in) to [callback] once, while the
 * fragment's view is shown.
 */
fun loadUser(fragment: Fragment, callback: (User?) -> Unit) {
    val owner = (fragment as? BaseFragment)?.lifecycleOwner() ?: fragment.viewLifecycleOwner
    LiveDataUtils.observeNotNull(UserViewModel.forFragment(fragment), owner, callback)
}
