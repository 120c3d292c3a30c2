package app.ui

import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy

internal class CategoryUpdateAction(private val selectedCategories: List<CategoryTree>)
    : (Gastronomy.Builder, Gastronomy) -> Unit {

    override operator fun invoke(builder: Gastronomy.Builder, currentData: Gastronomy) {
        // Uses only the first element. An empty list throws IndexOutOfBoundsException.
        builder.category(selectedCategories[0])
    }
}
