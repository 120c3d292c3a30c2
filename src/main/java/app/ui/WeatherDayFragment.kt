package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import binding.ViewBinding
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.weather.WeatherForecast
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.zugspitzregion.R
import ec.Density
import formatting.OoiFormatter
import knowledge.WeatherBinder

/**
 * One day of an item's weather forecast: the day's title, icon, temperatures and summary.
 */
class WeatherDayFragment : BaseFragment() {

    private var request: BaseRequest<WeatherForecast>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = ViewBinding.inflate(R.layout.fragment_weather_day, inflater, container)
        val loadingState = binding.findView<LoadingStateView?>(R.id.loading_state)
        val ooiId = arguments?.getString(ARG_OOI_ID)
        if (ooiId == null) {
            loadingState?.state = LoadingStateView.State.ERRONEOUS
            return binding.root
        }
        loadingState?.state = LoadingStateView.State.BUSY
        loadingState?.setOnReloadClickListener { load(binding, ooiId) }
        load(binding, ooiId)
        return binding.root
    }

    override fun onDestroyView() {
        request?.cancel()
        request = null
        super.onDestroyView()
    }

    private fun load(binding: ViewBinding, ooiId: String) {
        binding.findView<LoadingStateView?>(R.id.loading_state)?.state = LoadingStateView.State.BUSY
        request?.cancel()
        val forecastRequest = OAX(requireContext()).weather().loadForecast(ooiId)
        request = forecastRequest
        forecastRequest.async { forecast ->
            if (request === forecastRequest && view != null) {
                show(binding, forecast)
            }
        }
    }

    private fun show(binding: ViewBinding, forecast: WeatherForecast?) {
        val context = requireContext()
        val day = forecast?.days?.getOrNull(arguments?.getInt(ARG_DAY) ?: 0)
        val loadingState = binding.findView<LoadingStateView?>(R.id.loading_state)
        if (forecast == null || day?.forecast == null) {
            loadingState?.state = LoadingStateView.State.ERRONEOUS
            return
        }
        loadingState?.state = LoadingStateView.State.IDLE
        val formatter = OoiFormatter.create(context)
        binding.findView<TextView?>(R.id.weather_day_title)?.text =
            day.title ?: day.date?.let { formatter.parse(it).toText() }
        WeatherBinder.bindIcon(context, binding.findView<ImageView?>(R.id.weather_day_icon), forecast.iconBaseUrl.orEmpty(),
            day.forecast, WeatherBinder.IconSize.LARGE, Density.of(context))
        WeatherBinder.bindTemperatureRange(context, binding.findView<TextView?>(R.id.weather_day_temperature),
            day.forecast.temperature, formatter, true)
        binding.findView<TextView?>(R.id.weather_day_summary)?.text = day.forecast.summary
    }

    companion object {
        private const val ARG_OOI_ID = "ooi_id"
        private const val ARG_TITLE = "module_title"
        private const val ARG_OOI_TYPE = "ooi_type"
        private const val ARG_DAY = "weather_day"

        /**
         * The forecast of [ooiId] on [day], 0 being the first forecast day.
         */
        @JvmStatic
        fun newInstance(ooiId: String, title: String?, ooiType: OoiType, day: Int): WeatherDayFragment =
            WeatherDayFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_OOI_ID, ooiId)
                    putString(ARG_TITLE, title)
                    putSerializable(ARG_OOI_TYPE, ooiType)
                    putInt(ARG_DAY, day)
                }
            }
    }
}
