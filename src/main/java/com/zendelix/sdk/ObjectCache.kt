package com.zendelix.sdk

/**
 * A store for parsed answers that a caller hands in through CachingOptions.
 */
interface ObjectCache
