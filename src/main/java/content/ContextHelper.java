/*
 * Hands a system service lookup by class to ContextCompat, so callers get the service of that
 * class or null.
 */
package content;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * Looks up system services by class.
 */
public final class ContextHelper {

    private ContextHelper() {
    }

    @Nullable
    public static <T> T getSystemService(Context context, Class<T> serviceClass) {
        return ContextCompat.getSystemService(context, serviceClass);
    }
}
