/*
 * Shows the project's privacy portal page in a web fragment: onCreate sets the layout, then init
 * asks OAX for the privacy page URL and places a WebFragment for it in the main container. The
 * activity serves as screen, navigation and activity host for its fragments, but most host
 * callbacks do nothing, the navigation queries answer fixed values, and the close and back-stack
 * callbacks finish the activity.
 */
package com.zendelix.showcase

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.util.Pair
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.modules.ProjectModuleX
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ScreenFragment
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.map.MapFragment
import com.zendelix.zugspitzregion.R
import dialogs.AppDialogFragment
import menu.BottomNavigationModel
import app.menu.NavItemType
import web.WebFragment

/**
 * A screen that shows how the information from Health Connect is used by the application.
 */
class HealthConnectPrivacyActivity : AppCompatActivity(), ScreenFragment.ScreenHost, ScreenFragment.NavigationHost, BaseFragment.ActivityHost {

    @JvmField
    var currentFragment: ScreenFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val page = ProjectModuleX.PortalPage.PRIVACY
        super.onCreate(savedInstanceState)

        // The layout must be set before init, since the fragment transaction targets
        // main_fragment_container from it.
        setContentView(R.layout.activity_health_connect_privacy_policy)

        init()
    }

    fun init() {
        val healthConnectRedirectUrl = OAX(this)
            .projectX()
            .portalPageUrl(ProjectModuleX.PortalPage.PRIVACY)

        val url = healthConnectRedirectUrl
        val fragment = WebFragment.newInstance(url)

        // Kept so getCurrentFragment can return the web fragment to callers of the host interface.
        currentFragment = fragment

        // Replace puts the web fragment in place of anything already in the container; commit
        // schedules the transaction rather than running it immediately.
        supportFragmentManager
            .beginTransaction()
            .setReorderingAllowed(true)
            .replace(R.id.main_fragment_container, fragment)
            .commit()
    }

    override fun getCurrentFragment(): ScreenFragment? {
        return currentFragment
    }

    override fun closeScreen() {
        finish()
    }

    override fun closeActivity() {
        finish()
    }

    override fun requestMapInteraction(callback: ResultListener<MapBoxFragment.MapInteraction>) {
    }

    override fun setToolbarVisible(value: Boolean) {
    }

    override fun setNavigationEnabled(enable: Boolean) {
    }

    override fun onFragmentAdded(fragment: AppDialogFragment?, tag: String?) {
    }

    override fun onFragmentTransition(fragment: ScreenFragment?, intent: Intent?, sharedElements: List<androidx.core.util.Pair<View, String>>?) {
    }

    override fun onSharedElementsPrepared(fragment: ScreenFragment?, sharedElements: List<androidx.core.util.Pair<View, String>>?) {
    }

    /**
     * Every menu item counts as handleable here, while handleMenuItemIntent still returns false
     * for all of them.
     */
    override fun canHandleMenuItem(menuItemType: NavItemType?): Boolean {
        return true
    }

    override fun handleMenuItemIntent(menuItemType: NavItemType?, intent: Intent?): Boolean {
        return false
    }

    /**
     * An empty bottom navigation model, built with no settings.
     */
    override fun update(): BottomNavigationModel {
        return BottomNavigationModel.builder()
            .build()
    }

    override fun reset() {
    }

    override fun canGoBack(): Boolean {
        return false
    }

    override fun hasFragmentTag(tag: String?): Boolean {
        return false
    }

    override fun clearBackStack() {
    }

    /**
     * Popping the back stack closes the whole screen rather than returning to an earlier fragment.
     */
    override fun onBackStackPopped(backStackTag: String?) {
        finish()
    }

    /**
     * Delegates to AppCompat's support action mode, which may return null.
     */
    override fun openActionMode(callback: ActionMode.Callback): ActionMode? {
        return startSupportActionMode(callback)
    }

    override fun addMapListener(listener: MapFragment.MapFragmentListener) {
    }

    override fun setMapListener(listener: MapFragment.MapFragmentListener) {
    }

    override fun isMenuItemSelectable(menuItemType: NavItemType?): Boolean {
        return false
    }
}
