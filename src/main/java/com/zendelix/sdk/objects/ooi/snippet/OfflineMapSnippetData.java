package com.zendelix.sdk.objects.ooi.snippet;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An offline map shown as a snippet: the id under which the map is stored on the device, null while
 * it is not downloaded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfflineMapSnippetData extends OtherSnippetData {

    @Nullable
    private final String mLocalOfflineMapId;

    @JsonCreator
    public OfflineMapSnippetData(@JsonProperty("localOfflineMapId") @Nullable String localOfflineMapId) {
        super(Type.OFFLINE_MAP);
        this.mLocalOfflineMapId = localOfflineMapId;
    }

    @JsonProperty("localOfflineMapId")
    public String getLocalOfflineMapId() {
        return mLocalOfflineMapId;
    }
}
