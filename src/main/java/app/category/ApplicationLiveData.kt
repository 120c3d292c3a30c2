package app.category

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.sdk.OAX

/**
 * A live data that loads its value through the SDK once it becomes active, and loads it again
 * when one of its broadcasts (local broadcasts, such as the repositories' changes) arrives.
 *
 * It is active while it has active observers, or while a parent made it active with
 * [propagateActive] (a merged live data or a view model holding it without observing it).
 *
 * Loading: [load] runs the first of [loadInitial], [loadData], [loadCached], [loadCachedData] and
 * [fetch] that a subclass overrides. Refreshing (an update from the server): [refresh] runs the
 * first of [refreshData], [reload] and [onRefresh] that a subclass overrides, or else [load].
 */
abstract class ApplicationLiveData<T> private constructor(
    @get:JvmName("application")
    val application: Application,
    private val intentFilters: List<IntentFilter>
) : MutableLiveData<T>() {

    constructor(application: Application, vararg intentFilters: IntentFilter) : this(application, intentFilters.toList())

    /**
     * An array of filters, or null for none. (The trailing parameter only keeps this constructor's
     * JVM signature apart from the vararg one.)
     */
    constructor(application: Application, intentFilters: Array<IntentFilter>?, @Suppress("UNUSED_PARAMETER") arrayForm: Unit = Unit) :
        this(application, intentFilters?.toList() ?: emptyList())

    /**
     * The SDK for this live data's requests; [destroy] cancels them.
     */
    val oa: OAX by lazy { OAX(application) }

    val client: OAX
        get() = oa

    fun getApplication(): Application = application

    fun oax(): OAX = oa

    fun client(): OAX = oa

    /**
     * The value before the last [updateValue].
     */
    var previousValue: T? = null
        private set

    private var valueSet = false

    private var propagatedActive = false
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onBroadcast(intent)
        }
    }

    open fun load() = loadInitial()

    open fun loadInitial() = loadData()

    open fun loadData() = loadCached()

    open fun loadCached() = loadCachedData()

    open fun loadCachedData() = fetch()

    open fun fetch() {
    }

    open fun refresh() = refreshData()

    open fun refreshData() = reload()

    open fun reload() = onRefresh()

    open fun onRefresh() = load()

    /**
     * Loads only while there is no value yet.
     */
    open fun refreshIfEmpty() {
        if (value == null) load()
    }

    open fun retry() = refresh()

    /**
     * A broadcast that this live data listens to has arrived: the data changed, so it is loaded
     * again.
     */
    open fun onBroadcast(intent: Intent) = load()

    /**
     * Called by subclasses when a request of theirs has finished.
     */
    open fun onRequestFinished() {
    }

    /**
     * Whether actions on the data (such as deleting an item) are offered.
     */
    open fun isActionEnabled(): Boolean = true

    /**
     * Whether a value was set since the start or the last [reset], even null.
     */
    fun hasValue(): Boolean = valueSet

    override fun setValue(value: T?) {
        valueSet = true
        super.setValue(value)
    }

    open fun updateValue(newValue: T?) {
        previousValue = value
        value = newValue
    }

    /**
     * Forgets the value, so that the next activation loads it anew.
     */
    open fun reset() {
        previousValue = null
        value = null
        valueSet = false
    }

    open fun propagateActive() {
        propagatedActive = true
        becameActive()
    }

    open fun propagateInactive() {
        propagatedActive = false
        if (!hasActiveObservers()) unregister()
    }

    public override fun onActive() {
        super.onActive()
        // Started by its holder, it has listened and loaded already.
        if (!propagatedActive) becameActive()
    }

    public override fun onInactive() {
        super.onInactive()
        if (!propagatedActive) unregister()
    }

    /**
     * Makes this live data active for a holder that doesn't observe it (a view model).
     */
    fun start() = propagateActive()

    fun stop() = propagateInactive()

    fun cancel() = destroy()

    /**
     * Whether it is active: observed, or started by its holder.
     */
    val isActive: Boolean
        get() = propagatedActive || hasActiveObservers()

    /**
     * Stops listening and cancels the requests still running.
     */
    open fun destroy() {
        propagatedActive = false
        unregister()
        oa.cancel()
    }

    private fun becameActive() {
        if (!registered && intentFilters.isNotEmpty()) {
            val manager = LocalBroadcastManager.getInstance(application)
            intentFilters.forEach { manager.registerReceiver(receiver, it) }
            registered = true
        }
        refreshIfEmpty()
    }

    private fun unregister() {
        if (registered) {
            LocalBroadcastManager.getInstance(application).unregisterReceiver(receiver)
            registered = false
        }
    }
}
