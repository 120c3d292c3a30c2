package app.geo

/**
 * The coordinate systems a point can be written in.
 */
enum class CoordinateSystem {
    /** Decimal degrees (WGS84). */
    DECIMAL,

    /** Degrees, minutes and seconds (WGS84). */
    GEOGRAPHIC,

    /** Universal Transverse Mercator (WGS84), within 80° S to 84° N. */
    UTM,

    /** The Ordnance Survey National Grid of Great Britain (OSGB36). */
    BRITISH_GRID,

    /** The Irish Grid (Ireland 1965). */
    IRISH_GRID,

    /** The Swiss grid LV95. */
    SWISS_LV95
}
