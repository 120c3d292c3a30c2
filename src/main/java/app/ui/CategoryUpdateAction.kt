package app.ui

import com.zendelix.sdk.objects.category.Category
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy

internal class CategoryUpdateAction(private val selectedCategories: List<CategoryTree>)
    : (Gastronomy.Builder, Gastronomy) -> Unit {

    override operator fun invoke(builder: Gastronomy.Builder, currentData: Gastronomy) {
        // Uses only the first element. An empty list throws IndexOutOfBoundsException.
        // The picker hands tree nodes; the item keeps the node's id, title and type as its category.
        builder.category(selectedCategories[0].let { Category.builder().id(it.id).title(it.title).ooiType(it.ooiType).build() })
    }
}
