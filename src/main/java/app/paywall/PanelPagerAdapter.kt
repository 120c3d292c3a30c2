package app.paywall

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.CarouselPanel
import com.zendelix.zugspitzregion.R

/**
 * The pages of the paywall carousel: one per panel of the carousel, and for users who are not Pro
 * a last page that compares the Pro offers. Each page keeps room at its bottom for the sheet that
 * covers it (its panel height) and for the page dots, which sit 40 dp above the sheet.
 */
class PanelPagerAdapter(private val context: Context) : PagerAdapter() {

    private var panels: List<CarouselPanel> = emptyList()
    private var proPanelShown = false
    private val panelHeights = mutableMapOf<Int, Int>()
    private val pages = mutableMapOf<Int, View>()
    private var selected = 0

    fun setPanels(panels: List<CarouselPanel>?, showProPanel: Boolean) {
        this.panels = panels.orEmpty()
        proPanelShown = showProPanel
        notifyDataSetChanged()
    }

    fun isProPanelShown(): Boolean = proPanelShown

    /**
     * The space at the bottom of the page that the sheet covers.
     */
    fun setPanelHeight(position: Int, height: Int) {
        panelHeights[position] = height + (40 * context.resources.displayMetrics.density).toInt()
        pages[position]?.let { it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, panelHeights.getValue(position)) }
    }

    fun onPanelSelected(position: Int) {
        selected = position
    }

    override fun getCount(): Int = panels.size + if (proPanelShown) 1 else 0

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, 0, 0, panelHeights[position] ?: 0)
        }
        val panel = panels.getOrNull(position)
        if (panel != null) {
            val image = ImageView(context).apply { adjustViewBounds = true }
            page.addView(image, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            OAImage.builder(panel.image?.id).build().url(OA.getSharedConfiguration())?.let { url ->
                Glide.with(context).load(url).into(image)
            }
            page.addView(TextView(context).apply { text = panel.title })
            page.addView(TextView(context).apply { text = panel.text })
        } else {
            page.addView(TextView(context).apply { setText(R.string.paywall_pro_panel_title) })
            page.addView(TextView(context).apply { setText(R.string.paywall_pro_panel_text) })
        }
        pages[position] = page
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        pages.remove(position)
        container.removeView(`object` as View)
    }
}
