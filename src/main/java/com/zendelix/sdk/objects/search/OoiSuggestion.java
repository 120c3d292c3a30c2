package com.zendelix.sdk.objects.search;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * A suggestion that stands for a content item: its id and kind, where it lies and the area it
 * covers.
 * Its type is fixed: the "type" it is read with only chose this class.
 */
@JsonIgnoreProperties(value = "type", allowGetters = true)
public class OoiSuggestion extends Suggestion {

    @Nullable
    private final String mId;
    @Nullable
    private final OoiType mOoiType;
    @Nullable
    private final ApiLocation mPoint;
    @Nullable
    private final BoundingBox mBbox;

    @JsonCreator
    public OoiSuggestion(@JsonProperty("title") @Nullable String title,
                         @JsonProperty("id") @Nullable String id,
                         @JsonProperty("ooiType") @Nullable OoiType ooiType,
                         @JsonProperty("point") @Nullable ApiLocation point,
                         @JsonProperty("bbox") @Nullable BoundingBox bbox) {
        super(title, Type.OOI);
        this.mId = id;
        this.mOoiType = ooiType;
        this.mPoint = point;
        this.mBbox = bbox;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("ooiType")
    public OoiType getOoiType() {
        return mOoiType;
    }

    @JsonProperty("point")
    public ApiLocation getPoint() {
        return mPoint;
    }

    @JsonProperty("bbox")
    public BoundingBox getBbox() {
        return mBbox;
    }

    /**
     * Only a suggestion with an id can be opened.
     */
    @Override
    @JsonIgnore
    public boolean isValid() {
        return super.isValid() && mId != null;
    }
}
