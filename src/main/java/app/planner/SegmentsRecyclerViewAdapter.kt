/*
 * Shows a list of way point snippets and lets the user reorder it by dragging. setItems replaces
 * the whole list. attachReorder installs an ItemTouchHelper whose callback moves rows in the
 * adapter's own list while the finger moves, then reports a single move, from the first index to
 * the last, when the row is dropped. Row taps and delete taps report the row's current position
 * and snippet through the listeners set beforehand. A drag handle works only after attachReorder
 * has run, because it starts drags on the stored helper.
 */
package app.planner

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.zugspitzregion.R

/**
 * The way points of the route planner: number, text, a handle to drag a row to another place and
 * a button to delete it.
 */
internal class SegmentsRecyclerViewAdapter : RecyclerView.Adapter<WayPointsFragment.SegmentViewHolder>() {

    /**
     * The adapter's own copy of the snippets. Drags reorder it directly, so it can differ from the
     * caller's list until setItems is called again.
     */
    private val items = mutableListOf<OoiSnippet>()
    private var onItemClick: ((Int, OoiSnippet?) -> Unit)? = null
    private var onDelete: ((Int, OoiSnippet?) -> Unit)? = null
    /**
     * Null until attachReorder runs, so touching a handle before then starts no drag.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    fun setItems(snippets: List<OoiSnippet>) {
        items.clear()
        items.addAll(snippets)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (Int, OoiSnippet?) -> Unit) {
        onItemClick = listener
    }

    fun setOnDeleteListener(listener: (Int, OoiSnippet?) -> Unit) {
        onDelete = listener
    }

    /**
     * Lets the user drag rows of [recyclerView] to another place: by their handle, or with
     * [dragByHandle] false by a long press. [onMoved] hears the old and the new index once a row is
     * dropped somewhere else.
     */
    fun attachReorder(recyclerView: RecyclerView?, dragByHandle: Boolean, onMoved: (Int, Int) -> Unit) {
        recyclerView ?: return
        val helper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            // Index where the current drag started; NO_POSITION while no drag is running.
            private var fromIndex = RecyclerView.NO_POSITION
            private var toIndex = RecyclerView.NO_POSITION

            override fun isLongPressDragEnabled(): Boolean = !dragByHandle

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
                // Only the first step of a drag sets the start. Dragging row 0 down past row 1 to
                // row 2 calls onMove(0, 1) and then onMove(1, 2), which leaves fromIndex 0 and
                // toIndex 2.
                if (fromIndex == RecyclerView.NO_POSITION) fromIndex = from
                toIndex = to
                items.add(to, items.removeAt(from))
                notifyItemMoved(from, to)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            // Runs when the row is released. The indices are reset before reporting, so the next
            // drag starts fresh. A row dropped back where it began (from equals to) is not
            // reported.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                val from = fromIndex
                val to = toIndex
                fromIndex = RecyclerView.NO_POSITION
                toIndex = RecyclerView.NO_POSITION
                if (from != RecyclerView.NO_POSITION && from != to) {
                    onMoved(from, to)
                }
            }
        })
        helper.attachToRecyclerView(recyclerView)
        itemTouchHelper = helper
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WayPointsFragment.SegmentViewHolder =
        WayPointsFragment.SegmentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_tour_planner_way_point, parent, false))

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: WayPointsFragment.SegmentViewHolder, position: Int) {
        val segment = items[position]
        holder.getIndexTextView().text = (position + 1).toString()
        holder.getSegmentTextView().text = segment.title
        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time because moved rows are not bound again, so the
            // position captured at bind time can be stale.
            holder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { onItemClick?.invoke(it, items[it]) }
        }
        holder.getDeleteItemView().setOnClickListener {
            holder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { onDelete?.invoke(it, items[it]) }
        }
        holder.getDragHandleView().setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                // Returning false leaves the touch to the row's other handlers.
                itemTouchHelper?.startDrag(holder)
            }
            false
        }
    }
}
