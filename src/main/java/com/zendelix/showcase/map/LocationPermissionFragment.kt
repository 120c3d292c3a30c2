package com.zendelix.showcase.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import dialogs.VisibilityListener
import permissions.PermissionChecks
import permissions.PermissionUtils

/**
 * Asks for the location permission that locating the user on the map needs; it closes once the
 * permission is given. While shown, the map is in fullscreen (see [VisibilityListener]).
 */
class LocationPermissionFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(ContextCompat.getColor(context, R.color.oa_white))
        val text = TextView(context)
        text.setText(R.string.location_permission_description_p2)
        layout.addView(text)
        val allow = Button(context)
        allow.setText(R.string.location_permission_allow_p2)
        allow.setOnClickListener { if (PermissionChecks.hasLocationPermission(this)) closeFragment() }
        layout.addView(allow)
        return layout
    }

    // Back from the system's request (its own or the locate button's), the permission given closes it.
    override fun onResume() {
        super.onResume()
        if (PermissionUtils.hasLocationPermission(requireContext())) closeFragment()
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
