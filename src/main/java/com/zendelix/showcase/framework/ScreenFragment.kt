package com.zendelix.showcase.framework

import android.content.Intent
import android.view.View
import androidx.core.util.Pair
import app.menu.NavItemType
import com.zendelix.sdk.ResultListener
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.map.MapFragment
import dialogs.AppDialogFragment
import menu.BottomNavigationModel

/**
 * A whole screen of an activity other than the main one; the activity is its [ScreenHost] and
 * [NavigationHost].
 */
open class ScreenFragment : BaseFragment() {

    /**
     * What the activity does for the screen it shows.
     */
    interface ScreenHost {
        fun getCurrentFragment(): ScreenFragment?
        fun closeScreen()
        fun closeActivity()
        fun requestMapInteraction(callback: ResultListener<MapBoxFragment.MapInteraction>)
        fun setToolbarVisible(value: Boolean)
        fun setNavigationEnabled(enable: Boolean)
        fun onFragmentAdded(fragment: AppDialogFragment?, tag: String?)
        fun onFragmentTransition(fragment: ScreenFragment?, intent: Intent?, sharedElements: List<Pair<View, String>>?)
        fun onSharedElementsPrepared(fragment: ScreenFragment?, sharedElements: List<Pair<View, String>>?)
        fun addMapListener(listener: MapFragment.MapFragmentListener)
        fun setMapListener(listener: MapFragment.MapFragmentListener)
    }

    /**
     * The activity's menu items and back stack.
     */
    interface NavigationHost {
        fun canHandleMenuItem(menuItemType: NavItemType?): Boolean
        fun handleMenuItemIntent(menuItemType: NavItemType?, intent: Intent?): Boolean
        fun update(): BottomNavigationModel
        fun reset()
        fun canGoBack(): Boolean
        fun hasFragmentTag(tag: String?): Boolean
        fun clearBackStack()
        fun onBackStackPopped(backStackTag: String?)
    }
}
