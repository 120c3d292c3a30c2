package metadata

/**
 * Metadata of a sample as named values (such as the device or app that recorded it).
 */
data class MapMetadata(val values: Map<String, String> = emptyMap())
