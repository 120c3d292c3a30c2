package app.category

import android.app.Application
import android.content.IntentFilter

/**
 * An [ApplicationLiveData] that is built from the broadcasts it reloads on, for the loaders whose
 * data other parts of the app change (lists, edited objects).
 */
abstract class BroadcastLiveData<T>(application: Application, intentFilters: Array<IntentFilter>?) :
    ApplicationLiveData<T>(application, intentFilters)
