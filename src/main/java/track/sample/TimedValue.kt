/*
 * Defines an immutable timestamped Double sample with an optional zone offset and metadata.
 * Equality and hashing both use all four fields, so equal samples hash alike.
 */
package track.sample

import java.time.Instant
import java.time.ZoneOffset
import metadata.MapMetadata

public class TimedValue(
        override val timestamp: Instant,
        override val offset: ZoneOffset?,
        val value: Double,
        override val metadata: MapMetadata
) : TimedSample {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimedValue) return false

        if (value != other.value) return false
        if (timestamp != other.timestamp) return false
        if (offset != other.offset) return false
        if (metadata != other.metadata) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields with multiplier 31 in the order value, timestamp, offset, metadata. Int
        // overflow wraps silently.
        var result = value.hashCode()
        result = 31 * result + timestamp.hashCode()
        // A null offset hashes to 0 through Kotlin's nullable hashCode.
        result =  31 * result + offset.hashCode()
        result = 31 * result + metadata.hashCode()
        return result
    }
}
