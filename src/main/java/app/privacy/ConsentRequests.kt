/*
 * Contract for asynchronous consent operations, each returning a Single: requesting permissions,
 * resolving data categories to strings, deleting all data and updating tracking ids.
 */
package app.privacy

import async.Single
import consent.DataCategory
import consent.Permission
import consent.TrackingId

interface ConsentRequests {
    fun requestPermissions(permissions: Set<Permission>): Single<Set<Permission>>
    fun getDataCategories(dataCollection: List<DataCategory>): Single<List<String>>
    fun deleteAllData(): Single<Unit>
    fun updateTrackingIds(
        uidsCollection: List<TrackingId>,
        clientIdsCollection: List<TrackingId>
    ): Single<Unit>
}
