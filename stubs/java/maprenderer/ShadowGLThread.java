/*
 * Stands in for MapLibre's GL render thread (MapboxGLSurfaceView.GLThread), whose EGL surface can't
 * be had on a desktop JVM. Under Robolectric (src/test/resources/robolectric.properties) the thread
 * ends at once without EGL; when the map view is started (MapView.onStart, which resumes the
 * thread) the surface counts as created on the main thread: the render view gets the placeholder
 * drawing of the map and the renderer's onSurfaceCreated runs, so that MapView builds its
 * MapboxMap and calls the getMapAsync callbacks as on a device. Events queued for the render
 * thread run on the main looper.
 */
package maprenderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import java.lang.ref.WeakReference;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "com.mapbox.mapboxsdk.maps.renderer.glsurfaceview.MapboxGLSurfaceView$GLThread",
        isInAndroidSdk = false)
public class ShadowGLThread {

    @RealObject
    private Thread realThread;

    private boolean surfaceCreated;

    @Implementation
    protected void guardedRun() {
        // no EGL here: the thread's run() ends and marks it exited
    }

    @Implementation
    protected void onResume() {
        if (surfaceCreated) return;
        WeakReference<View> viewReference = ReflectionHelpers.getField(realThread, "mGLSurfaceViewWeakRef");
        View view = viewReference.get();
        if (view == null) return;
        surfaceCreated = true;
        view.setBackground(new Placeholder(view.getResources().getDisplayMetrics().density));
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "renderer");
        renderer.onSurfaceCreated(null, null);
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    /** The map as drawn here: a plain land colour with a grid. */
    static final class Placeholder extends Drawable {

        private final Paint paint = new Paint();
        private final float density;

        Placeholder(float density) {
            this.density = density;
        }

        /** The placeholder drawn into a new bitmap for a map of width x height dp at that density. */
        static Bitmap bitmap(int width, int height, float density) {
            int pixelWidth = Math.max(1, Math.round(width * density));
            int pixelHeight = Math.max(1, Math.round(height * density));
            Bitmap bitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
            Placeholder placeholder = new Placeholder(density);
            placeholder.setBounds(0, 0, pixelWidth, pixelHeight);
            placeholder.draw(new Canvas(bitmap));
            return bitmap;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            paint.setColor(0xFFE8E4D8);
            canvas.drawRect(bounds, paint);
            paint.setColor(0xFFC8C0AC);
            paint.setStrokeWidth(density);
            float step = 48 * density;
            for (float x = bounds.left; x <= bounds.right; x += step) {
                canvas.drawLine(x, bounds.top, x, bounds.bottom, paint);
            }
            for (float y = bounds.top; y <= bounds.bottom; y += step) {
                canvas.drawLine(bounds.left, y, bounds.right, y, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
