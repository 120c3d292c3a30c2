/*
 * Shows a row of filter chips for a tour's relation kinds and drives the shared recommended-data
 * holder from MapController. Construction selects every relation, styles all chips as active and
 * registers this view as the holder's listener. Clicks then either toggle a single relation or
 * reselect all of them, and the holder's boolean result decides each chip's style. The holder
 * calls back into updateChipVisibility to hide chips without results. updateForDetailed loads data
 * for tours or clears the holder and hides the bar; detaching unregisters the listener and clears
 * the holder.
 */
package com.zendelix.showcase.framework.views

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import androidx.core.view.isVisible
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import util.DeviceUtils
import overlayfilter.OoiRelations
import graphics.BitmapUtils
import app.category.MapController
import ve.RelationsListener

class RecommendedFilterBarView(context: Context, attrs: AttributeSet) : HorizontalScrollView(context, attrs), RelationsListener {

    private lateinit var recommendedLiveData: MapController.RecommendedLiveData

    private var showAllChip: ChipView? = null
    private var waypointsChip: ChipView? = null
    private var restStopsChip: ChipView? = null
    private var tipsChip: ChipView? = null
    private var recommendationsChip: ChipView? = null

    /**
     * Read once at construction, and false when the main component is missing. It is declared
     * above the init block, so it is already set when initViews checks it; moving it below init
     * would make initViews see false.
     */
    private var recommendationsEnabled =
            OAApplication.getMainComponent(this.context)?.isRecommendationsEnabled() ?: false

    init {
        initViews(context, attrs)
    }

    /**
     * A chip stays visible when its relation came back with results or was never requested, so
     * only requested-but-empty relations are hidden. For example, relations = ["isRestStop"] with
     * all four relations requested leaves only the rest-stops chip visible.
     */
    override fun updateChipVisibility(relations: List<String>, requestedRelations: List<OoiRelations.OoiRelation>) {
        waypointsChip?.isVisible = relations.contains("relatedPois") || !requestedRelations.contains(OoiRelations.OoiRelation.WAYPOINTS)
        tipsChip?.isVisible = relations.contains("isRecommendation") || !requestedRelations.contains(OoiRelations.OoiRelation.TIPS)
        restStopsChip?.isVisible = relations.contains("isRestStop") || !requestedRelations.contains(OoiRelations.OoiRelation.REST_STOPS)
        recommendationsChip?.isVisible = recommendationsEnabled && (relations.contains("classifiedPois") || !requestedRelations.contains(OoiRelations.OoiRelation.RECOMMENDATIONS))

        // Copied into a mutable list so RECOMMENDATIONS can be dropped when the feature is off,
        // letting the check below pass without it.
        val allRelations = OoiRelations.OoiRelation.values().toList().toMutableList()
        if (!recommendationsEnabled) {
            allRelations.remove(OoiRelations.OoiRelation.RECOMMENDATIONS)
        }
        // Hides the bar when every applicable relation was requested and none returned results;
        // this method never shows the bar again, only updateForDetailed does.
        if (relations.isEmpty() && requestedRelations.containsAll(allRelations)) {
            setVisible(false)
        }
    }

    private fun styleChip(view: ChipView?, filterActive: Boolean) {
        if (view == null) {
            return
        }
        // The pair is (text color, chip color). Dark mode swaps it and an inactive filter swaps it
        // again, so light-active and dark-inactive give white text on gray, while light-inactive
        // and dark-active give gray text on white.
        var textAndChipBackground: Pair<Int, Int> = Pair(R.color.oa_white, com.zendelix.zugspitzregion.R.color.oa_gray_27)
        textAndChipBackground = if (DeviceUtils.isDarkMode(context)) {
            Pair(textAndChipBackground.second, textAndChipBackground.first)
        } else {
            textAndChipBackground
        }
        textAndChipBackground = if (!filterActive) {
            Pair(textAndChipBackground.second, textAndChipBackground.first)
        } else {
            textAndChipBackground
        }
        view.setTextColorRes(textAndChipBackground.first)
        view.setColorRes(textAndChipBackground.second)
    }

    /**
     * Only tours get filters; any other type clears the holder and hides the bar.
     */
    fun updateForDetailed(detailed: OoiDetailed) {
        if (detailed.type != OoiType.TOUR) {
            recommendedLiveData.clear()
            setVisible(false)
            return
        }
        recommendedLiveData.load(detailed.id)
        setVisible(true)
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        inflate(context, com.zendelix.zugspitzregion.R.layout.view_recommended_filter_bar, this)
        // The holder comes from the application-wide MapController, so it outlives this view,
        // which clears it on detach.
        recommendedLiveData = MapController.getInstance(context.applicationContext as Application).getRecommendedLiveData()

        //Bind views
        showAllChip = findViewById(com.zendelix.zugspitzregion.R.id.show_all_chip)
        waypointsChip = findViewById(com.zendelix.zugspitzregion.R.id.waypoints_chip)
        restStopsChip = findViewById(com.zendelix.zugspitzregion.R.id.rest_stops_chip)
        tipsChip = findViewById(com.zendelix.zugspitzregion.R.id.tips_chip)
        recommendationsChip = findViewById(com.zendelix.zugspitzregion.R.id.recommendations_chip)

        recommendedLiveData.selectAll()
        if (!recommendationsEnabled) {
            recommendedLiveData.deselect(OoiRelations.OoiRelation.RECOMMENDATIONS)
            recommendationsChip?.isVisible = false
        }
        styleChip(showAllChip, true)
        styleChip(waypointsChip, true)
        styleChip(restStopsChip, true)
        styleChip(tipsChip, true)
        styleChip(recommendationsChip, true)

        showAllChip?.setOnClickListener { onShowAllClick(this, it) }
        waypointsChip?.setOnClickListener { onWaypointsClick(this, it) }
        restStopsChip?.setOnClickListener { onRestStopsClick(this, it) }
        tipsChip?.setOnClickListener { onTipsClick(this, it) }
        recommendationsChip?.setOnClickListener { onRecommendationsClick(this, it) }

        // Registered after the chips are bound and the selection is made, so any
        // updateChipVisibility callback sees the bound chips.
        recommendedLiveData.setListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The listener is removed before clear, so this detached view gets no callback from that
        // clear.
        recommendedLiveData.setListener(null)
        recommendedLiveData.clear()
    }

    private fun setVisible(visible: Boolean) {
        // Comparing old and new visibility means MainActivity.update runs only on a real change.
        val oldVisibility = visibility
        visibility = if (visible) View.VISIBLE else View.GONE
        val newVisibility = visibility
        if (oldVisibility != newVisibility) {
            (BitmapUtils.findFragmentActivity(this) as? MainActivity)?.update()
        }
    }


    /**
     * The handlers receive the view explicitly; with(view) gives them its private fields and
     * styleChip.
     */
    companion object {
        @Suppress("UNUSED_PARAMETER")
        private fun onShowAllClick(view: RecommendedFilterBarView, ignored: View) {
            with(view) {
                recommendedLiveData.selectAll()
                if (!recommendationsEnabled) {
                    recommendedLiveData.deselect(OoiRelations.OoiRelation.RECOMMENDATIONS)
                }
                styleChip(showAllChip, true)
                styleChip(waypointsChip, true)
                styleChip(restStopsChip, true)
                styleChip(tipsChip, true)
                styleChip(recommendationsChip, true)
            }
        }

        private fun onWaypointsClick(view: RecommendedFilterBarView, chipView: View) {
            with(view) {
                // Any single toggle marks show-all inactive, and the clicked chip follows the
                // boolean returned by toggle.
                styleChip(showAllChip, false)
                styleChip(chipView as? ChipView, recommendedLiveData.toggle(OoiRelations.OoiRelation.WAYPOINTS))
            }
        }

        private fun onRestStopsClick(view: RecommendedFilterBarView, chipView: View) {
            with(view) {
                styleChip(showAllChip, false)
                styleChip(chipView as? ChipView, recommendedLiveData.toggle(OoiRelations.OoiRelation.REST_STOPS))
            }
        }

        private fun onTipsClick(view: RecommendedFilterBarView, chipView: View) {
            with(view) {
                styleChip(showAllChip, false)
                styleChip(chipView as? ChipView, recommendedLiveData.toggle(OoiRelations.OoiRelation.TIPS))
            }
        }

        private fun onRecommendationsClick(view: RecommendedFilterBarView, chipView: View) {
            with(view) {
                styleChip(showAllChip, false)
                styleChip(chipView as? ChipView, recommendedLiveData.toggle(OoiRelations.OoiRelation.RECOMMENDATIONS))
            }
        }
    }
}
