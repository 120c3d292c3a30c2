package mapdata

/**
 * The direction the user faces, in degrees clockwise from north.
 */
class CompassHeading(val bearing: Float)
