/*
 * Stands in for the offline database of MapLibre's native renderer (behind OfflineManager and
 * OfflineRegion), which can't load on a desktop JVM. Under Robolectric
 * (src/test/resources/robolectric.properties) it keeps the offline regions created in memory, with
 * their definition and metadata, for the process: it lists them, updates their metadata and deletes
 * them. No tiles are downloaded.
 */
package maprenderer;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionDefinition;
import com.mapbox.mapboxsdk.storage.FileSource;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "com.mapbox.mapboxsdk.offline.OfflineManager", isInAndroidSdk = false)
public class ShadowOfflineManager {

    private static final List<OfflineRegion> REGIONS = new ArrayList<>();
    private static long lastId;

    @Resetter
    public static void reset() {
        REGIONS.clear();
    }

    @Implementation
    protected void createOfflineRegion(FileSource fileSource, OfflineRegionDefinition definition, byte[] metadata,
                                       OfflineManager.CreateOfflineRegionCallback callback) {
        OfflineRegion region = ReflectionHelpers.callConstructor(OfflineRegion.class,
                ClassParameter.from(long.class, 0L), ClassParameter.from(FileSource.class, fileSource),
                ClassParameter.from(long.class, ++lastId), ClassParameter.from(OfflineRegionDefinition.class, definition),
                ClassParameter.from(byte[].class, metadata));
        REGIONS.add(region);
        callback.onCreate(region);
    }

    @Implementation
    protected void listOfflineRegions(FileSource fileSource, OfflineManager.ListOfflineRegionsCallback callback) {
        callback.onList(REGIONS.toArray(new OfflineRegion[0]));
    }

    /** A region's own native calls: its metadata is changed and it is deleted in the same store. */
    @Implements(className = "com.mapbox.mapboxsdk.offline.OfflineRegion", isInAndroidSdk = false)
    public static class Region {

        @RealObject
        private OfflineRegion realRegion;

        @Implementation
        protected void deleteOfflineRegion(OfflineRegion.OfflineRegionDeleteCallback callback) {
            REGIONS.remove(realRegion);
            callback.onDelete();
        }

        @Implementation
        protected void updateOfflineRegionMetadata(byte[] metadata, OfflineRegion.OfflineRegionUpdateMetadataCallback callback) {
            callback.onUpdate(metadata);
        }
    }
}
