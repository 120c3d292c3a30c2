/*
 * Shows one level of a category tree as tappable rows and goes one level deeper on a tap. The tree
 * travels in the fragment arguments as nested bundles: newInstance flattens it with toBundle and
 * onCreateView rebuilds it with fromBundle, so the two must agree on keys. On each tap, open
 * chooses between pushing another CategoryFragment for the children and a ListViewFragment
 * filtered by type and category.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.search.SearchType
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import datasource.FilterQueryDataSource
import fe.ListConfig

/**
 * The subcategories of one category, a row each. A row with subcategories of its own opens them
 * here again; a row without opens the list of the contents in that category.
 */
class CategoryFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val toolbar = Toolbar(context)
        root.addView(toolbar)
        setupToolbar(toolbar)
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Without arguments or a category bundle, tree stays null and the screen shows only its
        // toolbar.
        val tree = arguments?.getBundle(ARG_CATEGORY)?.let { fromBundle(it) }
        tree?.categories?.forEach { category ->
            rows.addView(TextView(context).apply {
                text = category.title
                // this@CategoryFragment names the host that navigates, because inside apply "this"
                // is the TextView.
                setOnClickListener { open(this@CategoryFragment, category) }
            })
        }
        root.addView(ScrollView(context).apply { addView(rows) })
        setupRootView(root)
        return root
    }

    companion object {
        private const val ARG_CATEGORY = "category"

        @JvmStatic
        fun newInstance(title: String?, category: CategoryTree): CategoryFragment = CategoryFragment().apply {
            arguments = Bundle().apply {
                putString(BaseFragment.ARG_MODULE_TITLE, title)
                putBundle(ARG_CATEGORY, toBundle(category))
            }
        }

        /**
         * Opens [category] from [host]: its subcategories, or the contents filed under it. A
         * category of no searchable type opens nothing.
         */
        @JvmStatic
        fun open(host: BaseFragment, category: CategoryTree) {
            // Children take precedence over type: a category with children opens them even when it
            // also has a searchable type.
            if (category.categories.isNotEmpty()) {
                host.navigationDelegate.showFragment(newInstance(category.title, category), null)
                return
            }
            // When SearchType.from gives null, the tap returns without navigating.
            val type = SearchType.from(category.ooiType) ?: return
            val filter = FilterQueryX.builder()
                .type(type)
                .category(category.id)
                .build()
            host.navigationDelegate.showFragment(
                ListViewFragment.newInstance(
                    category.title,
                    ListConfig.builder().setDataSource(FilterQueryDataSource(filter))
                ),
                null
            )
        }

        /**
         * Recursive: each child becomes its own bundle under "children", so a tree three levels
         * deep gives bundles nested three deep. The ooi type is stored by its enum name.
         */
        private fun toBundle(category: CategoryTree): Bundle = Bundle().apply {
            putString("id", category.id)
            putString("title", category.title)
            putString("ooi_type", category.ooiType?.name)
            putParcelableArrayList("children", ArrayList(category.categories.map { toBundle(it) }))
        }

        /**
         * The suppression covers the untyped getParcelableArrayList call. OoiType.valueOf throws
         * for a name that matches no constant, but the names written by toBundle come from the
         * same enum and so always match.
         */
        @Suppress("DEPRECATION")
        private fun fromBundle(bundle: Bundle): CategoryTree = CategoryTree.builder()
            .id(bundle.getString("id"))
            .title(bundle.getString("title"))
            .ooiType(bundle.getString("ooi_type")?.let { OoiType.valueOf(it) })
            .categories(bundle.getParcelableArrayList<Bundle>("children").orEmpty().map { fromBundle(it) })
            .build()
    }
}
