package com.zendelix.sdk.objects.geojson.edit;

/**
 * How a way came about: routed along paths, drawn by hand, recorded on the move or imported from
 * a GPX file.
 */
public enum InputType {
    ROUTED,
    DRAWN,
    RECORDED,
    GPX
}
