package com.zendelix.sdk.api.sync.store.objects

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * One object of a repository as it is kept on the device: its local id, the id the server gave it
 * (null until it was sent), its state towards the server, and its JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SyncObject @JsonCreator constructor(
    @JsonProperty("localId") val localId: String,
    @JsonProperty("backendId") val backendId: String?,
    @JsonProperty("state") val state: State,
    @JsonProperty("data") val data: ObjectNode
) {

    /**
     * NEW: made on the device, not yet on the server; UPDATED: changed on the device since the last
     * synchronisation; SYNCED: as on the server; DELETED: deleted on the device, the server still
     * holds it.
     */
    enum class State {
        NEW,
        UPDATED,
        SYNCED,
        DELETED
    }

    fun with(backendId: String? = this.backendId, state: State = this.state, data: ObjectNode = this.data) =
        SyncObject(localId, backendId, state, data)
}
