/*
 * Stands in for the native side of MapLibre's off-screen snapshotter (libmapbox-gl), which can't
 * load on a desktop JVM. Under Robolectric (src/test/resources/robolectric.properties) starting a
 * snapshot draws the map's placeholder (the one ShadowGLThread gives the map view) into a bitmap of
 * the asked size and hands it to the snapshotter's ready callback on the main looper; a snapshot
 * cancelled before that delivers nothing.
 */
package maprenderer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.snapshotter.MapSnapshot;
import com.mapbox.mapboxsdk.snapshotter.MapSnapshotter;
import com.mapbox.mapboxsdk.storage.FileSource;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = MapSnapshotter.class, isInAndroidSdk = false)
public class ShadowMapSnapshotter {

    @RealObject
    private MapSnapshotter realSnapshotter;

    private int width;
    private int height;
    private float pixelRatio;
    private int started;

    @Implementation
    protected void nativeInitialize(MapSnapshotter snapshotter, FileSource fileSource, float pixelRatio,
                                    int width, int height, String styleUrl, String styleJson,
                                    LatLngBounds region, CameraPosition position, boolean showLogo,
                                    String localIdeographFontFamily) {
        this.width = width;
        this.height = height;
        this.pixelRatio = pixelRatio;
    }

    @Implementation
    protected void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected void nativeStart() {
        int run = ++started;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (run != started) return;
            Bitmap bitmap = ShadowGLThread.Placeholder.bitmap(width, height, pixelRatio);
            MapSnapshot snapshot = ReflectionHelpers.callConstructor(MapSnapshot.class,
                    ClassParameter.from(long.class, 0L),
                    ClassParameter.from(Bitmap.class, bitmap),
                    ClassParameter.from(String[].class, new String[0]),
                    ClassParameter.from(boolean.class, false));
            ReflectionHelpers.callInstanceMethod(realSnapshotter, "onSnapshotReady",
                    ClassParameter.from(MapSnapshot.class, snapshot));
        });
    }

    @Implementation
    protected void nativeCancel() {
        started++;
    }
}
