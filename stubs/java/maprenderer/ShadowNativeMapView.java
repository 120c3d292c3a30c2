/*
 * Stands in for MapLibre's native map renderer (libmapbox-gl behind NativeMapView), which can't
 * load on a desktop JVM. Under Robolectric (src/test/resources/robolectric.properties) this shadow
 * plays the native side of the map in memory, on the main looper: the camera (jump, ease, fly,
 * zoom and rotate about a point, bounds fitting) with flat Web Mercator projection (512-dp tiles,
 * pitch is kept but not drawn), the style (layers, sources and images, read from the style's JSON
 * given to setStyle, or from an asset://, file:// or loopback http URL; other URLs load as an
 * empty style), annotation ids, and the map-change callbacks native sends (camera will/is/did
 * change, style loaded, frames rendered, map loaded, idle). Rendered-feature queries find nothing,
 * tiles and sprites are not loaded, and the map is drawn by ShadowGLThread as a placeholder, which
 * a snapshot of the map view also holds.
 */
package maprenderer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.geojson.Geometry;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.ProjectedMeters;
import com.mapbox.mapboxsdk.maps.Image;
import com.mapbox.mapboxsdk.style.layers.CannotAddLayerException;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.TransitionOptions;
import com.mapbox.mapboxsdk.style.sources.CannotAddSourceException;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.turf.TurfMeasurement;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Keeps what native would hold in this shadow's own fields and collections, and sends
 * NativeMapView's callbacks to the real object by reflection, skipping them once nativeDestroy()
 * has run. Style, camera and annotation changes mostly end in invalidate(), which keeps at most
 * one renderFrame() posted on the main looper. Camera changes go through moveCamera(), which
 * clamps and wraps the result. Layers and sources come from ShadowLayer and ShadowSource, and
 * layer pointers are turned back into layers through the peers ShadowLayer registers.
 */
@Implements(className = "com.mapbox.mapboxsdk.maps.NativeMapView", isInAndroidSdk = false)
public class ShadowNativeMapView {

    private static final double TILE_SIZE = 512;
    private static final double MAX_LATITUDE = 85.051128779806604;
    private static final double EARTH_RADIUS = 6378137;
    /**
     * After a style loads, nativeIsFullyLoaded() stays false and onDidFinishLoadingMap is held
     * back until this many frames have rendered, whereas native waits for its tiles and resources
     * to arrive.
     */
    private static final int LOADING_FRAMES = 3;

    @RealObject
    private Object realMap;

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    // camera, in degrees; view size and insets (top, left, bottom, right) in dp
    private double latitude;
    private double longitude;
    private double zoom;
    private double bearing;
    private double pitch;
    private double[] insets = {0, 0, 0, 0};
    private int width;
    private int height;
    private double minZoom = 0;
    private double maxZoom = 25.5;
    private double minPitch = 0;
    private double maxPitch = 60;
    private Runnable transition;

    // style
    private String styleUrl = "";
    private String styleJson = "";
    private boolean styleLoaded;
    private int styleLoads;
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Image> images = new LinkedHashMap<>();
    private TransitionOptions transitionOptions = new TransitionOptions(0, 0);

    // annotations
    private long nextAnnotationId;
    private final Map<Long, LatLng> markers = new LinkedHashMap<>();
    private final Map<Long, List<LatLng>> shapes = new LinkedHashMap<>();
    private final Map<String, Double> iconHeights = new LinkedHashMap<>();

    // rendering
    private boolean framePending;
    private int loadingFrames;

    @Implementation
    protected void nativeDestroy() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
    }

    @Implementation
    protected void nativeResizeView(int width, int height) {
        this.width = width;
        this.height = height;
        invalidate();
    }

    // Style

    @Implementation
    protected void nativeSetStyleUrl(String url) {
        startLoading(url, "");
        int load = styleLoads;
        main.post(() -> {
            if (load == styleLoads) loadStyle(readStyle(url));
        });
    }

    @Implementation
    protected String nativeGetStyleUrl() {
        return styleUrl;
    }

    @Implementation
    protected void nativeSetStyleJson(String json) {
        startLoading("", json);
        loadStyle(json);
    }

    @Implementation
    protected String nativeGetStyleJson() {
        return styleJson;
    }

    private void startLoading(String url, String json) {
        styleUrl = url;
        styleJson = json;
        styleLoaded = false;
        styleLoads++;
        layers.clear();
        sources.clear();
        images.clear();
        notifyMap("onWillStartLoadingMap");
    }

    private String readStyle(String url) {
        try {
            InputStream in;
            URI uri = URI.create(url);
            if ("asset".equals(uri.getScheme())) {
                in = RuntimeEnvironment.getApplication().getAssets().open(url.substring("asset://".length()));
            } else if ("file".equals(uri.getScheme()) || uri.getHost() != null
                    && (uri.getHost().equals("localhost") || uri.getHost().equals("127.0.0.1"))) {
                in = new URL(url).openStream();
            } else {
                return "{\"version\": 8, \"sources\": {}, \"layers\": []}";
            }
            try (InputStream stream = in) {
                return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private void loadStyle(String json) {
        if (destroyed) return;
        JsonObject style;
        try {
            style = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            notifyMap("onDidFailLoadingMap", String.class, "Failed to load style: " + styleUrl);
            return;
        }
        styleJson = json;
        if (style.has("sources")) {
            for (Map.Entry<String, JsonElement> entry : style.getAsJsonObject("sources").entrySet()) {
                Source source = ShadowSource.fromStyle(entry.getKey(), entry.getValue().getAsJsonObject());
                if (source != null) sources.put(entry.getKey(), source);
            }
        }
        if (style.has("layers")) {
            for (JsonElement entry : style.getAsJsonArray("layers")) {
                Layer layer = ShadowLayer.fromStyle(entry.getAsJsonObject());
                if (layer != null) layers.add(layer);
            }
        }
        styleLoaded = true;
        notifyMap("onDidFinishLoadingStyle");
        loadingFrames = LOADING_FRAMES;
        invalidate();
    }

    @Implementation
    protected Layer[] nativeGetLayers() {
        return layers.toArray(new Layer[0]);
    }

    @Implementation
    protected Layer nativeGetLayer(String layerId) {
        int index = indexOfLayer(layerId);
        return index < 0 ? null : layers.get(index);
    }

    private int indexOfLayer(String layerId) {
        for (int i = 0; i < layers.size(); i++) {
            if (((ShadowLayer) Shadow.extract(layers.get(i))).id.equals(layerId)) return i;
        }
        return -1;
    }

    private Layer newLayer(long layerPtr) {
        Layer layer = ShadowLayer.forPeer(layerPtr);
        if (layer == null) throw new CannotAddLayerException("Layer is not a layer native knows");
        String id = ((ShadowLayer) Shadow.extract(layer)).id;
        if (indexOfLayer(id) >= 0) throw new CannotAddLayerException("Layer " + id + " already exists");
        return layer;
    }

    @Implementation
    protected void nativeAddLayer(long layerPtr, String before) {
        Layer layer = newLayer(layerPtr);
        int index = before == null ? -1 : indexOfLayer(before);
        layers.add(index < 0 ? layers.size() : index, layer);
        invalidate();
    }

    @Implementation
    protected void nativeAddLayerAbove(long layerPtr, String above) {
        Layer layer = newLayer(layerPtr);
        int index = indexOfLayer(above);
        if (index < 0) throw new CannotAddLayerException("Could not find layer: " + above);
        layers.add(index + 1, layer);
        invalidate();
    }

    @Implementation
    protected void nativeAddLayerAt(long layerPtr, int index) {
        Layer layer = newLayer(layerPtr);
        if (index < 0 || index > layers.size()) throw new CannotAddLayerException("Invalid index");
        layers.add(index, layer);
        invalidate();
    }

    @Implementation
    protected boolean nativeRemoveLayer(long layerPtr) {
        invalidate();
        return layers.remove(ShadowLayer.forPeer(layerPtr));
    }

    @Implementation
    protected boolean nativeRemoveLayerAt(int index) {
        if (index < 0 || index >= layers.size()) return false;
        layers.remove(index);
        invalidate();
        return true;
    }

    @Implementation
    protected Source[] nativeGetSources() {
        return sources.values().toArray(new Source[0]);
    }

    @Implementation
    protected Source nativeGetSource(String sourceId) {
        return sources.get(sourceId);
    }

    @Implementation
    protected void nativeAddSource(Source source, long sourcePtr) {
        String id = ((ShadowSource) Shadow.extract(source)).id;
        if (sources.containsKey(id)) throw new CannotAddSourceException("Source " + id + " already exists");
        sources.put(id, source);
    }

    @Implementation
    protected boolean nativeRemoveSource(Source source, long sourcePtr) {
        String id = ((ShadowSource) Shadow.extract(source)).id;
        for (Layer layer : layers) {
            if (((ShadowLayer) Shadow.extract(layer)).sourceId.equals(id)) return false; // in use
        }
        return sources.remove(id) != null;
    }

    @Implementation
    protected void nativeAddImages(Image[] images) {
        for (Image image : images) {
            this.images.put(ReflectionHelpers.getField(image, "name"), image);
        }
    }

    @Implementation
    protected void nativeRemoveImage(String name) {
        images.remove(name);
    }

    @Implementation
    protected Bitmap nativeGetImage(String name) {
        Image image = images.get(name);
        if (image == null) return null;
        Bitmap bitmap = Bitmap.createBitmap((int) ReflectionHelpers.getField(image, "width"),
                (int) ReflectionHelpers.getField(image, "height"), Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(ReflectionHelpers.getField(image, "buffer")));
        return bitmap;
    }

    @Implementation
    protected void nativeSetTransitionOptions(TransitionOptions options) {
        transitionOptions = options;
    }

    @Implementation
    protected TransitionOptions nativeGetTransitionOptions() {
        return transitionOptions;
    }

    @Implementation
    protected boolean nativeIsFullyLoaded() {
        return styleLoaded && loadingFrames == 0 && !framePending;
    }

    @Implementation
    protected void nativeTriggerRepaint() {
        invalidate();
    }

    @Implementation
    protected void nativeTakeSnapshot() {
        main.post(() -> {
            if (destroyed) return;
            notifyMap("onSnapshotReady", Bitmap.class, ShadowGLThread.Placeholder.bitmap(width, height, pixelRatio()));
        });
    }

    // Camera

    @Implementation
    protected CameraPosition nativeGetCameraPosition() {
        float ratio = pixelRatio();
        return new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))
                .zoom(zoom)
                .tilt(pitch)
                .bearing(bearing)
                .padding(insets[1] * ratio, insets[0] * ratio, insets[3] * ratio, insets[2] * ratio)
                .build();
    }

    @Implementation
    protected void nativeJumpTo(double angle, double lat, double lon, double pitch, double zoom, double[] padding) {
        moveCamera(0, () -> setCamera(angle, lat, lon, pitch, zoom, padding));
    }

    @Implementation
    protected void nativeEaseTo(double angle, double lat, double lon, long duration, double pitch, double zoom,
                                double[] padding, boolean easingInterpolator) {
        moveCamera(duration, () -> setCamera(angle, lat, lon, pitch, zoom, padding));
    }

    @Implementation
    protected void nativeFlyTo(double angle, double lat, double lon, long duration, double pitch, double zoom,
                               double[] padding) {
        // Flying takes the same immediate jump as easing and jumping, with no zoom-out arc, and
        // easeTo's easingInterpolator flag is ignored.
        moveCamera(duration, () -> setCamera(angle, lat, lon, pitch, zoom, padding));
    }

    @Implementation
    protected void nativeCancelTransitions() {
        finishTransition();
    }

    @Implementation
    protected void nativeMoveBy(double dx, double dy, long duration) {
        moveCamera(duration, () -> {
            PointF center = screenCenter();
            setCenter(latLngFor(center.x - dx, center.y - dy));
        });
    }

    @Implementation
    protected void nativeSetLatLng(double lat, double lon, double[] padding, long duration) {
        moveCamera(duration, () -> setCamera(-1, lat, lon, -1, -1, padding));
    }

    @Implementation
    protected LatLng nativeGetLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Implementation
    protected void nativeResetPosition() {
        moveCamera(0, () -> {
            latitude = longitude = zoom = bearing = pitch = 0;
            insets = new double[] {0, 0, 0, 0};
        });
    }

    @Implementation
    protected double nativeGetPitch() {
        return pitch;
    }

    @Implementation
    protected void nativeSetPitch(double pitch, long duration) {
        moveCamera(duration, () -> this.pitch = pitch);
    }

    @Implementation
    protected void nativeSetZoom(double zoom, double cx, double cy, long duration) {
        moveCamera(duration, () -> {
            LatLng anchor = latLngFor(cx, cy);
            this.zoom = zoom;
            keepAt(anchor, cx, cy);
        });
    }

    @Implementation
    protected double nativeGetZoom() {
        return zoom;
    }

    @Implementation
    protected void nativeResetZoom() {
        moveCamera(0, () -> zoom = 0);
    }

    @Implementation
    protected void nativeSetMinZoom(double zoom) {
        minZoom = zoom;
    }

    @Implementation
    protected double nativeGetMinZoom() {
        return minZoom;
    }

    @Implementation
    protected void nativeSetMaxZoom(double zoom) {
        maxZoom = zoom;
    }

    @Implementation
    protected double nativeGetMaxZoom() {
        return maxZoom;
    }

    @Implementation
    protected void nativeSetMinPitch(double pitch) {
        minPitch = pitch;
    }

    @Implementation
    protected double nativeGetMinPitch() {
        return minPitch;
    }

    @Implementation
    protected void nativeSetMaxPitch(double pitch) {
        maxPitch = pitch;
    }

    @Implementation
    protected double nativeGetMaxPitch() {
        return maxPitch;
    }

    @Implementation
    protected void nativeRotateBy(double sx, double sy, double ex, double ey, long duration) {
        PointF center = screenCenter();
        double x1 = sx - center.x, y1 = sy - center.y, x2 = ex - center.x, y2 = ey - center.y;
        double angle = Math.toDegrees(Math.atan2(x1 * y2 - y1 * x2, x1 * x2 + y1 * y2));
        moveCamera(duration, () -> bearing += angle);
    }

    @Implementation
    protected void nativeSetBearing(double degrees, long duration) {
        moveCamera(duration, () -> bearing = degrees);
    }

    @Implementation
    protected void nativeSetBearingXY(double degrees, double fx, double fy, long duration) {
        moveCamera(duration, () -> {
            LatLng anchor = latLngFor(fx, fy);
            bearing = degrees;
            keepAt(anchor, fx, fy);
        });
    }

    @Implementation
    protected double nativeGetBearing() {
        return bearing;
    }

    @Implementation
    protected void nativeResetNorth() {
        moveCamera(500, () -> bearing = 0);
    }

    @Implementation
    protected CameraPosition nativeGetCameraForLatLngBounds(LatLngBounds bounds, double top, double left,
                                                            double bottom, double right, double bearing, double tilt) {
        return cameraFor(Arrays.asList(bounds.getNorthWest(), bounds.getNorthEast(), bounds.getSouthEast(),
                bounds.getSouthWest()), top, left, bottom, right, bearing, tilt);
    }

    @Implementation
    protected CameraPosition nativeGetCameraForGeometry(Geometry geometry, double top, double left,
                                                        double bottom, double right, double bearing, double tilt) {
        // Only the four corners of the geometry's bounding box are fitted, where native fits every
        // vertex of the geometry, so with a bearing the frame found here can come out looser.
        double[] box = TurfMeasurement.bbox(geometry); // west, south, east, north
        return cameraFor(Arrays.asList(new LatLng(box[3], box[0]), new LatLng(box[3], box[2]),
                new LatLng(box[1], box[2]), new LatLng(box[1], box[0])), top, left, bottom, right, bearing, tilt);
    }

    /** The camera that shows all points inside the padding, as native's cameraForLatLngs. */
    private CameraPosition cameraFor(List<LatLng> points, double top, double left, double bottom, double right,
                                     double bearing, double tilt) {
        double savedBearing = this.bearing;
        double[] savedInsets = insets;
        this.bearing = bearing;
        insets = new double[] {0, 0, 0, 0};
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        for (LatLng point : points) {
            PointF pixel = pixelFor(point.getLatitude(), point.getLongitude());
            minX = Math.min(minX, pixel.x);
            maxX = Math.max(maxX, pixel.x);
            minY = Math.min(minY, pixel.y);
            maxY = Math.max(maxY, pixel.y);
        }
        double spanX = maxX - minX, spanY = maxY - minY;
        double scale = Math.min((width - left - right) / spanX, (height - top - bottom) / spanY);
        double newZoom = scale > 0 ? clamp(zoom + Math.log(scale) / Math.log(2), minZoom, maxZoom) : zoom;
        if (!(scale > 0) || Double.isInfinite(scale)) scale = Math.pow(2, newZoom - zoom);
        LatLng center = latLngFor((minX + maxX + (right - left) / scale) / 2, (minY + maxY + (bottom - top) / scale) / 2);
        this.bearing = savedBearing;
        insets = savedInsets;
        // The tilt is copied into the result but plays no part in the fit, since this projection
        // is flat, while native fits the pitched view.
        return new CameraPosition.Builder().target(center).zoom(newZoom).bearing(bearing).tilt(tilt)
                .padding(new double[] {0, 0, 0, 0}).build();
    }

    /** Applies a camera change and sends native's camera callbacks; an animation ends on the next loop. */
    private void moveCamera(long duration, Runnable change) {
        // Unlike native, which moves the camera frame by frame over the duration, the whole change
        // lands before this returns. An animated move only defers a single onCameraIsChanging and
        // the onCameraDidChange to the next main-loop turn, and a newer move or a cancel sends
        // that pending pair first.
        finishTransition();
        boolean animated = duration > 0;
        notifyMap("onCameraWillChange", boolean.class, animated);
        change.run();
        latitude = clamp(latitude, -MAX_LATITUDE, MAX_LATITUDE);
        if (longitude < -180 || longitude > 180) longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
        zoom = clamp(zoom, minZoom, maxZoom);
        pitch = clamp(pitch, minPitch, maxPitch);
        if (bearing < 0 || bearing >= 360) bearing = (bearing % 360 + 360) % 360;
        transition = () -> {
            transition = null;
            notifyMap("onCameraIsChanging");
            notifyMap("onCameraDidChange", boolean.class, animated);
            invalidate();
        };
        if (animated) {
            main.post(transition);
        } else {
            transition.run();
        }
    }

    private void finishTransition() {
        if (transition != null) {
            main.removeCallbacks(transition);
            transition.run();
        }
    }

    /** Native's -1 (and a null padding) leaves that part of the camera as it is. */
    private void setCamera(double angle, double lat, double lon, double pitch, double zoom, double[] padding) {
        if (angle != -1) bearing = angle;
        latitude = lat;
        longitude = lon;
        if (pitch != -1) this.pitch = pitch;
        if (zoom != -1) this.zoom = zoom;
        if (padding != null) insets = padding.clone();
    }

    private void setCenter(LatLng center) {
        latitude = center.getLatitude();
        longitude = center.getLongitude();
    }

    /** Moves the center so that {@code anchor} is at screen point (x, y). */
    private void keepAt(LatLng anchor, double x, double y) {
        PointF now = pixelFor(anchor.getLatitude(), anchor.getLongitude());
        PointF center = screenCenter();
        setCenter(latLngFor(center.x + now.x - x, center.y + now.y - y));
    }

    // Projection (dp)

    private float pixelRatio() {
        return ReflectionHelpers.callInstanceMethod(realMap, "getPixelRatio");
    }

    private PointF screenCenter() {
        return new PointF((float) (insets[1] + (width - insets[1] - insets[3]) / 2),
                (float) (insets[0] + (height - insets[0] - insets[2]) / 2));
    }

    private static double[] world(double lat, double lon, double scale) {
        double sin = Math.sin(Math.toRadians(clamp(lat, -MAX_LATITUDE, MAX_LATITUDE)));
        return new double[] {(lon + 180) / 360 * scale, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale};
    }

    private PointF pixelFor(double lat, double lon) {
        while (lon - longitude > 180) lon -= 360;
        while (lon - longitude < -180) lon += 360;
        double scale = TILE_SIZE * Math.pow(2, zoom);
        double[] point = world(lat, lon, scale);
        double[] center = world(latitude, longitude, scale);
        double dx = point[0] - center[0], dy = point[1] - center[1];
        double angle = Math.toRadians(-bearing);
        PointF screen = screenCenter();
        return new PointF((float) (screen.x + dx * Math.cos(angle) - dy * Math.sin(angle)),
                (float) (screen.y + dx * Math.sin(angle) + dy * Math.cos(angle)));
    }

    private LatLng latLngFor(double x, double y) {
        PointF screen = screenCenter();
        double sx = x - screen.x, sy = y - screen.y;
        double angle = Math.toRadians(bearing);
        double scale = TILE_SIZE * Math.pow(2, zoom);
        double[] center = world(latitude, longitude, scale);
        double wx = center[0] + sx * Math.cos(angle) - sy * Math.sin(angle);
        double wy = center[1] + sx * Math.sin(angle) + sy * Math.cos(angle);
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / scale))));
        return new LatLng(lat, wx / scale * 360 - 180);
    }

    @Implementation
    protected PointF nativePixelForLatLng(double lat, double lon) {
        return pixelFor(lat, lon);
    }

    @Implementation
    protected LatLng nativeLatLngForPixel(float x, float y) {
        return latLngFor(x, y);
    }

    @Implementation
    protected void nativePixelsForLatLngs(double[] input, double[] output, float pixelRatio) {
        for (int i = 0; i + 1 < input.length; i += 2) {
            PointF pixel = pixelFor(input[i], input[i + 1]);
            output[i] = pixel.x * pixelRatio;
            output[i + 1] = pixel.y * pixelRatio;
        }
    }

    @Implementation
    protected void nativeLatLngsForPixels(double[] input, double[] output, float pixelRatio) {
        for (int i = 0; i + 1 < input.length; i += 2) {
            LatLng latLng = latLngFor(input[i] / pixelRatio, input[i + 1] / pixelRatio);
            output[i] = latLng.getLatitude();
            output[i + 1] = latLng.getLongitude();
        }
    }

    @Implementation
    protected double nativeGetMetersPerPixelAtLatitude(double lat, double zoom) {
        return Math.cos(Math.toRadians(clamp(lat, -MAX_LATITUDE, MAX_LATITUDE))) * 2 * Math.PI * EARTH_RADIUS
                / (TILE_SIZE * Math.pow(2, zoom));
    }

    @Implementation
    protected ProjectedMeters nativeProjectedMetersForLatLng(double lat, double lon) {
        double l = Math.toRadians(clamp(lat, -MAX_LATITUDE, MAX_LATITUDE));
        return new ProjectedMeters(EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + l / 2)),
                EARTH_RADIUS * Math.toRadians(lon));
    }

    @Implementation
    protected LatLng nativeLatLngForProjectedMeters(double northing, double easting) {
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(northing / EARTH_RADIUS)) - Math.PI / 2),
                Math.toDegrees(easting / EARTH_RADIUS));
    }

    // Annotations: native only gives them ids and finds them on screen

    @Implementation
    protected long[] nativeAddMarkers(Marker[] added) {
        long[] ids = new long[added.length];
        for (int i = 0; i < added.length; i++) {
            ids[i] = nextAnnotationId++;
            markers.put(ids[i], added[i].getPosition());
        }
        invalidate();
        return ids;
    }

    /**
     * The icon id is dropped and only the new position is kept, so an icon change leaves no trace
     * in this shadow.
     */
    @Implementation
    protected void nativeUpdateMarker(long markerId, double lat, double lon, String iconId) {
        markers.put(markerId, new LatLng(lat, lon));
        invalidate();
    }

    @Implementation
    protected long[] nativeAddPolylines(Polyline[] added) {
        long[] ids = new long[added.length];
        for (int i = 0; i < added.length; i++) {
            ids[i] = nextAnnotationId++;
            shapes.put(ids[i], new ArrayList<>(added[i].getPoints()));
        }
        invalidate();
        return ids;
    }

    @Implementation
    protected long[] nativeAddPolygons(Polygon[] added) {
        long[] ids = new long[added.length];
        for (int i = 0; i < added.length; i++) {
            ids[i] = nextAnnotationId++;
            shapes.put(ids[i], new ArrayList<>(added[i].getPoints()));
        }
        invalidate();
        return ids;
    }

    @Implementation
    protected void nativeUpdatePolyline(long polylineId, Polyline polyline) {
        shapes.put(polylineId, new ArrayList<>(polyline.getPoints()));
        invalidate();
    }

    @Implementation
    protected void nativeUpdatePolygon(long polygonId, Polygon polygon) {
        shapes.put(polygonId, new ArrayList<>(polygon.getPoints()));
        invalidate();
    }

    @Implementation
    protected void nativeRemoveAnnotations(long[] ids) {
        for (long id : ids) {
            markers.remove(id);
            shapes.remove(id);
        }
        invalidate();
    }

    @Implementation
    protected long[] nativeQueryPointAnnotations(RectF rect) {
        // A marker counts only when the pixel of its coordinate lies in the rectangle, and its
        // icon's size plays no part, whereas native tests the symbol as drawn.
        return markers.entrySet().stream().filter(e -> {
            PointF pixel = pixelFor(e.getValue().getLatitude(), e.getValue().getLongitude());
            return rect.contains(pixel.x, pixel.y);
        }).mapToLong(Map.Entry::getKey).toArray();
    }

    @Implementation
    protected long[] nativeQueryShapeAnnotations(RectF rect) {
        // A shape counts when the box around its projected vertices meets the rectangle, which is
        // coarser than native's test against the rendered geometry: a rectangle inside a large
        // polygon's box but clear of its outline still matches here.
        return shapes.entrySet().stream().filter(e -> {
            RectF box = null;
            for (LatLng point : e.getValue()) {
                PointF pixel = pixelFor(point.getLatitude(), point.getLongitude());
                if (box == null) box = new RectF(pixel.x, pixel.y, pixel.x, pixel.y);
                box.union(pixel.x, pixel.y);
            }
            return box != null && RectF.intersects(box, rect);
        }).mapToLong(Map.Entry::getKey).toArray();
    }

    @Implementation
    protected void nativeAddAnnotationIcon(String symbol, int width, int height, float scale, byte[] pixels) {
        iconHeights.put(symbol, height / (double) scale);
    }

    @Implementation
    protected void nativeRemoveAnnotationIcon(String symbol) {
        iconHeights.remove(symbol);
    }

    @Implementation
    protected double nativeGetTopOffsetPixelsForAnnotationSymbol(String symbolName) {
        Double height = iconHeights.get(symbolName);
        return height == null ? 0 : -height / 2;
    }

    // Rendering: a frame is "drawn" on the next loop after a change; a new style takes a few frames

    private void invalidate() {
        if (destroyed || framePending) return;
        framePending = true;
        main.post(this::renderFrame);
    }

    private void renderFrame() {
        framePending = false;
        if (destroyed) return;
        notifyMap("onWillStartRenderingFrame");
        notifyMap("onDidFinishRenderingFrame", boolean.class, loadingFrames == 0);
        if (loadingFrames > 0) {
            if (--loadingFrames == 0) notifyMap("onDidFinishLoadingMap");
            invalidate();
        } else {
            notifyMap("onDidFinishRenderingMap", boolean.class, true);
            notifyMap("onDidBecomeIdle");
        }
    }

    /** Calls one of NativeMapView's callbacks, as native does. */
    private void notifyMap(String callback) {
        if (!destroyed) ReflectionHelpers.callInstanceMethod(realMap, callback);
    }

    private <T> void notifyMap(String callback, Class<T> type, T value) {
        if (!destroyed) ReflectionHelpers.callInstanceMethod(realMap, callback, ClassParameter.from(type, value));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
