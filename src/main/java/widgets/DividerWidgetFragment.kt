/*
 * Shows a page's divider widget as a DividerView made in code. The item carries nothing the view
 * uses, so newInstance ignores it and the fragment has no arguments.
 */
package widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zendelix.sdk.objects.project.PageWidgetDividerItem
import com.zendelix.showcase.content.verbose.views.DividerView
import com.zendelix.showcase.framework.BaseFragment

/**
 * A divider widget of a page: a line across it.
 */
class DividerWidgetFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DividerView(requireContext(), true, true)

    companion object {
        @JvmStatic
        fun newInstance(item: PageWidgetDividerItem): DividerWidgetFragment = DividerWidgetFragment()
    }
}
