/*
 * Wraps a GET query with one parameter, the selection, which the base GetQuery stores as a string
 * under its raw name. The Builder writes it, build() turns the builder into a query, and
 * newBuilder() starts a builder from an existing query so it can be changed. Reading selection
 * turns the stored string back into the enum.
 */
package com.zendelix.sdk.api.project

import com.zendelix.sdk.api.GetQuery

/**
 * Query for the project's lists, by which of them are chosen.
 */
public class ProjectBasketsQuery private constructor(builder: Builder) : GetQuery(builder) {

    /**
     * Worked out on each read; a missing or unrecognised stored value gives null.
     */
    public val selection: Selection?
        get() = Selection.from(getStringValue(ParameterName.SELECTION.mRawValue))

    override fun newBuilder(): Builder {
        return Builder(this)
    }

    public enum class Selection(public val rawValue: String) {
        RECOMMENDED("recommended"),
        ALL("all");

        public companion object {

            /**
             * The selection with that name, in any case; null for null or an unknown name.
             */
            @JvmStatic
            public fun from(rawValue: String?): Selection? =
                values().firstOrNull { it.rawValue.equals(rawValue, ignoreCase = true) }
        }
    }

    public class Builder : GetQueryBuilder<Builder, ProjectBasketsQuery> {

        internal constructor()

        internal constructor(query: ProjectBasketsQuery) : super(query)

        override fun self(): Builder {
            return this
        }

        public fun selection(selection: Selection): Builder {
            // Stores "recommended" or "all" under "selection".
            return set(ParameterName.SELECTION.mRawValue, selection.rawValue)
        }

        public override fun build(): ProjectBasketsQuery {
            return ProjectBasketsQuery(this)
        }
    }

    public enum class ParameterName(public val mRawValue: String) {
        SELECTION("selection")
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder {
            return Builder()
        }
    }
}
