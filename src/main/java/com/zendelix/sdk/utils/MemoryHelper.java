package com.zendelix.sdk.utils;

import android.content.Context;
import android.os.StatFs;

/**
 * Free space on the device's internal storage, where the app keeps its synchronised content.
 */
public final class MemoryHelper {

    /**
     * Below this many free bytes the storage counts as low.
     */
    public static final long LOW_STORAGE_BYTES = 200L * 1024L * 1024L;

    private MemoryHelper() {
    }

    /**
     * The bytes free on the storage that holds the app's files.
     */
    public static long availableBytes(Context context) {
        StatFs stat = new StatFs(context.getFilesDir().getAbsolutePath());
        return stat.getAvailableBytes();
    }

    public static boolean isLowStorage(Context context) {
        return availableBytes(context) < LOW_STORAGE_BYTES;
    }
}
