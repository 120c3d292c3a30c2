package ve

import overlayfilter.OoiRelations

/**
 * Hears which relations of a tour were loaded.
 */
interface RelationsListener {

    /**
     * [relations] holds the raw names of the relations that gave results, [requestedRelations]
     * those that were asked for.
     */
    fun updateChipVisibility(relations: List<String>, requestedRelations: List<OoiRelations.OoiRelation>)
}
