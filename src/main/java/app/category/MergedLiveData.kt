package app.category

import android.app.Application
import android.content.IntentFilter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Live data that merges multiple sources and forwards its values and observers
 * to an internal mediator.
 */
open class MergedLiveData<T>(application: Application,
                             intentFilters: Array<IntentFilter>? = null) :
    ApplicationLiveData<T>(application, intentFilters = intentFilters) {

    /**
     * Only ApplicationLiveData entries receive the forwarded active, inactive, load and reset
     * calls.
     */
    private val sources = mutableListOf<LiveData<*>>()

    /**
     * Cleared while the mediator callback runs onActive/onInactive, so those overrides do not call
     * back into the mediator.
     */
    private var active = true

    /**
     * Propagates the active state to all registered sources of type [ApplicationLiveData].
     */
    override fun propagateActive() {
        sources.forEach {
            (it as? ApplicationLiveData<*>)?.propagateActive()
        }
    }

    /**
     * Propagates the inactive state to all registered sources of type [ApplicationLiveData].
     */
    override fun propagateInactive() {
        sources.forEach {
            (it as? ApplicationLiveData<*>)?.propagateInactive()
        }
    }

    /**
     * The source is also kept locally so lifecycle, refresh and reset calls reach it.
     */
    fun <S> addSource(source: LiveData<S>, onChanged: (S) -> Unit) {
        mediator.addSource(source) { s -> onChanged(s) }
        sources.add(source)
    }

    override fun load() {
        // Do nothing
    }

    /**
     * Values go to both this and the mediator, because observers and getValue use the mediator.
     */
    override fun postValue(value: T) {
        super.postValue(value)
        mediator.postValue(value)
    }

    /**
     * Instructs all registered sources of type [ApplicationLiveData] to load data.
     */
    fun refreshSources() {
        sources.forEach {
            (it as? ApplicationLiveData<*>)?.load()
        }
    }

    /**
     * Removed from both, so the source gets no further callbacks or forwarded calls.
     */
    fun <S> removeSource(source: LiveData<S>) {
        mediator.removeSource(source)
        sources.remove(source)
    }

    override fun setValue(value: T?) {
        super.setValue(value)
        mediator.setValue(value)
    }

    /**
     * Instructs all registered sources of type [ApplicationLiveData] to reset.
     */
    fun resetSources() {
        sources.forEach {
            (it as? ApplicationLiveData<*>)?.reset()
        }
    }

    override fun getValue(): T? = mediator.value

    /**
     * Observers live here. Its active changes drive this class's onActive/onInactive, with the
     * flag cleared to stop re-entry.
     */
    private val mediator: ActiveCallbackLiveData<T> = ActiveCallbackLiveData {
        active = false
        if (it) onActive() else onInactive()
        active = true
    }

    override fun hasActiveObservers(): Boolean {
        return mediator.hasActiveObservers()
    }

    override fun hasObservers(): Boolean {
        return mediator.hasObservers()
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        mediator.observe(owner, observer)
    }

    override fun observeForever(observer: Observer<in T>) {
        mediator.observeForever(observer)
    }

    /**
     * Runs only for calls not coming from the mediator callback, forwarding them to the mediator.
     */
    override fun onActive() {
        if (active) {
            mediator.callOnActive()
        }
    }

    override fun onInactive() {
        if (active) {
            mediator.callOnInactive()
        }
    }

    override fun removeObserver(observer: Observer<in T>) {
        mediator.removeObserver(observer)
    }

    override fun removeObservers(owner: LifecycleOwner) {
        mediator.removeObservers(owner)
    }
}
