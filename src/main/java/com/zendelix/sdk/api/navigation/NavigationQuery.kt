/*
 * Keeps navigation settings in the query's parameter map and reads them back into typed fields
 * when the query is built.
 */
package com.zendelix.sdk.api.navigation

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.modules.RoutingModule

/**
 * Query for navigating along a route: the activity profile, the speed in km/h that durations are
 * reckoned with, and the sources of way data the route may follow.
 */
public class NavigationQuery private constructor(builder: Builder) : GetQuery(builder) {

    /**
     * The fields are read once in the constructor from the parameters the builder set, so each
     * built query keeps its own values.
     */
    public val profile: String? = getStringValue(ParameterName.PROFILE.rawValue)

    /**
     * Speed is read back from its text form; a value that does not parse as a Double gives null.
     */
    public val speed: Double? = getStringValue(ParameterName.SPEED.rawValue)?.toDoubleOrNull()

    /**
     * Raw values with no matching RoutingSource are dropped and an empty result becomes null, so a
     * query with no sources and one with only unknown sources look the same.
     */
    public val sources: Set<RoutingModule.RoutingSource>? = getStringValuesSet(ParameterName.SOURCES.rawValue)
        .mapNotNull { raw -> RoutingModule.RoutingSource.values().firstOrNull { it.rawValue == raw } }
        .toSet()
        .takeIf { it.isNotEmpty() }

    public override fun newBuilder(): Builder = Builder(this)

    public class Builder : GetQueryBuilder<Builder, NavigationQuery> {

        internal constructor()

        internal constructor(query: NavigationQuery) : super(query)

        public override fun self(): Builder = this

        public fun profile(profile: String?): Builder = set(ParameterName.PROFILE.rawValue, profile)

        public fun speed(speed: Double?): Builder = set(ParameterName.SPEED.rawValue, speed)

        public fun sources(sources: Set<RoutingModule.RoutingSource>?): Builder =
            set(ParameterName.SOURCES.rawValue, sources?.map { it.rawValue })

        public override fun build(): NavigationQuery = NavigationQuery(this)
    }

    public enum class ParameterName(public val rawValue: String) {

        PROFILE("profile"),
        SPEED("speed"),
        SOURCES("sources")
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder = Builder()
    }
}
