package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * A kind of content the map can show around a content item (for example the huts near a tour),
 * offered as a filter on its page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapContentOption {

    private final String mId;
    private final String mTitle;
    private final OoiType mContentType;

    public MapContentOption(@JsonProperty("id") String id, @JsonProperty("title") String title,
                            @JsonProperty("contentType") OoiType contentType) {
        this.mId = id;
        this.mTitle = title;
        this.mContentType = contentType;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("contentType")
    public OoiType getContentType() {
        return mContentType;
    }
}
