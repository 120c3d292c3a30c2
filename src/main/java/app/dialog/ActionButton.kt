package app.dialog

/**
 * Enumeration of action buttons.
 */
enum class ActionButton(val index: Int) {
    /**
     * Indices are 0-based and contiguous, and fromIndex relies on exactly these values.
     */
    POSITIVE(0), NEGATIVE(1), NEUTRAL(2);

    companion object {

        /**
         * Converts an [index] to an [ActionButton] enum value.
         * [index] must be one of 0, 1 or 2.
         */
        fun fromIndex(index: Int): ActionButton {
            // Any other index, including a negative one, throws IndexOutOfBoundsException.
            return when (index) {
                0 -> POSITIVE
                1 -> NEGATIVE
                2 -> NEUTRAL
                else -> throw IndexOutOfBoundsException("$index is not an action button index.")
            }
        }
    }
}
