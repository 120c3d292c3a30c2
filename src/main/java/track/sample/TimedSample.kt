package track.sample

import java.time.Instant
import java.time.ZoneOffset
import metadata.MapMetadata

/**
 * A measured value of a track at one moment, in the time zone it was taken in where known.
 */
interface TimedSample {
    val timestamp: Instant
    val offset: ZoneOffset?
    val metadata: MapMetadata
}
