/*
 * Shows the signed-in user's recommended contents. Once the view exists, it observes the view
 * model's recommendation. For each non-null answer, it sets the toolbar title and swaps in a child
 * list fragment built from the answer's content ids.
 */
package app.foryou

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.ForYouViewModel
import com.zendelix.zugspitzregion.R
import datasource.LocalIdsDataSource
import fe.ListConfig
import ui.ListViewFragment

/**
 * The contents recommended for the signed-in user, under the title the recommendation gives.
 */
class ForYouFragment : ListViewFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assumes the layout's first child is a Toolbar; any other view there makes this cast
        // throw.
        val toolbar = (view as ViewGroup).getChildAt(0) as Toolbar
        ViewModelProvider(this).get(ForYouViewModel::class.java).getForYou().observe(viewLifecycleOwner) { answer ->
            answer ?: return@observe
            toolbar.title = answer.title
            // A new answer replaces the list with its recommended contents.
            val ids = answer.recommendedContents.orEmpty().mapNotNull { it.id }
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.list_view_container,
                    ListConfig.builder().setDataSource(LocalIdsDataSource(ids)).build()
                )
                .commit()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): ForYouFragment = ForYouFragment()

        @JvmStatic
        fun create(): ForYouFragment = newInstance()
    }
}
