package com.zendelix.sdk.api.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copying streams to streams and files.
 */
public final class StreamUtils {

    private static final int BUFFER_SIZE = 8192;

    private StreamUtils() {
    }

    /**
     * Copies everything the input gives to the output; answers the number of bytes. Neither stream
     * is closed.
     */
    public static long copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
            total += read;
        }
        output.flush();
        return total;
    }

    /**
     * Writes the stream to the file, making its folders (another thread may make them at the same
     * time); the stream is closed afterwards.
     */
    public static void writeStreamToFile(InputStream input, File file) throws IOException {
        try (InputStream in = input) {
            if (file == null) {
                throw new IOException("no file to write to");
            }
            File folder = file.getParentFile();
            if (folder != null && !folder.mkdirs() && !folder.isDirectory()) {
                throw new IOException("can't make the folder " + folder);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                copyStream(in, out);
            }
        }
    }

    /**
     * The bitmap compressed as PNG (lossless) or JPEG (quality 90), as a stream.
     */
    public static InputStream bitmapAsInputStream(Bitmap bitmap, boolean lossless) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(lossless ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, bytes);
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    /**
     * The content behind the uri (content:, file: or android.resource:), or null when it can't be
     * opened.
     */
    @Nullable
    public static InputStream getStreamFromUri(Context context, Uri uri) {
        try {
            return context.getContentResolver().openInputStream(uri);
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
