package app.pagewidget

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.sdk.OAX
import formatting.OoiFormatter

/**
 * Rows of a list of items: a subclass makes a view holder per view type and binds an item to it.
 * [recyclerAdapter] is the adapter to set on the list's RecyclerView; it shows [items] (none when
 * null).
 */
abstract class ItemAdapter<T>(private val fragment: Fragment, items: List<T>?) {

    private val items: List<T> = items.orEmpty()

    /**
     * The SDK and the formatter of the fragment's context, made when the first row is bound.
     */
    protected val oa: OAX by lazy { OAX(fragment.requireContext()) }

    protected val formatter: OoiFormatter by lazy { OoiFormatter.create(fragment.requireContext()) }

    val recyclerAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = this@ItemAdapter.items.size

        override fun getItemViewType(position: Int): Int = getItemType(this@ItemAdapter.items[position])

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            this@ItemAdapter.createViewHolder(parent, viewType)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(this@ItemAdapter.items[position], holder)
        }
    }

    /**
     * The item at [position], or null outside the list.
     */
    fun getItem(position: Int): T? = items.getOrNull(position)

    abstract fun getItemType(item: T): Int

    abstract fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun bindItem(item: T, viewHolder: RecyclerView.ViewHolder?)
}
