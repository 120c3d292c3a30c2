package datasource;

import android.os.Parcelable;

/**
 * A list's data source as it travels in the list's arguments: tells whether the list shows what
 * is kept on the device.
 */
public interface DataSourceParcelable extends Parcelable {

    /**
     * Whether the items come from the user's own repositories on the device.
     */
    boolean isLocal();

    /**
     * Whether the items are offline maps saved on the device.
     */
    boolean isOffline();
}
