/*
 * Builds a three-day weather card for one item, identified by an id and type that newInstance
 * stores in the fragment arguments. onCreate reads those arguments and creates the view model and
 * formatter, onCreateView builds the ForecastView, and onActivityCreated starts observing the
 * forecast, so these steps rely on that lifecycle order. A forecast with fewer than three days
 * hides the view and sets an error state. Otherwise showForecast binds the icons and temperature
 * ranges for days 0 to 2 and makes every tap open the day pager. For items other than tours, a
 * second LiveData adds a location line, and only the newest such LiveData stays observed.
 */
package knowledge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.ui.WeatherDayPagerFragment
import app.viewmodel.WeatherViewModel
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.weather.WeatherForecast
import com.zendelix.showcase.framework.views.LoadingStateView
import ec.Density
import formatting.OoiFormatter
import formatting.TemperatureFormatter
import messages.MessageBuilder
import views.ForecastView

/**
 * Shows a [ForecastView] with the weather forecast based on an ooi ID.
 */
class WeatherForecastFragment : BaseFragment() {

    /**
     * When this is null, onActivityCreated loads nothing and openOoiDetail does nothing.
     */
    private var ooiId: String? = null
    /**
     * Stays OTHER until onCreate reads the stored type.
     */
    private var ooiType: OoiType = OoiType.OTHER

    private lateinit var viewModel: WeatherViewModel
    private lateinit var temperatureFormatter: TemperatureFormatter

    private var contentView: ForecastView? = null
    private var unitSystem = Density.MDPI
    /**
     * Keeps the location-weather LiveData now being observed. Each forecast emission detaches it
     * before observing a new one, so repeated emissions do not pile up observers.
     */
    private var locationWeatherData: LiveData<*>? = null

    @Suppress("MoveLambdaOutsideParentheses")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        ooiId?.let {
            contentView?.setProgressState(LoadingStateView.State.BUSY)

            // This observer can fire more than once, for example after a retry. Each emission
            // redoes the binding and the location lookup.
            viewModel.getForecast(it).observe(
                lifecycleOwner(),
                Observer { weatherForecast ->
                    if (weatherForecast == null || weatherForecast.days.size < 3) {
                        // Hides the fragment's whole root view, not only the forecast content.
                        view?.isGone = true
                        contentView?.setProgressState(LoadingStateView.State.ERRONEOUS)
                        return@Observer
                    }

                    contentView?.setProgressState(LoadingStateView.State.IDLE)
                    showForecast(weatherForecast)

                    when (ooiType) {
                        OoiType.TOUR -> {
                            // Tours get no additional location text
                        }
                        else -> {
                            val forecastPoint = weatherForecast.point
                            // Drops the observers of the previous location LiveData, if there is
                            // one, before switching to the one for this forecast's point.
                            locationWeatherData?.removeObservers(lifecycleOwner())
                            val locationWeatherLiveData = viewModel.getLocationWeather(forecastPoint)
                            locationWeatherData = locationWeatherLiveData
                            locationWeatherLiveData.observe(lifecycleOwner(), Observer { locationWeather ->
                                val additionalText = locationWeather?.additionalText
                                // Both a null location result and empty text lead to the extra
                                // line being hidden.
                                if (additionalText.isNullOrEmpty()) {
                                    contentView?.setAdditionalTextOrHide(null)
                                } else {
                                    contentView?.setAdditionalTextOrHide(MessageBuilder.create(requireContext(), R.string.weather_for).withArgument(additionalText).build())
                                }
                            })
                        }
                    }
                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ooiId = arguments?.getString(ARG_OOI_ID)
        // Reads back the Serializable that newInstance stored under this key.
        ooiType = arguments?.getSerializable(ARG_OOI_TYPE) as OoiType

        viewModel = ViewModelProvider(this).get(WeatherViewModel::class.java)
        // Until this runs, icons would be bound with Density.MDPI.
        unitSystem = Density.of(requireContext())
        // One formatter instance is shared by all three temperature ranges in showForecast.
        temperatureFormatter = OoiFormatter.create(requireContext()).build()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        contentView = ForecastView(context).also { forecastView ->
            with(forecastView) {
                // A retry shows BUSY again. This listener never sets IDLE or ERRONEOUS itself;
                // only the forecast observer does.
                setLoadingStateOnReloadClickListener {
                    contentView?.setProgressState(LoadingStateView.State.BUSY)
                    viewModel.reload()
                }

                setTitle(this@WeatherForecastFragment.resources.getString(R.string.weather))
            }
        }

        return contentView
    }

    /** Opens the item's weather day by day, at [day]. */
    private fun openOoiDetail(day: Int = 0) {
        // day is 0, 1 or 2, matching the three slots wired up in showForecast.
        ooiId?.let {
            navigator()?.showFragment(WeatherDayPagerFragment.newInstance(it, null, ooiType, day), null)
        }
    }

    /**
     * Expects at least three days, which the observer checks before calling this.
     */
    private fun showForecast(weatherForecast: WeatherForecast) {
        // Forecast
        val today = weatherForecast.days[0].forecast
        val tomorrow = weatherForecast.days[1].forecast
        val dayAfterTomorrow = weatherForecast.days[2].forecast

        val weatherBinder = WeatherBinder
        weatherBinder.bindIcon(requireContext(), contentView?.firstIcon, weatherForecast.iconBaseUrl, today, WeatherBinder.IconSize.NORMAL, unitSystem)
        weatherBinder.bindIcon(requireContext(), contentView?.secondIcon, weatherForecast.iconBaseUrl, tomorrow, WeatherBinder.IconSize.NORMAL, unitSystem)
        weatherBinder.bindIcon(requireContext(), contentView?.thirdIcon, weatherForecast.iconBaseUrl, dayAfterTomorrow, WeatherBinder.IconSize.NORMAL, unitSystem)

        // The bound reference uses the default day 0, so tapping today opens the pager at its
        // first page.
        contentView?.setToday(resources.getString(R.string.today), WeatherBinder.formatTemperatureRange(requireContext(), today.temperature, temperatureFormatter, false), this::openOoiDetail)
        contentView?.setTomorrow(resources.getString(R.string.tomorrow), WeatherBinder.formatTemperatureRange(requireContext(), tomorrow.temperature, temperatureFormatter, false)) { openOoiDetail(1) }
        // Unlike the first two slots, this label comes from the forecast data rather than from a
        // string resource.
        contentView?.setDayAfterTomorrow(weatherForecast.days[2].title, WeatherBinder.formatTemperatureRange(requireContext(), dayAfterTomorrow.temperature, temperatureFormatter, false)) { openOoiDetail(2) }

        contentView?.setForecastCard(resources.getString(R.string.forecast), this::openOoiDetail)

        // A tap anywhere else on the card opens day 0.
        contentView?.setOnClickListener {
            openOoiDetail()
        }
    }

    companion object {
        private const val ARG_OOI_ID = "ooi_id"
        private const val ARG_OOI_TYPE = "ooi_type"

        /**
         * Lets Java callers use WeatherForecastFragment.newInstance without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(ooiId: String, ooiType: OoiType): WeatherForecastFragment {
            return WeatherForecastFragment()
                .apply {
                    arguments = Bundle().apply {
                        putString(ARG_OOI_ID, ooiId)
                        putSerializable(ARG_OOI_TYPE, ooiType)
                    }
                }
        }
    }
}
