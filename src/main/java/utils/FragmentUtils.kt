package utils

import android.app.Activity
import androidx.fragment.app.Fragment

/**
 * Checks before a fragment touches its views, its activity or its child fragment manager.
 */
object FragmentUtils {

    /**
     * Added, not detached or being removed, and its activity neither finishing nor destroyed.
     */
    @JvmStatic
    fun isAlive(fragment: Fragment?): Boolean {
        if (fragment == null || !fragment.isAdded || fragment.isDetached || fragment.isRemoving) {
            return false
        }
        return isActivityAlive(fragment.activity)
    }

    /**
     * Alive, and its state not yet saved, so fragment transactions may still be committed.
     */
    @JvmStatic
    fun canAttach(fragment: Fragment?): Boolean = isAlive(fragment) && !fragment!!.isStateSaved

    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed
}

fun Fragment.isFragmentActive(): Boolean = FragmentUtils.isAlive(this)

fun Fragment.isFragmentReady(): Boolean = FragmentUtils.canAttach(this)

val Fragment.isReady: Boolean
    get() = FragmentUtils.canAttach(this)

fun isFragmentAlive(fragment: Fragment?): Boolean = FragmentUtils.isAlive(fragment)
