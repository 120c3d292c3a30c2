package weather

import com.zendelix.sdk.objects.ApiLocation

/**
 * The place a weather forecast is for: the point asked about and, when the point lies in one of
 * the project's regions, that region ([regionId], named by [additionalText]).
 */
class WeatherLocation(
    val point: ApiLocation,
    val regionId: String?,
    val additionalText: String?
)
