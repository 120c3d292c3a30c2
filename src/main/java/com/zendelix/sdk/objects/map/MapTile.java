package com.zendelix.sdk.objects.map;

import com.zendelix.sdk.objects.ApiLocation;

/**
 * A tile of the web map grid: at zoom z the world is 2^z by 2^z tiles, x growing eastwards from
 * 180°W and y southwards from 85.05°N.
 */
public class MapTile {

    private final int mX;
    private final int mY;
    private final int mZoom;

    public MapTile(int x, int y, int zoom) {
        this.mX = x;
        this.mY = y;
        this.mZoom = zoom;
    }

    /**
     * The tile that holds the location at the zoom level.
     */
    public static MapTile from(ApiLocation location, int zoom) {
        int tiles = 1 << zoom;
        double latitude = Math.toRadians(location.getLatitude());
        int x = (int) Math.floor((location.getLongitude() + 180.0) / 360.0 * tiles);
        int y = (int) Math.floor((1.0 - Math.log(Math.tan(latitude) + 1.0 / Math.cos(latitude)) / Math.PI) / 2.0 * tiles);
        return new MapTile(Math.max(0, Math.min(tiles - 1, x)), Math.max(0, Math.min(tiles - 1, y)), zoom);
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getZoom() {
        return mZoom;
    }
}
