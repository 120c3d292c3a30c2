package sections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Stand-in for an ad place between the widgets of a page (the ad service is not part of this
 * build): it shows nothing and takes no room.
 */
class AdIndicatorFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(requireContext()).apply { visibility = View.GONE }

    companion object {
        @JvmStatic
        fun newInstance(type: AdFragment.Type, index: Int): AdIndicatorFragment = AdIndicatorFragment().apply {
            arguments = Bundle().apply {
                putString("type", type.name)
                putInt("index", index)
            }
        }
    }
}
