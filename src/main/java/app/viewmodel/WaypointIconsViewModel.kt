package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.objects.ooi.WaypointIcon

/**
 * This class is responsible for loading and storing `WaypointIcon`s.
 */
public class WaypointIconsViewModel(
    application: Application
) : AndroidViewModel(application) {

    private var waypointIcons: ApplicationLiveData<List<WaypointIcon>>? = null

    override fun onCleared() {
        super.onCleared()
        // Cancels the loader's pending work, if a loader was ever created.
        waypointIcons?.cancel()
    }

    /**
     * @return the `WaypointIcon`s, created and started on the first call.
     */
    public fun getWaypointIcons(): LiveData<List<WaypointIcon>> {
        // Later calls return the same loader, so the sdk request starts only once per view model.
        waypointIcons?.let { return it }

        val app = getApplication<Application>()
        val load = WaypointIconsLoader(app)
        waypointIcons = load

        load.start()
        return load
    }

    /**
     * Loads the waypoint icons again, if they have been requested before.
     */
    public fun unloadIcons() {
        // Starts a fresh load on the existing loader. Does nothing if getWaypointIcons was never
        // called.
        waypointIcons?.load()
    }

    /**
     * Loads `WaypointIcon`s via the sdk.
     */
    class WaypointIconsLoader(
        application: Application
    ) : ApplicationLiveData<List<WaypointIcon>>(application, null) {

        override fun load() {
            oax().platformData().loadWaypointIcons()
                .async { onIconsLoaded(waypointIcons = it) }
        }

        private fun onIconsLoaded(waypointIcons: List<WaypointIcon>?) {
            // A null result is passed on to observers unchanged.
            value = waypointIcons
        }
    }
}
