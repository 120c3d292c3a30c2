/*
 * Pages through ten daily weather forecasts for one item, one child fragment per day, with a dot
 * indicator linked to the pager. onCreate reads the id, type and starting day from the arguments
 * written by newInstance. onCreateView builds the adapter only when an id is present, then jumps
 * to the starting day.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import binding.ViewBinding
import com.google.android.material.tabs.TabLayout
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.showcase.framework.ModuleFragment as ToolbarFragment
import com.zendelix.zugspitzregion.R

class WeatherDayPagerFragment : ToolbarFragment() {

    private var ooiType = OoiType.OTHER
    private var ooiId: String? = null
    /**
     * -1 when no day was passed; ViewPager clamps a negative item to the first page.
     */
    private var weatherDay = -1
    private var viewPager: ViewPager? = null
    private var dotsTabLayout: TabLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ooiId = arguments?.getString("ooi_id")
        // The type argument is required: without it, the cast to a non-null OoiType throws.
        ooiType = arguments?.getSerializable("ooi_type") as OoiType
        weatherDay = arguments?.getInt("weather_day", -1) ?: -1
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = ViewBinding.inflate(R.layout.fragment_weather_day_view_pager_module, inflater, container).rootView()

        setupToolbar(rootView?.findViewById<Toolbar>(R.id.toolbar))
        viewPager = rootView.findViewById(R.id.weather_day_view_pager)

        // With no id, no adapter is set, so the pager and the dots have no pages.
        ooiId?.let { id ->
            val pagerAdapter = WeatherDayPagerAdapter(childFragmentManager, id, ooiType)
            viewPager?.adapter = pagerAdapter
        }

        viewPager?.setCurrentItem(weatherDay)

        dotsTabLayout = rootView.findViewById(R.id.weather_day_view_pager_dots)
        // Passing true lets the dots follow later changes to the adapter.
        dotsTabLayout?.setupWithViewPager(viewPager, true)

        setupRootView(rootView)

        return rootView
    }

    /**
     * Built on the child fragment manager, so the day pages live inside this fragment;
     * FragmentStatePagerAdapter removes pages away from the current one and keeps their saved
     * state.
     */
    private inner class WeatherDayPagerAdapter(
        fragmentManager: FragmentManager,
        private val ooiId: String,
        private val ooiType: OoiType
    ) : FragmentStatePagerAdapter(fragmentManager) {

        override fun getItem(position: Int): Fragment {
            // The position doubles as the day offset, and each page gets a null title.
            return WeatherDayFragment.newInstance(ooiId, null, ooiType, position)
        }

        /**
         * Fixed at ten pages, so valid starting days run from 0 to 9.
         */
        override fun getCount(): Int = 10
    }

    companion object {

        fun newInstance(
            ooiId: String,
            moduleTitle: String?,
            ooiType: OoiType,
            day: Int
        ): WeatherDayPagerFragment {
            return WeatherDayPagerFragment().apply {
                arguments = Bundle().apply {
                    // Without a title string, a string resource id is stored under a separate key
                    // instead.
                    if (moduleTitle != null) {
                        putString("module_title", moduleTitle)
                    } else {
                        putInt("module_title_id", com.zendelix.navigation.R.string.weather_forecast)
                    }
                    putString("ooi_id", ooiId)
                    putSerializable("ooi_type", ooiType)
                    putInt("weather_day", day)
                }
            }
        }
    }

}
