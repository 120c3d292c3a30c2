/*
 * Wraps the standard preference list in a FrameLayout with a centered LoadingStateView on top, and
 * setLoading swaps the list's visibility against the loader's BUSY or IDLE state. A private
 * LifecycleOwner is driven by hand from the fragment callbacks: it reaches CREATED in
 * onViewCreated and DESTROYED in onDestroyView. After each destroy it is replaced by a fresh one,
 * so every new view gets its own lifecycle. The preference screen starts out empty, and list item
 * animations are turned off.
 */
package com.zendelix.showcase.settings

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.preference.PreferenceFragmentCompat
import com.zendelix.showcase.framework.views.LoadingStateView
import dialogs.AppDialogFragment
import utils.isFragmentActive

/**
 * Provides a "global" loading state indicator on top of the standard PreferenceFragmentCompat
 * behavior.
 */
open class LoadingPreferenceFragment : PreferenceFragmentCompat() {

    /**
     * The list view built by the superclass; it is hidden while loading and stays null until
     * onCreateView runs.
     */
    private var rootView: View? = null
    private var loadingState: LoadingStateView? = null

    /**
     * Its events come only from the overridden callbacks below, so observers bound to it follow
     * the view's lifetime rather than the whole fragment's.
     */
    private class LifecycleHolder : LifecycleOwner {
        private val registry = LifecycleRegistry(this)
        override fun getLifecycle(): LifecycleRegistry = registry
    }

    /**
     * This is a var because a LifecycleRegistry that has reached DESTROYED cannot move back to
     * CREATED, so each new view needs a new holder.
     */
    private var lifecycleHolder = LifecycleHolder()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = super.onCreateView(inflater, container, savedInstanceState)

        val rootContainer = FrameLayout(requireContext()).apply {
            addView(this@LoadingPreferenceFragment.rootView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            ))
            loadingState = LoadingStateView(this@LoadingPreferenceFragment.context)
            addView(loadingState, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ).also {
                it.gravity = Gravity.CENTER
            })
        }

        // listView is already available here because super.onCreateView has run. Zero durations
        // make list changes show at once, without animation.
        listView.itemAnimator?.run {
            addDuration = 0L
            removeDuration = 0L
            moveDuration = 0L
            changeDuration = 0L
        }

        return rootContainer
    }

    override fun onDestroyView() {
        // ON_DESTROY is sent before the holder is swapped, so observers of the old holder are
        // released. The swap happens before super, so getLifecycleOwner returns the fresh holder
        // from then on.
        lifecycleHolder.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        lifecycleHolder = LifecycleHolder()
        super.onDestroyView()
    }

    override fun onPause() {
        // Pause and stop are sent before super and start and resume after it, matching the order
        // in which the fragment's own lifecycle reports them.
        lifecycleHolder.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleHolder.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onStart() {
        super.onStart()
        lifecycleHolder.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onStop() {
        lifecycleHolder.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ON_CREATE comes only once a view exists, so a subclass observing after
        // super.onViewCreated starts from a CREATED owner.
        lifecycleHolder.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    /**
     * Shows the [fragment] as a child dialog unless one with the same [tag] is already present.
     */
    fun showChildFragment(fragment: AppDialogFragment, tag: String?) {
        // Does nothing unless isFragmentActive reports true.
        if (!this.isFragmentActive()) {
            return
        }

        // A null tag cannot be looked up, so that dialog is always shown. A non-null tag that is
        // already registered in the child manager blocks a second copy.
        if (tag == null || childFragmentManager.findFragmentByTag(tag) == null) {
            fragment.show(childFragmentManager, tag)
        }
    }

    fun setLoading(progress: Boolean) {
        if (progress) {
            // INVISIBLE keeps the list's size in the FrameLayout while the loader draws over it.
            // Before onCreateView both fields are null and the call has no effect.
            rootView?.visibility = View.INVISIBLE
            loadingState?.state = LoadingStateView.State.BUSY
        } else {
            rootView?.visibility = View.VISIBLE
            loadingState?.state = LoadingStateView.State.IDLE
        }
    }

    fun getLoadingState(): LoadingStateView? {
        return loadingState
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Creates an empty screen so that subclasses start with no preferences.
        preferenceScreen = preferenceManager.createPreferenceScreen(requireContext())
    }

    /**
     * Returns the current holder. After onDestroyView this is a different object, so callers need
     * to fetch it again for each new view.
     */
    fun getLifecycleOwner(): LifecycleOwner {
        return lifecycleHolder
    }
}
