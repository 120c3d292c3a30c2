/*
 * Wraps a StaticMapView in the view_static_map_with_icon layout and makes the wrapper follow the
 * inner map's visibility. bind and setActionListener are forwarded to the inner view, and after
 * binding the wrapper copies its visibility, so the whole block disappears whenever the map hides
 * itself.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import formatting.OoiFormatter

import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.zugspitzregion.R

import knowledge.MetaActionListener

import detail.DetailBindable

class StaticMapWithIconView : ConstraintLayout, DetailBindable {
    var staticMapView: StaticMapView? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateLayout(context, attrs)
    }

    fun inflateLayout(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.view_static_map_with_icon, this)
        staticMapView = findViewById(R.id.static_map_view)
        // Hidden until bind copies the inner view's visibility.
        visibility = GONE
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, ooiFormatter: OoiFormatter, detailed: OoiDetailed) {
        staticMapView?.bind(oa, glideRequests, ooiFormatter, detailed)
        // If the inner view was not found in the layout, the wrapper stays hidden.
        visibility = staticMapView?.visibility ?: GONE
    }

    override fun setActionListener(listener: MetaActionListener) {
        staticMapView?.setActionListener(listener)
    }
}
