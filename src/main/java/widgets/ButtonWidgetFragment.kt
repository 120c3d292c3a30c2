/*
 * Shows a page's button widget as a StandardButton built in code. newInstance copies the item's
 * button text and address into the arguments. The view reads both back, and a tap passes the
 * address to openWidgetUrl.
 */
package widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zendelix.sdk.objects.project.PageWidgetButtonItem
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.StandardButton

/**
 * A button widget of a page: its text, and a tap opens its web address.
 */
class ButtonWidgetFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        StandardButton(requireContext()).apply {
            text = arguments?.getString(ARG_TEXT)
            // The address is read from the arguments at tap time. A missing one reaches
            // openWidgetUrl as null.
            setOnClickListener { openWidgetUrl(arguments?.getString(ARG_URL)) }
        }

    companion object {
        private const val ARG_TEXT = "text"
        private const val ARG_URL = "url"

        @JvmStatic
        fun newInstance(item: PageWidgetButtonItem): ButtonWidgetFragment = ButtonWidgetFragment().apply {
            // Only the two strings are kept, so the view can be rebuilt from the arguments without
            // the item.
            arguments = Bundle().apply {
                putString(ARG_TEXT, item.buttonText)
                putString(ARG_URL, item.url)
            }
        }
    }
}
