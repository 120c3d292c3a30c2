/*
 * Stands in for the native side of MapLibre's style layers (libmapbox-gl), which can't load on a
 * desktop JVM. Under Robolectric (src/test/resources/robolectric.properties) a layer's native peer
 * is this shadow: it keeps the layer's id, source, source layer, filter, zoom range and the layout
 * and paint properties set on it, in memory. The per-type property getters (getLineColor(), ...)
 * are not stood in and answer null; getVisibility(), getFilter(), getId(), getSourceId() work.
 */
package maprenderer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.style.layers.BackgroundLayer;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FillExtrusionLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.HeatmapLayer;
import com.mapbox.mapboxsdk.style.layers.HillshadeLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays each style layer's native peer: the nested shadows catch every layer type's initialize(),
 * and create() writes a counter value, starting at 1, into Layer's nativePtr where the real
 * library holds a native address. It also files a weak reference under that value, so the map
 * view's shadow can turn a pointer back into its Layer through forPeer(). fromStyle() sets up the
 * same state from one entry of a style's layers array.
 */
@Implements(value = Layer.class, isInAndroidSdk = false)
public class ShadowLayer {

    private static final AtomicLong nextPeer = new AtomicLong(1);
    private static final Map<Long, WeakReference<Layer>> peers = new HashMap<>();

    @RealObject
    private Layer realLayer;

    String id;
    String sourceId = "";
    private String sourceLayer = "";
    private JsonElement filter;
    private String visibility = "visible";
    private float minZoom = 0;
    private float maxZoom = Float.POSITIVE_INFINITY;
    private final Map<String, JsonElement> properties = new HashMap<>();

    /** The layer that native pointer {@code peer} stands for, or null. */
    static synchronized Layer forPeer(long peer) {
        WeakReference<Layer> layer = peers.get(peer);
        return layer == null ? null : layer.get();
    }

    /** A layer of a style's JSON, as native builds it when the style loads. */
    static Layer fromStyle(JsonObject json) {
        String id = json.get("id").getAsString();
        String source = json.has("source") ? json.get("source").getAsString() : "";
        Layer layer;
        switch (json.get("type").getAsString()) {
            case "background": layer = new BackgroundLayer(id); break;
            case "fill": layer = new FillLayer(id, source); break;
            case "line": layer = new LineLayer(id, source); break;
            case "symbol": layer = new SymbolLayer(id, source); break;
            case "circle": layer = new CircleLayer(id, source); break;
            case "heatmap": layer = new HeatmapLayer(id, source); break;
            case "fill-extrusion": layer = new FillExtrusionLayer(id, source); break;
            case "raster": layer = new RasterLayer(id, source); break;
            case "hillshade": layer = new HillshadeLayer(id, source); break;
            default: return null;
        }
        ShadowLayer shadow = Shadow.extract(layer);
        if (json.has("source-layer")) shadow.sourceLayer = json.get("source-layer").getAsString();
        if (json.has("filter")) shadow.filter = json.get("filter");
        if (json.has("minzoom")) shadow.minZoom = json.get("minzoom").getAsFloat();
        if (json.has("maxzoom")) shadow.maxZoom = json.get("maxzoom").getAsFloat();
        for (String group : new String[] {"layout", "paint"}) {
            if (json.has(group)) {
                json.getAsJsonObject(group).entrySet().forEach(e -> shadow.setProperty(e.getKey(), e.getValue()));
            }
        }
        return layer;
    }

    /** For tests: the value native holds for a layout or paint property, as style JSON, or null. */
    public JsonElement getProperty(String name) {
        return properties.get(name);
    }

    void create(String layerId, String layerSourceId) {
        id = layerId;
        sourceId = layerSourceId;
        long peer = nextPeer.getAndIncrement();
        ReflectionHelpers.setField(Layer.class, realLayer, "nativePtr", peer);
        synchronized (ShadowLayer.class) {
            peers.put(peer, new WeakReference<>(realLayer));
        }
    }

    private void setProperty(String name, JsonElement value) {
        properties.put(name, value);
        if (name.equals("visibility")) visibility = value.isJsonPrimitive() ? value.getAsString() : "visible";
    }

    @Implementation
    protected String nativeGetId() {
        return id;
    }

    @Implementation
    protected Object nativeGetVisibility() {
        return visibility;
    }

    @Implementation
    protected void nativeSetLayoutProperty(String name, Object value) {
        // Any value is kept as Gson's JSON tree of the Java object, with no check of the
        // property's name or type, whereas native converts and validates each property and reports
        // values it cannot use.
        setProperty(name, new Gson().toJsonTree(value));
    }

    @Implementation
    protected void nativeSetPaintProperty(String name, Object value) {
        setProperty(name, new Gson().toJsonTree(value));
    }

    @Implementation
    protected void nativeSetFilter(Object[] filter) {
        this.filter = filter == null ? null : new Gson().toJsonTree(filter);
    }

    @Implementation
    protected JsonElement nativeGetFilter() {
        return filter;
    }

    @Implementation
    protected void nativeSetSourceLayer(String sourceLayer) {
        this.sourceLayer = sourceLayer;
    }

    @Implementation
    protected String nativeGetSourceLayer() {
        return sourceLayer;
    }

    @Implementation
    protected String nativeGetSourceId() {
        return sourceId;
    }

    @Implementation
    protected float nativeGetMinZoom() {
        return minZoom;
    }

    @Implementation
    protected float nativeGetMaxZoom() {
        return maxZoom;
    }

    @Implementation
    protected void nativeSetMinZoom(float zoom) {
        minZoom = zoom;
    }

    @Implementation
    protected void nativeSetMaxZoom(float zoom) {
        maxZoom = zoom;
    }

    // Each layer type hands its id (and source) to native in its own initialize().

    @Implements(value = BackgroundLayer.class, isInAndroidSdk = false)
    public static class Background extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId) {
            create(layerId, "");
        }
    }

    @Implements(value = FillLayer.class, isInAndroidSdk = false)
    public static class Fill extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId, String sourceId) {
            create(layerId, sourceId);
        }
    }

    @Implements(value = LineLayer.class, isInAndroidSdk = false)
    public static class Line extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId, String sourceId) {
            create(layerId, sourceId);
        }
    }

    @Implements(value = SymbolLayer.class, isInAndroidSdk = false)
    public static class Symbol extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId, String sourceId) {
            create(layerId, sourceId);
        }
    }

    @Implements(value = CircleLayer.class, isInAndroidSdk = false)
    public static class Circle extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId, String sourceId) {
            create(layerId, sourceId);
        }
    }

    @Implements(value = HeatmapLayer.class, isInAndroidSdk = false)
    public static class Heatmap extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId, String sourceId) {
            create(layerId, sourceId);
        }
    }

    @Implements(value = FillExtrusionLayer.class, isInAndroidSdk = false)
    public static class FillExtrusion extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId, String sourceId) {
            create(layerId, sourceId);
        }
    }

    @Implements(value = RasterLayer.class, isInAndroidSdk = false)
    public static class Raster extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId, String sourceId) {
            create(layerId, sourceId);
        }
    }

    @Implements(value = HillshadeLayer.class, isInAndroidSdk = false)
    public static class Hillshade extends ShadowLayer {
        @Implementation
        protected void initialize(String layerId, String sourceId) {
            create(layerId, sourceId);
        }
    }
}
