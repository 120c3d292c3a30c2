package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.util.Pair
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.showcase.framework.ModuleFragment
import ui.CategoryFragment

/**
 * The menu's category screen: the categories the menu names (by content type and category id),
 * loaded from that type's category tree, each as the rows of its child categories (or one row
 * when it has none); a tap opens the category.
 */
class CategoryTreeFragment : ModuleFragment() {

    private var oax: OAX? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val toolbar = Toolbar(context)
        root.addView(toolbar)
        setupToolbar(toolbar)
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(ScrollView(context).apply { addView(rows) })

        val types = arguments?.getStringArrayList(ARG_CATEGORY_TYPES).orEmpty()
        val ids = arguments?.getStringArrayList(ARG_CATEGORY_IDS).orEmpty()
        val oax = OAX(context).also { this.oax = it }
        types.zip(ids).forEach { (type, id) ->
            // Each category keeps its place in the menu's order, whenever its tree arrives.
            val entry = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            rows.addView(entry)
            oax.category().loadTree(OoiType.valueOf(type), true).async { tree ->
                val category = tree?.let { find(it, id) } ?: return@async
                // A category with children is shown as its children.
                category.categories.ifEmpty { listOf(category) }.forEach { shown ->
                    entry.addView(TextView(context).apply {
                        text = shown.title
                        setOnClickListener { CategoryFragment.open(this@CategoryTreeFragment, shown) }
                    })
                }
            }
        }
        setupRootView(root)
        return root
    }

    override fun onDestroyView() {
        oax?.cancel()
        oax = null
        super.onDestroyView()
    }

    private fun find(tree: CategoryTree, id: String): CategoryTree? =
        if (tree.id == id) tree else tree.categories.firstNotNullOfOrNull { find(it, id) }

    companion object {
        private const val ARG_CATEGORY_TYPES = "category_types"
        private const val ARG_CATEGORY_IDS = "category_ids"

        /**
         * Puts the categories (content type and category id) this screen shows into [args].
         */
        @JvmStatic
        fun putCategories(args: Bundle, categories: List<Pair<OoiType, String>>?) {
            args.putStringArrayList(ARG_CATEGORY_TYPES, ArrayList(categories.orEmpty().map { it.first!!.name }))
            args.putStringArrayList(ARG_CATEGORY_IDS, ArrayList(categories.orEmpty().map { it.second!! }))
        }
    }
}
