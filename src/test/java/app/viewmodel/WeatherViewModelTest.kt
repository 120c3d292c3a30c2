package app.viewmodel

import android.app.Application
import com.zendelix.sdk.OA
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.objects.ApiLocation
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The weather card of a detail page: the forecast of an item and the place it is for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeatherViewModelTest {

    private lateinit var server: ContentServer
    private lateinit var viewModel: WeatherViewModel

    @Before
    fun setUp() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        viewModel = WeatherViewModel(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        OA.setSharedConfiguration(null)
        server.stop()
    }

    @Test
    fun forecastOfAnItemAndThePlaceItIsFor() {
        // A tour's forecast is its region's; the card names the region the forecast point lies in.
        val forecast = viewModel.getForecast("1001").awaitValue()!!
        assertEquals("Zugspitz Region", forecast.title)
        assertTrue(forecast.days.size >= 3)

        val place = viewModel.getLocationWeather(forecast.point).awaitValue()!!
        assertEquals("Zugspitz Region", place.additionalText)
        assertEquals("100", place.regionId)
    }

    @Test
    fun sameItemSameDataUnknownItemNoForecastPointOutsideRegionsUnnamed() {
        val forecast = viewModel.getForecast("1001")
        assertSame(forecast, viewModel.getForecast("1001"))

        // Another id is another load, and an id the server has no forecast for delivers null.
        val unknown = viewModel.getForecast("999999")
        assertNotSame(forecast, unknown)
        assertNull(unknown.awaitValue(accept = { true }))

        // A point in no region is still the place, without a name to show.
        val place = viewModel.getLocationWeather(ApiLocation(48.14, 11.58, null)).awaitValue()!!
        assertNull(place.additionalText)
        assertEquals(48.14, place.point.latitude, 1e-6)
    }
}
