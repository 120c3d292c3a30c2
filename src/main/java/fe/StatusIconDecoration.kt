/*
 * Draws up to three status bitmaps in the bottom corner of each visible RecyclerView item: a trash
 * can for deleted snippets or a lock for unpublished ones, then an offline icon, then an
 * added-to-my-map icon. For each child, findSnippet gets the OoiSnippet from a SnippetAdapter, or
 * converts a FeedAdapter item with OoiUtils; with any other adapter nothing is drawn. The status
 * comes from the snippet's workflow metadata, the repository's my-map set and the offline state in
 * MyMapLiveData. Each later icon is moved inward by the lock width for unpublished snippets and by
 * the offline width when that icon is drawn. In right-to-left layouts the icons anchor at the left
 * edge instead.
 */
package fe

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Paint
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.snippet.OfflineMapSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.zugspitzregion.R
import ec.DimensionUtils
import util.DeviceUtils
import qe.ItemProvider
import te.OoiUtils
import app.category.MyMapLiveData
import wd.FeedAdapter

/**
 * Draws small status icons (deleted, lock, offline, added to my map) in the bottom corner of the items.
 */
class StatusIconDecoration(
    context: Context,
    @ColorRes iconColor: Int = R.color.oa_gray_4b,
    private val paddingPx: Int = DimensionUtils.dpToPx(context, 8f)
) : RecyclerView.ItemDecoration() {

    /**
     * The bitmaps are decoded once when the decoration is built and reused on every draw pass.
     */
    private val offlineIcon = BitmapFactory.decodeResource(context.resources, R.drawable.ic_offline_alt_white)
    private val lockIcon = BitmapFactory.decodeResource(context.resources, R.drawable.ic_lock_white)
    private val addedIcon = BitmapFactory.decodeResource(context.resources, R.drawable.ic_added_to_my_map_white)
    private val trashIcon = BitmapFactory.decodeResource(context.resources, R.drawable.trash_can)

    /**
     * When this is true, every icon anchors at the child's left edge plus the padding and stacks
     * rightward.
     */
    private val isRightToLeft: Boolean =
        context.resources.getBoolean(com.zendelix.navigation.R.bool.is_right_to_left)
    private val iconPaint = Paint().apply {
        isAntiAlias = true
        // Tablets always get a fixed gray tint whatever iconColor is. LightingColorFilter with an
        // add value of 0 multiplies each channel by the given color, so the white icons take that
        // color.
        colorFilter = if (DeviceUtils.isTablet(context)) {
            LightingColorFilter(
                ContextCompat.getColor(context, R.color.oa_gray_97),
                0
            )
        } else {
            LightingColorFilter(
                ContextCompat.getColor(context, iconColor),
                0
            )
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        // Both sources are fetched on every draw pass. If the live data is null, only offline-map
        // snippets can show the offline icon.
        val offlineMapFilterLiveData = MyMapLiveData.get(parent.context)
        val myMap = RepositoryManager.instance(parent.context).myMap

        for (i in 0 until parent.childCount) {
            val childView = parent.getChildAt(i)
            val viewHolder = parent.getChildViewHolder(childView)
            // The position is relative to the adapter that bound this holder, which is what
            // getItem expects.
            val position: Int = viewHolder.bindingAdapterPosition

            val snippet = findSnippet(parent, position)
            snippet?.let {
                val isAddedToMyMap = myMap.hasId(it.id)
                // A null meta also counts as private, because null is not PUBLISHED. Avalanche
                // reports, other-type and challenge snippets never get the lock.
                val isPrivateSnippet =
                    it.meta?.workflow != Meta.WorkflowState.PUBLISHED
                            && it.type != OoiType.AVALANCHE_REPORT
                            && it.type != OoiType.OTHER
                            && it.type != OoiType.CHALLENGE
                // A deleted snippet of a non-excluded type is also private, so the trash replaces
                // the lock but later icons still move by the lock width.
                val isDeletedSnippet = it.meta?.workflow == Meta.WorkflowState.DELETED
                // Offline-map snippets decide from their local offline map id; all other snippets
                // are offline if the map is available or still downloading.
                val hasOfflineMap: Boolean = if (it is OtherSnippet && it.data is OfflineMapSnippetData) {
                    // in the case of OfflineMapSnippet, display the offline icon if it has a local offline map id
                    (it.data as? OfflineMapSnippetData)?.localOfflineMapId != null
                } else {
                    val value = offlineMapFilterLiveData?.value
                    value?.isOfflineAvailable(it.id) == true ||
                            value?.isOfflineInProgress(it.id) == true
                }

                // For deleted snippets the trash can icon is displayed at the bottom
                // Or if more than one icon is displayed the lock icon is at the most right-bottom position
                if (isDeletedSnippet) {
                    // In left-to-right layouts x = right - width - padding; for example, right
                    // 500, width 24 and padding 16 give 460.
                    val layoutPosRight: Int = if (isRightToLeft) {
                        childView.left + paddingPx
                    } else {
                        childView.right - trashIcon.width - paddingPx
                    }
                    // The bottom edge is anchored the same way: bottom - height - padding.
                    val layoutPosBottom: Int =
                        childView.bottom - trashIcon.height - paddingPx

                    c.drawBitmap(
                        trashIcon,
                        layoutPosRight.toFloat(),
                        layoutPosBottom.toFloat(),
                        iconPaint
                    )
                } else if (isPrivateSnippet) {
                    val layoutPosRight: Int = if (isRightToLeft) {
                        childView.left + paddingPx
                    } else {
                        childView.right - lockIcon.width - paddingPx
                    }
                    val layoutPosBottom: Int =
                        childView.bottom - lockIcon.height - paddingPx

                    c.drawBitmap(
                        lockIcon,
                        layoutPosRight.toFloat(),
                        layoutPosBottom.toFloat(),
                        iconPaint
                    )
                }

                if (hasOfflineMap) {
                    var layoutPosRight: Int = if (isRightToLeft) {
                        childView.left + paddingPx
                    } else {
                        childView.right - offlineIcon.width - paddingPx
                    }
                    val layoutPosBottom: Int =
                        childView.bottom - offlineIcon.height - paddingPx

                    // If a lock icon is on the lower right corner display
                    // the offline icon next to it
                    if (isPrivateSnippet) {
                        layoutPosRight =
                            if (isRightToLeft) layoutPosRight + lockIcon.width else layoutPosRight - lockIcon.width
                    }

                    c.drawBitmap(
                        offlineIcon,
                        layoutPosRight.toFloat(),
                        layoutPosBottom.toFloat(),
                        iconPaint
                    )
                }

                // If there is also a lock and an offline icon displayed draw the added icon
                // to the left
                if (isAddedToMyMap) {
                    var layoutPosRight: Int = if (isRightToLeft) {
                        childView.left + paddingPx
                    } else {
                        childView.right - addedIcon.width - paddingPx
                    }
                    val layoutPosBottom: Int =
                        childView.bottom - addedIcon.height - paddingPx

                    // The added icon moves past the lock and then past the offline icon, so with
                    // both shown it sits two icon widths inward.
                    if (isPrivateSnippet) {
                        layoutPosRight =
                            if (isRightToLeft) layoutPosRight + lockIcon.width else layoutPosRight - lockIcon.width
                    }

                    if (hasOfflineMap) {
                        layoutPosRight =
                            if (isRightToLeft) layoutPosRight + offlineIcon.width else layoutPosRight - offlineIcon.width
                    }

                    c.drawBitmap(
                        addedIcon,
                        layoutPosRight.toFloat(),
                        layoutPosBottom.toFloat(),
                        iconPaint
                    )
                }
            }
        }
    }

    /**
     * The adapter's class picks the item type, then the adapter is cast to ItemProvider; if that
     * cast fails, the result is null and nothing is drawn.
     */
    private fun findSnippet(recyclerView: RecyclerView, position: Int): OoiSnippet? {
        return when (recyclerView.adapter) {
            is SnippetAdapter -> {
                val itemProvider: ItemProvider<OoiSnippet>? =
                    recyclerView.adapter as? ItemProvider<OoiSnippet>
                itemProvider?.getItem(position)
            }

            is FeedAdapter -> {
                val itemProvider: ItemProvider<FeedItem>? =
                    recyclerView.adapter as? ItemProvider<FeedItem>
                val feedItem = itemProvider?.getItem(position)
                // Feed items are converted with OoiUtils; if the conversion returns null, the
                // child is skipped.
                feedItem?.let { item ->
                    OoiUtils.toOoiSnippet(item)
                }
            }

            else -> null
        }
    }
}
