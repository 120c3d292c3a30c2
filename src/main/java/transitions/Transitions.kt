package transitions

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * The transitions images appear with.
 */
object Transitions {

    /**
     * A loaded image fades in over the placeholder.
     */
    @JvmStatic
    fun defaultTransition(): DrawableTransitionOptions = DrawableTransitionOptions.withCrossFade()
}
