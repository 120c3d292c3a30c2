/*
 * Stands in for the native side of MapLibre's style sources (libmapbox-gl), which can't load on a
 * desktop JVM. Under Robolectric (src/test/resources/robolectric.properties) a source's native peer
 * is this shadow: it keeps the source's id and attribution. No tiles or GeoJSON are loaded.
 */
package maprenderer;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.geometry.LatLngQuad;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.ImageSource;
import com.mapbox.mapboxsdk.style.sources.RasterDemSource;
import com.mapbox.mapboxsdk.style.sources.RasterSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.mapboxsdk.style.sources.VectorSource;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(value = Source.class, isInAndroidSdk = false)
public class ShadowSource {

    String id;
    private String attribution = "";

    /** A source of a style's JSON, as native builds it when the style loads. */
    static Source fromStyle(String id, JsonObject json) {
        String url = json.has("url") ? json.get("url").getAsString() : "";
        Source source;
        switch (json.get("type").getAsString()) {
            case "vector": source = new VectorSource(id, url); break;
            case "raster": source = new RasterSource(id, url); break;
            case "raster-dem": source = new RasterDemSource(id, url); break;
            case "geojson": source = new GeoJsonSource(id); break;
            default: return null;
        }
        if (json.has("attribution")) {
            ShadowSource shadow = Shadow.extract(source);
            shadow.attribution = json.get("attribution").getAsString();
        }
        return source;
    }

    @Implementation
    protected String nativeGetId() {
        return id;
    }

    @Implementation
    protected String nativeGetAttribution() {
        return attribution;
    }

    // Each source type hands its id to native in its own initialize().

    @Implements(value = GeoJsonSource.class, isInAndroidSdk = false)
    public static class GeoJson extends ShadowSource {
        @Implementation
        protected void initialize(String sourceId, Object options) {
            id = sourceId;
        }
    }

    @Implements(value = VectorSource.class, isInAndroidSdk = false)
    public static class Vector extends ShadowSource {
        @Implementation
        protected void initialize(String sourceId, Object payload) {
            id = sourceId;
        }
    }

    @Implements(value = RasterSource.class, isInAndroidSdk = false)
    public static class Raster extends ShadowSource {
        @Implementation
        protected void initialize(String sourceId, Object payload, int tileSize) {
            id = sourceId;
        }
    }

    @Implements(value = RasterDemSource.class, isInAndroidSdk = false)
    public static class RasterDem extends ShadowSource {
        @Implementation
        protected void initialize(String sourceId, Object payload, int tileSize) {
            id = sourceId;
        }
    }

    @Implements(value = ImageSource.class, isInAndroidSdk = false)
    public static class Image extends ShadowSource {
        @Implementation
        protected void initialize(String sourceId, LatLngQuad coordinates) {
            id = sourceId;
        }
    }
}
