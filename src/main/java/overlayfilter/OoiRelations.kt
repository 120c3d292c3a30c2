package overlayfilter

/**
 * The kinds of items related to a tour that the map can show beside it. [rawValue] names the
 * relation in requests and answers.
 */
object OoiRelations {

    enum class OoiRelation(val rawValue: String) {
        WAYPOINTS("relatedPois"),
        TIPS("isRecommendation"),
        REST_STOPS("isRestStop"),
        RECOMMENDATIONS("classifiedPois")
    }
}
