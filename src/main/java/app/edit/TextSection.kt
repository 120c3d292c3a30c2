package app.edit

/**
 * List of possible text sections.
 */
enum class TextSection {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal values.
     */
    SHORT,
    LONG,
    DIRECTIONS,
    STARTING_POINT,
    DESTINATION,
    TERMS,
    TIP,
    SAFETY_GUIDELINES,
    EQUIPMENT,
    ADDITIONAL_INFO
}
