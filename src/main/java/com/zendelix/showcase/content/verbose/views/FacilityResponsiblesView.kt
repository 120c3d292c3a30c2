/*
 * Builds the detail-screen section that lists the people responsible for a facility and can offer
 * a button to claim responsibility. `bind` rebuilds every child from scratch: a bold header, up to
 * five rows each with a round image and a name, an ellipsis row when there are more people, and
 * the claim button when that action is available. Clicks on rows, the ellipsis and the button go
 * through companion functions to the listener stored by `setActionListener`; until it is set,
 * clicks do nothing. `getSharedElements` later walks the built rows to pair each image with its
 * transition name.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.util.Pair
import androidx.core.view.ViewCompat

import formatting.OoiFormatter

import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.Target
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.zugspitzregion.R

import ec.DimensionUtils

import knowledge.MetaActionListener
import knowledge.OoiAction

import detail.DetailBindable

import pe.TextViewUtils

import images.ImageUrls

import graphics.BitmapUtils

class FacilityResponsiblesView(
        context: Context?,
        attrs: AttributeSet?
) : LinearLayout(context, attrs), DetailBindable, ImageUrls.ImageLoadListener {

    /**
     * Stays null until `setActionListener` runs; each click handler checks it first.
     */
    private var listener: MetaActionListener? = null

    init {
        setup()
    }

    /**
     * Returns without changing the view, which is GONE after `setup`, when the object is not a
     * facility, the cast fails, or there is nothing to show.
     */
    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, detailed: OoiDetailed) {
        if (detailed.getType() !== OoiType.FACILITY) {
            return
        }

        val facility = detailed as? Facility ?: return

        // The section appears if there is at least one person or the claim action is available, so
        // an empty list with the claim action still shows the header and button.
        if ((facility.getResponsiblePersons() == null || facility.getResponsiblePersons()!!.isEmpty())
                && !OoiAction.CLAIM_RESPONSIBILITY.isAvailableFor(context, facility)) {
            return
        }

        // Clears the children first so that binding again does not duplicate the header and rows.
        removeAllViews()
        visibility = VISIBLE
        val padding = DimensionUtils.dpToPx(context, 16f)
        val imageSize = context.resources.getDimensionPixelSize(R.dimen.user_image_preview_size)

        // Resolves the theme's selectable background to a resource id, which gives rows and the
        // ellipsis their pressed feedback.
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        val selectableItemBackground = outValue.resourceId

        // Every row has a fixed height of 60dp, and these params objects are shared by all rows.
        val itemHeight = DimensionUtils.dpToPx(context, 60f)
        val itemParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight)
        val imageParams = LinearLayout.LayoutParams(imageSize, imageSize)
        imageParams.gravity = Gravity.CENTER_VERTICAL
        val textParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        textParams.marginStart = padding
        textParams.gravity = Gravity.CENTER_VERTICAL

        val headerText = TextView(context)
        headerText.setText(com.zendelix.navigation.R.string.responsiblePersons)
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        headerText.setTypeface(null, Typeface.BOLD)
        headerText.setPadding(padding, padding, padding, padding)
        headerText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        addView(headerText)

        // At most five entries are listed; any further ones are reached via the ellipsis entry below
        val maxEntries = (facility.getResponsiblePersons()?.size ?: 0).coerceAtMost(5)
        // For example, 3 people give 3 rows, while 8 people give 5 rows plus the ellipsis row.
        for (i in 0 until maxEntries) {
            val person = facility.getResponsiblePersons()!![i]

            val entryLayout = LinearLayout(context)
            entryLayout.orientation = HORIZONTAL
            entryLayout.setPadding(padding, 0, padding, 0)
            entryLayout.isFocusable = true
            entryLayout.setBackgroundResource(selectableItemBackground)
            // Every row requests the same OPEN_RESPONSIBLES action, whichever person was tapped.
            entryLayout.setOnClickListener { onResponsiblesClicked(this@FacilityResponsiblesView, it) }

            val userImage = ImageView(context)
            userImage.scaleType = ImageView.ScaleType.FIT_CENTER
            // The image must stay the row's first child, because `getSharedElements` reads child 0
            // of each row.
            entryLayout.addView(userImage, imageParams)

            val nameText = TextView(context)
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            entryLayout.addView(nameText, textParams)

            addView(entryLayout, itemParams)

            TextViewUtils.setText(nameText, person.title)

            // The transition name comes from the person's image id, or from the "user_default" key
            // when there is no image, so all people without images share one name.
            ViewCompat.setTransitionName(userImage, ImageUrls.getUrl(null, if (person.getPrimaryImage() != null) person.getPrimaryImage()!!.id else "user_default"))

            val primaryImage: Identifiable? = person.getPrimaryImage()
            // Loads at low priority, at a width matching the image size, cropped to a circle. The
            // default profile drawable shows while loading and if loading fails.
            glideRequests.load(OAImage.builder(primaryImage?.id)
                    .maintainAspectWidth(imageSize)
                    .build())
                    .priority(Priority.LOW)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .placeholder(R.drawable.user_profile_image_default)
                    .error(R.drawable.user_profile_image_default)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .circleCrop()
                    .into(userImage)

            // A divider follows each row.
            addView(DividerView(context, false, false))
        }

        // The ellipsis appears only for strictly more than five people; exactly five shows no
        // ellipsis.
        if (5 < (facility.getResponsiblePersons()?.size ?: 0)) {
            val moreText = TextView(context)
            moreText.gravity = Gravity.CENTER
            moreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            moreText.text = "…"
            moreText.setBackgroundResource(selectableItemBackground)
            moreText.setOnClickListener { onMoreClicked(this@FacilityResponsiblesView, it) }
            addView(moreText, itemParams)
            addView(DividerView(context, false, false))
        }

        if (OoiAction.CLAIM_RESPONSIBILITY.isAvailableFor(context, facility)) {

            // Wraps the context in the button style theme so that `StandardButton` picks up that
            // style.
            val buttonContext = ContextThemeWrapper(context, R.style.AppTheme_Base_GroupBButton)
            val claimButton: Button = StandardButton(buttonContext)
            claimButton.setText(com.zendelix.navigation.R.string.facility_claimButton)
            claimButton.setOnClickListener { onClaimClicked(this@FacilityResponsiblesView, it) }
            val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            // The top margin is twice the padding, 32dp against 16dp on the other sides, which
            // sets the button apart from the list.
            params.setMargins(padding, padding * 2, padding, padding)
            addView(claimButton, params)
        }
    }

    /**
     * Lays children out vertically. The view is hidden at runtime until `bind` shows it, but stays
     * visible in the layout editor preview.
     */
    private fun setup() {
        orientation = VERTICAL

        if (!isInEditMode) {
            visibility = GONE
        }
    }

    /**
     * Only child ViewGroups with at least one child count, so the header, the ellipsis and the
     * claim button never qualify. Each row gives its first child paired with that child's
     * transition name, and children without a name are skipped.
     */
    override fun getSharedElements(vararg extras: Any?): List<Pair<View, String>> {
        val imageViewPairs = ArrayList<Pair<View, String>>()
        for (view in BitmapUtils.getChildren(this)) {
            val layout = view as? ViewGroup ?: continue
            if (layout.childCount == 0) {
                continue
            }

            val childView = layout.getChildAt(0)
            val url = ViewCompat.getTransitionName(layout.getChildAt(0)) ?: continue
            val imageViewPair = Pair(childView, url)
            imageViewPairs.add(imageViewPair)
        }
        return imageViewPairs
    }

    override fun setActionListener(listener: MetaActionListener) {
        this.listener = listener
    }

    companion object {

        /**
         * The companion handlers receive the bound view explicitly, and the clicked view `v` is
         * not read.
         */
        private fun onClaimClicked(view: FacilityResponsiblesView, v: View) {
            if (view.listener != null) {
                view.listener!!.requestAction(OoiAction.CLAIM_RESPONSIBILITY)
            }
        }

        private fun onResponsiblesClicked(view: FacilityResponsiblesView, v: View) {
            if (view.listener != null) {
                view.listener!!.requestAction(OoiAction.OPEN_RESPONSIBLES)
            }
        }

        /**
         * The ellipsis opens the same responsibles action as tapping a single row.
         */
        private fun onMoreClicked(view: FacilityResponsiblesView, v: View) {
            if (view.listener != null) {
                view.listener!!.requestAction(OoiAction.OPEN_RESPONSIBLES)
            }
        }
    }
}
