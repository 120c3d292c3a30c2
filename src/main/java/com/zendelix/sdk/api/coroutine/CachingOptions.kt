package com.zendelix.sdk.api.coroutine

import com.zendelix.sdk.ObjectCache
import okhttp3.Request

/**
 * Options for the http caching
 */
class CachingOptions private constructor(builder: Builder) {

    /**
     * Seconds; -1 means unset. Compared against whole-second response ages.
     */
    public val maxStale: Int = builder.maxStale

    public val policy: Policy = builder.policy

    public val updateCallback: UpdateCallback? = builder.updateCallback

    public val tag: String? = builder.tag

    public val allowStaleDataBeforeFailing: Boolean = builder.allowStaleDataBeforeFailing

    public val objectCache: ObjectCache? = builder.objectCache

    /**
     * Used to derive modified copies, such as the silent background refresh, without changing this
     * instance.
     */
    public fun newBuilder(): Builder =
        Builder(this)

    enum class Policy {
        /**
         * Updates from the server and updates the cache
         */
        UPDATE,

        /**
         * First attempts to read from the cache, if nothing is cached gets data from the server. Stale cached data is updated in the background
         */
        UPDATE_BACKGROUND,

        /**
         * Retrieves the cached value
         */
        USE_CACHED_VALUE,

        /**
         * Updates from the server
         */
        DONT_CACHE;
    }

    enum class UpdateResult {
        /**
         * Data was updated
         */
        UPDATED,

        /**
         * Server returned HTTP status 304 Not Modified
         */
        NOT_MODIFIED;
    }

    /**
     * Called when the data is updated
     */
    public interface UpdateCallback {

        fun onUpdate(updateResult: UpdateResult, request: Request)
    }

    public class Builder
        internal constructor() {

        // Default -1: no max-stale rewrite under UPDATE, and under UPDATE_BACKGROUND every stale
        // cached response counts as too old.
        var maxStale = -1

        var policy = Policy.UPDATE

        var updateCallback: UpdateCallback? = null

        var tag: String? = null

        // Defaults to true, so stale data is tolerated unless a caller opts out.
        var allowStaleDataBeforeFailing: Boolean = true

        var objectCache: ObjectCache? = null

        // Every option must be copied here, or newBuilder silently drops it. Keep this in step
        // with the fields above.
        internal constructor(copy: CachingOptions) : this() {
            maxStale = copy.maxStale
            policy = copy.policy
            updateCallback = copy.updateCallback
            tag = copy.tag
            allowStaleDataBeforeFailing = copy.allowStaleDataBeforeFailing
            objectCache = copy.objectCache
        }

        /**
         * Whether the response is allowed to return stale values
         *
         * @param allowStaleDataBeforeFailing whether to allow stale data, defaults to true
         */
        public fun allowStaleDataBeforeFailing(allowStaleDataBeforeFailing: Boolean): Builder {
            this.allowStaleDataBeforeFailing = allowStaleDataBeforeFailing

            return this
        }

        // Values are read once at construction, so later builder changes don't affect options
        // already built.
        public fun build(): CachingOptions {
            return CachingOptions(this)
        }

        /**
         * Sets this option's max stale. Functionality differs with cache policy:
         *  - [Policy.UPDATE]: if set to a value other than -1, it is used as the max-stale cache directive.
         *  - [Policy.UPDATE_BACKGROUND]: if the time from cached response is older than this value, a background
         *  update request will be made. If [allowStaleDataBeforeFailing] is set to false, it will throw an IOException instead
         *
         * @param maxStale maxStale value in seconds
         */
        public fun maxStale(maxStale: Int): Builder {
            this.maxStale = maxStale

            return this
        }

        /**
         * Sets a custom [ObjectCache]
         *
         * @param objectCache custom object cache
         */
        public fun objectCache(objectCache: ObjectCache?): Builder {
            this.objectCache = objectCache

            return this
        }

        /**
         * Sets the cache policy
         *
         * @param policy desired policy, see [Policy] for more information
         */
        public fun policy(policy: Policy): Builder {
            this.policy = policy

            return this
        }

        /**
         * Sets a request tag
         *
         * @param tag the request tag
         */
        public fun tag(tag: String?): Builder {
            this.tag = tag

            return this
        }

        /**
         * Sets the update result callback
         *
         * @param updateCallback the callback to use
         */
        public fun updateCallback(updateCallback: UpdateCallback?): Builder {
            this.updateCallback = updateCallback

            return this
        }
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder {
            return Builder()
        }
    }
}
