package com.zendelix.showcase.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import dialogs.VisibilityListener
import permissions.PermissionChecks

/**
 * Asks for the location permission that locating the user on the map needs; it closes once the
 * permission is given. While shown, the map is in fullscreen (see [VisibilityListener]).
 */
class LocationPermissionFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val text = TextView(context)
        text.setText(R.string.location_permission_description_p2)
        layout.addView(text)
        val allow = Button(context)
        allow.setText(R.string.location_permission_allow_p2)
        allow.setOnClickListener { if (PermissionChecks.hasLocationPermission(this)) closeFragment() }
        layout.addView(allow)
        return layout
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("UNCHECKED_CAST")
        if (PermissionChecks.onLocationResult(requireContext(), requestCode, permissions as Array<String>, grantResults)) closeFragment()
    }

    override fun onStart() {
        super.onStart()
        VisibilityListener.notify(requireContext(), LocationPermissionFragment::class.java, true)
    }

    override fun onStop() {
        VisibilityListener.notify(requireContext(), LocationPermissionFragment::class.java, false)
        super.onStop()
    }

    companion object {
        @JvmStatic
        fun newInstance(): LocationPermissionFragment = LocationPermissionFragment()
    }
}
