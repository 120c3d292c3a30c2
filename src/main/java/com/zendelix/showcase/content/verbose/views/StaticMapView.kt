/*
 * Shows a static map image for a detailed object that has a location, and starts hidden until a
 * bind decides otherwise. bind filters out objects with no point, unsynced content and three
 * excluded types, picks the id the map URL is built from, loads the image through the
 * PrimaryImageView loader and, for some types, records an aspect ratio that onMeasure then
 * applies. A tap forwards OPEN_MAP to the listener given through setActionListener.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import formatting.OoiFormatter

import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Guide
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.content.PrimaryImageView

import knowledge.OoiAction
import knowledge.MetaActionListener
import knowledge.OoiDetailedHelper

import binding.OoiImageBindable
import detail.DetailBindable

import images.ImageUrls

import kotlin.math.roundToInt

class StaticMapView : PrimaryImageView, DetailBindable, OoiImageBindable {
    private var listener: MetaActionListener? = null
    private var aspectRatio: Double? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setShowImageOverlay(false)
        setShowSeparatorAfterImage(false)
        visibility = GONE
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, ooiFormatter: OoiFormatter, detailed: OoiDetailed) {
        if (detailed.point != null
            && !RepositoryManager.instance(this.context).utils().isUnsyncedContent(detailed)
            && detailed.type != OoiType.ACCESSIBILITY_REPORT
            && detailed.type != OoiType.TEAM_ACTIVITY
            && detailed.type != OoiType.CHALLENGE
        ) {
            // Point-like types get a wide banner: 5/12 makes the height five twelfths of the
            // width.
            if (detailed.type in arrayOf(OoiType.POI, OoiType.GASTRONOMY, OoiType.LODGING, OoiType.HUT)) {
                aspectRatio = 5.0 / 12.0
            }

            visibility = VISIBLE

            val changedByClientAt = detailed.meta?.timestamp?.changedByClientAt
            // Guides use the id of their region
            val ooiId = when (detailed.type) {
                // The cast relies on type GUIDE meaning the object is a Guide; any other class
                // here would throw ClassCastException.
                OoiType.GUIDE -> (detailed as Guide).guideRegion.id
                else -> detailed.id
            }
            loadImageForOoi(
                glideRequests,
                ImageUrls.staticMapUrl(ooiId, null),
                ooiId,
                changedByClientAt,
                null,
                OoiDetailedHelper.imageOptions(detailed)
            )

            // The click listener is attached only when OPEN_MAP is available for this object in
            // the current context.
            if (OoiAction.OPEN_MAP.isAvailableFor(this.context, detailed)) {
                setOnClickListener { onOpenMapClicked(it) }
            }
        } else {
            visibility = GONE
        }
    }

    /**
     * Unlike bind, only a missing point hides the map. Type and sync state are not checked
     * here.
     */
    override fun bindImage(glideRequests: GlideRequests, ooiId: String, updatedAt: String?, type: OoiType, imageId: String?, point: ApiLocation?) {
        if (point == null) {
            visibility = GONE
            return
        }

        visibility = VISIBLE

        loadImage(glideRequests, ImageUrls.staticMapUrl(ooiId, null), ooiId, updatedAt, null)
    }

    override fun setActionListener(providedListener: MetaActionListener) {
        listener = providedListener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Enable custom aspect ratios for some type of OOIs
        aspectRatio?.let {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // Example: a 1200 px width with ratio 5/12 gives a height of 500 px; the value is
            // written to layoutParams.height, not to the measured size of this pass.
            val newHeight = (width * it).roundToInt()
            layoutParams.height = newHeight
        }
    }

    private fun onOpenMapClicked(view: View) {
        // If no listener has been set, the tap is dropped.
        listener?.requestAction(OoiAction.OPEN_MAP)
    }

}
