package views

import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat

/**
 * Names image views for shared element transitions: a view showing an image is named after the
 * image's URL, so the screen it opens can take the same image over.
 */
object ImageViews {

    @JvmStatic
    fun setImageUrl(imageView: ImageView, url: String?) = setTransitionName(imageView, url)

    @JvmStatic
    fun setTransitionName(view: View?, name: String?) {
        if (view != null) ViewCompat.setTransitionName(view, name)
    }

    @JvmStatic
    fun getTransitionName(view: View?): String? = view?.let { ViewCompat.getTransitionName(it) }

    @JvmStatic
    fun transitionName(view: View?): String? = getTransitionName(view)
}
