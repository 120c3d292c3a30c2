/*
 * Ends a hide animation by setting the view to GONE; when showing, it leaves visibility to the
 * caller.
 */
package app.ui

import android.animation.Animator
import android.view.View

class VisibilityAnimatorListener(private val show: Boolean, private val view: View) :
    Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        if (!show) {
            view.visibility = View.GONE
        }
    }

    /**
     * Cancel needs no handling because a cancelled animator still calls onAnimationEnd, so a
     * cancelled hide still ends with the view GONE.
     */
    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
