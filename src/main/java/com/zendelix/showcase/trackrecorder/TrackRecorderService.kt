/*
 * Turns the device's location fixes into a recorded track. onLocationChanged adds each fix only
 * while the state is STARTED and sums distance, ascent and descent, and saveTrack then writes the
 * figures and the way into the track, the tracks repository and the state store. startRecording,
 * pauseRecording and finishRecording move the state between STOPPED, STARTED and PAUSED through
 * changeState, which stores the state and tells the state listeners; the recorded time adds up the
 * STARTED spans on the elapsed-realtime clock. Screens bind through LocalBinder and observe
 * LiveData, and publish pushes a new snapshot after each change. A template tour loads in the
 * background and, in navigation mode, goes to the route course manager, which hears every fix.
 * When the service is created while the store still holds an unstopped recording, a resume event
 * lets the user resume or discard it.
 */
package com.zendelix.showcase.trackrecorder

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import permissions.PermissionUtils
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.category.SingleLiveEvent
import app.ui.FinishRecordingDialog
import app.util.recordedPath
import app.util.stretchStarts
import app.viewmodel.MapViewModel
import com.zendelix.datacollector.DataCollectorBundle
import com.zendelix.navigation.RouteCourseManager
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.Timestamp
import com.zendelix.sdk.objects.ooi.WaypointIcon
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.Route
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.utils.TimestampUtils
import com.zendelix.showcase.map.TrackingMode
import com.zendelix.zugspitzregion.R
import recorder.RecorderApi
import recorder.RecorderApi.RecorderState
import recording.RecordingStateStore
import tracking.TrackingModels
import tracking.TrackingModels.TemplateMode
import tracking.TrackingModels.TrackEvent
import tracking.TrackingModels.TrackingData
import tracking.TrackingSettings
import java.text.DateFormat
import java.util.Date

/**
 * Records the user's way from the device's location fixes into a track of the user's own content
 * (the tracks repository, synchronised with the server): its way, length, duration, ascent and
 * descent, photos and waypoints. It can follow a tour as a template or navigate along it, keeps
 * running in the foreground while recording and offers to resume a recording that was cut off.
 */
class TrackRecorderService : Service(), LocationListener {

    /**
     * The actions of the recorder's tools card; their names are the tags of its buttons.
     */
    enum class ToolAction { START, PAUSE, STOP }

    /**
     * The binder onBind hands out; getService gives bound clients this service object to call
     * directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): TrackRecorderService = this@TrackRecorderService
    }

    private val binder = LocalBinder()
    /**
     * store and settings are created in onCreate; any use before that throws because they are
     * lateinit, and this includes the reroute lambda of routeCourseManager, which reads settings.
     */
    private lateinit var store: RecordingStateStore
    private lateinit var settings: TrackingSettings

    /**
     * STOPPED has no recording, STARTED takes fixes and runs the clock, and PAUSED keeps the track
     * and its figures with the clock frozen.
     */
    private var state = RecorderState.STOPPED
    private var track: Track? = null
    /**
     * points and segments grow together in addPoint, one segment per point, so a segment's
     * position in the list matches its point's index.
     */
    private val points = mutableListOf<ApiLocation>()
    private val segments = mutableListOf<TrackingModels.Segment>()

    /** Where each stretch recorded since a start or resume begins among [points]. */
    private val stretchStarts = mutableListOf<Int>()
    /**
     * Holds at most one waypoint per segment id, because updateSegment removes the old one before
     * adding.
     */
    private val waypoints = mutableListOf<TrackingModels.Waypoint>()

    /**
     * distance is in metres, the unit Location.distanceTo returns.
     */
    private var distance = 0.0
    private var ascent = 0.0
    private var descent = 0.0
    private var currentSpeed = 0.0
    /**
     * recordedMillis sums the STARTED spans already closed, and startedAt is the elapsed-realtime
     * start of the open span.
     */
    private var recordedMillis = 0L
    private var startedAt = 0L
    /**
     * The previous fix of the current span, cleared on every start so the gap across a pause adds
     * no distance.
     */
    private var lastLocation: Location? = null

    private var template: GeoJsonFeatureCollection? = null
    private var templateId: String? = null
    private var templateShareToken: String? = null
    private var templateMode = TemplateMode.NONE

    private val trackingLiveData = MutableLiveData<TrackingData>()
    private val events = SingleLiveEvent<TrackEvent>()
    private val loadState = MutableLiveData(MapViewModel.LoadState.IDLE)
    private val trackingMode = MutableLiveData(TrackingMode.FOLLOW)
    /**
     * Holds the id of a cut-off recording until it is resumed or discarded, and null otherwise.
     */
    private val resumeEvents = SingleLiveEvent<String?>()
    /**
     * Receives every fix, whether or not a recording is running.
     */
    private val locationSource = MutableLiveData<Location>()

    private val dataCollectorListeners = mutableListOf<FinishRecordingDialog.DataCollectorListener>()
    /**
     * The lambda reads the auto-reroute setting each time it is called, so changes to the setting
     * take effect without rebuilding the manager.
     */
    private val routeCourseManager = RouteCourseManager { settings.isAutoRerouteEnabled() }

    /**
     * Runs on the notification builder after the defaults are set and before startForeground.
     */
    private var notificationConfigurator: ((NotificationCompat.Builder) -> Unit)? = null
    /**
     * Keeps startLocationUpdates from registering twice and stopLocationUpdates from unregistering
     * when nothing is registered.
     */
    private var listeningToLocations = false

    override fun onCreate() {
        super.onCreate()
        store = RecordingStateStore(this)
        settings = TrackingSettings(this)
        // A recording the store still holds was cut off with the service; the user decides.
        val crashedId = store.currentId()
        // A stored id with a state other than STOPPED means the recording never went through
        // finishRecording, which clears the id.
        if (crashedId != null && store.state() != RecorderState.STOPPED) {
            resumeEvents.value = crashedId
        }
        templateId = store.templateId()
        // The stored template mode applies only when a template id was stored; otherwise the mode
        // falls back to NONE.
        templateMode = if (templateId != null) store.templateMode() else TemplateMode.NONE
        settings.setTemplateMode(templateMode)
        templateId?.let { loadTemplate(it, false) }
        // This registers nothing without the fine location permission; onStartCommand and
        // startRecording try again later.
        startLocationUpdates()
        publish()
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startLocationUpdates()
        // START_STICKY asks the system to restart the service if it is killed.
        return START_STICKY
    }

    override fun onDestroy() {
        stopLocationUpdates()
        super.onDestroy()
    }

    // region State

    fun getState(): RecorderState? = state

    /**
     * Whether a recording is running or paused.
     */
    fun isActive(): Boolean = state != RecorderState.STOPPED

    fun getTrackingMode(): MutableLiveData<TrackingMode> = trackingMode

    fun getLocationSource(): LiveData<Location> = locationSource

    /**
     * The recording as it changes. [trackId] names a track to show when nothing is recorded;
     * [startDirectly] starts recording at once if the location permission is given (else the
     * screen's Start asks for it).
     */
    fun getTrackingLiveData(trackId: String?, startDirectly: Boolean): LiveData<TrackingData> {
        // Recording starts here only from STOPPED and with the permission granted. The same
        // LiveData is returned either way.
        if (startDirectly && state == RecorderState.STOPPED && PermissionUtils.hasLocationPermission(this)) {
            startRecording()
        }
        return trackingLiveData
    }

    fun getEvents(): LiveData<TrackEvent> = events

    fun getLoadStateLiveData(): LiveData<MapViewModel.LoadState> = loadState

    /**
     * The id of a recording that was cut off, until it is resumed or discarded.
     */
    fun getResumeEvents(): LiveData<String?> = resumeEvents

    fun setNotificationConfigurator(configurator: (NotificationCompat.Builder) -> Unit) {
        notificationConfigurator = configurator
        // While recording, the notification is posted again so that the new configurator applies
        // at once.
        if (state == RecorderState.STARTED) showNotification()
    }

    fun addDataCollectorListener(listener: FinishRecordingDialog.DataCollectorListener) {
        if (!dataCollectorListeners.contains(listener)) dataCollectorListeners.add(listener)
        // A new listener gets the current figures at once; a listener already present is not added
        // a second time.
        listener.onDataUpdated(dataBundle())
    }

    fun removeDataCollectorListener(listener: FinishRecordingDialog.DataCollectorListener) {
        dataCollectorListeners.remove(listener)
    }

    fun addRouteCourseListener(listener: RouteCourseManager.Listener) = routeCourseManager.addListener(listener)

    fun removeRouteCourseListener(listener: RouteCourseManager.Listener) = routeCourseManager.removeListener(listener)

    // endregion

    // region Recording

    /**
     * Starts a new recording, or resumes a paused one.
     */
    fun startRecording() {
        // STARTED ignores the call and STOPPED creates a fresh track. PAUSED keeps the track and
        // figures and only opens a new stretch.
        when (state) {
            RecorderState.STARTED -> return
            RecorderState.STOPPED -> {
                reset()
                val repository = RepositoryManager.instance(this).tracks
                val title = getString(R.string.recorded_track_title, DateFormat.getDateTimeInstance().format(Date()))
                // The recording's start is its creation date (the track crop's times count from it).
                val newTrack = repository.newItem(bundleOf("title" to title)).newBuilder()
                    .meta(Meta.builder().timestamp(Timestamp.builder().createdAt(TimestampUtils.iso8601Timestamp()).build()).build()).build()
                // If the repository gives no created or synced item, the unsaved item is kept so
                // the recording can go on.
                track = repository.create(newTrack)?.sync() ?: newTrack
            }
            RecorderState.PAUSED -> {}
        }
        // The new stretch starts at the index of the next point. For example, with 120 points
        // recorded before a pause, resuming adds 120.
        stretchStarts.add(points.size)
        startedAt = SystemClock.elapsedRealtime()
        lastLocation = null
        changeState(RecorderState.STARTED)
        startLocationUpdates()
        showNotification()
    }

    fun pauseRecording() {
        if (state != RecorderState.STARTED) return
        // Closes the open span. For example, with startedAt at 10_000 and now at 70_000, the span
        // adds 60_000 ms.
        recordedMillis += SystemClock.elapsedRealtime() - startedAt
        changeState(RecorderState.PAUSED)
        // saveTrack runs after changeState, so the store records the track id with PAUSED.
        saveTrack()
        stopForegroundCompat()
    }

    /**
     * Saves the recording, has the tracks sent to the server and ends it; the screen is told it
     * may edit the track.
     */
    fun finishRecording() {
        if (state == RecorderState.STOPPED) return
        if (state == RecorderState.STARTED) {
            val now = SystemClock.elapsedRealtime()
            // From STARTED the span is closed and startedAt is set to now. saveTrack then runs
            // while the state is still STARTED, so recordingTime adds only the near-zero time
            // since now and doesn't count the span twice.
            recordedMillis += now - startedAt
            startedAt = now
        }
        saveTrack()
        RepositoryManager.instance(this).requestSync(Repository.Type.IMAGES, Repository.Type.TRACKS)
        // The id is taken before reset clears the track, so the edit event can name it.
        val trackId = track?.id
        changeState(RecorderState.STOPPED)
        // Overwrites the id that changeState just stored with null, so the next onCreate raises no
        // resume event.
        store.save(null, RecorderState.STOPPED)
        stopForegroundCompat()
        reset()
        publish()
        events.value = TrackEvent(TrackEvent.EventType.EDIT_TRACK, trackId)
    }

    /**
     * Continues the recording that was cut off, from what its track holds.
     */
    fun resumeCrashedTracking() {
        // Runs only while a resume id is pending. The id is cleared at once so the recording isn't
        // offered a second time.
        val trackId = resumeEvents.value ?: return
        resumeEvents.value = null
        val stored = RepositoryManager.instance(this).tracks.load(trackId)?.sync()
        // If the track can't be loaded, the store is cleared and nothing resumes.
        if (stored == null) {
            store.save(null, RecorderState.STOPPED)
            return
        }
        reset()
        track = stored
        // Geometry positions are [longitude, latitude, altitude?], the order saveTrack writes.
        // Positions with fewer than two values are dropped, and addPoint rebuilds one segment for
        // each point kept.
        stored.geometry.mapNotNull { position -> position.takeIf { it.size >= 2 }?.let { ApiLocation(it[1], it[0], it.getOrNull(2)) } }
            .forEach { addPoint(it) }
        stretchStarts.addAll(stored.stretchStarts)
        distance = stored.length
        ascent = stored.ascent
        descent = stored.descent
        // The track stores its duration in minutes. For example, 12.5 gives 750_000 ms.
        recordedMillis = (stored.duration * 60_000).toLong()
        // The state is set directly, not through changeState, so startRecording takes its PAUSED
        // branch: it keeps the restored points and figures and opens a new stretch after them.
        state = RecorderState.PAUSED
        startRecording()
    }

    fun discardCrashedTracking() {
        resumeEvents.value = null
        // Clearing the stored id keeps the same recording from being offered again on the next
        // start.
        store.save(null, RecorderState.STOPPED)
    }

    /**
     * Adds a photo to the track being recorded; false when nothing is recorded.
     */
    fun addImage(image: Image): Boolean {
        // Without a track, meaning nothing is being recorded, the image isn't stored and false is
        // returned.
        val current = track ?: return false
        // If the repository gives no created or synced image, the image as given is attached.
        val saved = RepositoryManager.instance(this).images.create(image)?.sync() ?: image
        track = current.newBuilder().addImage(saved, true).build()
        saveTrack()
        publish()
        return true
    }

    /**
     * The position waypoints are attached to now: the last one recorded.
     */
    fun getSegment(): TrackingModels.Segment? = segments.lastOrNull()

    /**
     * Sets the waypoint at the segment [segmentId].
     */
    fun updateSegment(segmentId: String, title: String, icon: WaypointIcon, description: String?) {
        // An unknown segment id is ignored.
        val segment = segments.firstOrNull { it.id == segmentId } ?: return
        waypoints.removeAll { it.segmentId == segmentId }
        waypoints.add(TrackingModels.Waypoint(segmentId, title, description, icon, segment.point))
        publish()
    }

    fun deleteSegment(segmentId: String) {
        // A snapshot is published only when a waypoint was actually removed.
        if (waypoints.removeAll { it.segmentId == segmentId }) publish()
    }

    // endregion

    // region Template

    fun getTemplateId(): String? = templateId

    /**
     * Follows the tour [id] as a template, or navigates along it.
     */
    fun startTemplate(mode: TemplateMode, id: String, shareToken: String? = null, deleteTemplate: Boolean = false) {
        templateId = id
        templateShareToken = shareToken
        templateMode = mode
        settings.setTemplateMode(mode)
        // The store keeps the template id and mode so onCreate can restore them after a restart.
        store.saveTemplate(id, mode)
        loadTemplate(id, deleteTemplate)
    }

    fun reloadTemplate() {
        templateId?.let { loadTemplate(it, false) }
    }

    fun removeTemplate() {
        templateId = null
        templateShareToken = null
        template = null
        templateMode = TemplateMode.NONE
        settings.setTemplateMode(TemplateMode.NONE)
        store.saveTemplate(null, TemplateMode.NONE)
        routeCourseManager.setTemplate(null)
        loadState.value = MapViewModel.LoadState.IDLE
        publish()
    }

    private fun loadTemplate(id: String, deleteTemplate: Boolean) {
        // BUSY shows until the callback sets IDLE or ERROR.
        loadState.value = MapViewModel.LoadState.BUSY
        // The callback drops its result if templateId changed in the meantime, because another
        // template was started or the template was removed; a late reply can't overwrite the newer
        // template.
        OAX(this).contents().loadOoi(id, null, null).async { ooi ->
            if (id != templateId) return@async
            val geometry = (ooi as? Route)?.geometry
            // Anything other than a route with at least two positions ends in ERROR, and the
            // previous template stays in place.
            if (geometry == null || geometry.size < 2) {
                loadState.value = MapViewModel.LoadState.ERROR
                return@async
            }
            template = templateOf(geometry)
            // The route course manager gets the template only in navigation mode; in other modes
            // it gets null.
            routeCourseManager.setTemplate(if (templateMode == TemplateMode.NAVIGATION) template else null)
            if (deleteTemplate) {
                // A template made only for this recording (a planned way) leaves the user's tours.
                RepositoryManager.instance(this).tours.let { tours -> tours.delete(tours.load(id)?.sync())?.sync() }
            }
            loadState.value = MapViewModel.LoadState.IDLE
            publish()
        }
    }

    /**
     * Wraps the route's positions as the single LineString feature of a FeatureCollection, marked
     * with the property type "template".
     */
    private fun templateOf(geometry: List<List<Double>>): GeoJsonFeatureCollection {
        val line = GeoJsonFeatureCollection.Feature.Builder()
            .type("Feature")
            .geometry(GeoJsonFeatureCollection.Geometry.Builder().type("LineString").coordinates(geometry.map { it as Any }).build())
            .properties(mapOf("type" to "template"))
            .build()
        return GeoJsonFeatureCollection.Builder().type("FeatureCollection").features(listOf(line)).build()
    }

    // endregion

    // region Locations

    private fun startLocationUpdates() {
        if (listeningToLocations) return
        // Without fine location permission this returns silently and listeningToLocations stays
        // false, so a later call can register.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        val manager = getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        try {
            // Asks for GPS fixes every 1000 ms with no minimum distance, delivered on the main
            // looper, where the LiveData value setters in onLocationChanged must run.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, Looper.getMainLooper())
            listeningToLocations = true
            // Tells the route course manager whether the GPS provider is enabled right now.
            routeCourseManager.onGpsState(false, manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        } catch (e: SecurityException) {
            listeningToLocations = false
        } catch (e: IllegalArgumentException) {
            // no GPS provider on this device
            listeningToLocations = false
        }
    }

    private fun stopLocationUpdates() {
        if (!listeningToLocations) return
        (getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.removeUpdates(this)
        listeningToLocations = false
    }

    override fun onLocationChanged(location: Location) {
        // Every fix feeds locationSource; only STARTED records it, while navigation below gets
        // fixes in any state.
        locationSource.value = location
        if (state == RecorderState.STARTED) {
            val point = ApiLocation(location.latitude, location.longitude, if (location.hasAltitude()) location.altitude else null)
            val previous = lastLocation
            if (previous != null) {
                distance += previous.distanceTo(location)
                if (location.hasAltitude() && previous.hasAltitude()) {
                    val climb = location.altitude - previous.altitude
                    // The climb is split by sign. For example, 812 → 815 adds 3 to ascent, and 815
                    // → 810 gives a climb of −5, so descent grows by 5.
                    if (climb > 0) ascent += climb else descent -= climb
                }
            }
            currentSpeed = when {
                location.hasSpeed() -> location.speed.toDouble()
                // Without a reported speed, metres per millisecond are scaled to m/s. For example,
                // 20 m over 4000 ms gives 5.0. Without a usable earlier fix the speed is 0.
                previous != null && location.time > previous.time -> previous.distanceTo(location) * 1000.0 / (location.time - previous.time)
                else -> 0.0
            }
            lastLocation = location
            // The point is added, the track is saved and a snapshot is published, in that order.
            // Listeners are then told, iterating over a copy so a listener may remove itself
            // during the loop.
            addPoint(point)
            saveTrack()
            publish()
            val bundle = dataBundle()
            dataCollectorListeners.toList().forEach { it.onDataUpdated(bundle) }
        }
        if (templateMode == TemplateMode.NAVIGATION) {
            // The average speed passed on is distance over recorded time in m/s, from dataBundle.
            routeCourseManager.onLocation(location, dataBundle().averageSpeed)
        }
    }

    override fun onProviderEnabled(provider: String) {
        routeCourseManager.onGpsState(false, true)
    }

    override fun onProviderDisabled(provider: String) {
        routeCourseManager.onGpsState(true, false)
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    // endregion

    private fun addPoint(point: ApiLocation) {
        // Each segment's id is its index as text. For example, the third point gets "2", which is
        // how waypoints refer to it.
        points.add(point)
        segments.add(TrackingModels.Segment(segments.size.toString(), point))
    }

    /**
     * For example, recordedMillis 600_000 with a span started 30_000 ms ago gives 630_000; while
     * PAUSED or STOPPED it is recordedMillis alone.
     */
    private fun recordingTime(): Long =
        recordedMillis + if (state == RecorderState.STARTED) SystemClock.elapsedRealtime() - startedAt else 0L

    private fun dataBundle(): DataCollectorBundle {
        // averageSpeed is in m/s. For example, 1500 m in 600_000 ms gives 2.5, and zero time gives
        // 0.
        val time = recordingTime()
        return DataCollectorBundle(
            altitude = lastLocation?.takeIf { it.hasAltitude() }?.altitude,
            recordingTime = time,
            currentSpeed = currentSpeed,
            averageSpeed = if (time > 0) distance * 1000.0 / time else 0.0,
            distance = distance
        )
    }

    /**
     * Writes the recording's figures and way (with its stretches as the path's segments) into its
     * track and the track into the repository.
     */
    private fun saveTrack() {
        // With no track (nothing recorded) nothing is written.
        val current = track ?: return
        // Positions are written in GeoJSON order, [longitude, latitude, altitude]. listOfNotNull
        // drops a missing altitude, leaving two values.
        val positions = points.map { point -> listOfNotNull(point.longitude, point.latitude, point.altitude) }
        // Duration is written in minutes, the reverse of the conversion when resuming.
        val updated = current.newBuilder()
            .length(distance)
            .duration(recordingTime() / 60_000.0)
            .ascent(ascent)
            .descent(descent)
            .geometry(positions)
            .path(recordedPath(positions, stretchStarts))
            .apply { points.firstOrNull()?.let { point(it) } }
            .build()
        // If the update gives no synced item, the built track is kept in memory.
        track = RepositoryManager.instance(this).tracks.update(updated)?.sync() ?: updated
        // The store keeps the track id and current state after every save, which is what onCreate
        // reads to offer resuming.
        store.save(track?.id, state)
    }

    private fun changeState(newState: RecorderState) {
        val oldState = state
        state = newState
        // The state is stored even when it doesn't change, but listeners hear only real changes.
        store.save(track?.id, newState)
        if (oldState != newState) {
            // State listeners are the data collector listeners that also implement
            // RecorderStateListener. The copy lets them unregister while being told.
            dataCollectorListeners.toList().filterIsInstance<RecorderApi.RecorderStateListener>()
                .forEach { it.onStateChanged(oldState, newState) }
        }
    }

    private fun publish() {
        // Copies of the lists go out, so observers don't see later changes.
        trackingLiveData.value = TrackingData(track, template, segments.toList(), waypoints.toList())
    }

    /**
     * Clears the recording's data only. The state, startedAt and the template are left as they
     * are.
     */
    private fun reset() {
        track = null
        points.clear()
        segments.clear()
        stretchStarts.clear()
        waypoints.clear()
        distance = 0.0
        ascent = 0.0
        descent = 0.0
        currentSpeed = 0.0
        recordedMillis = 0L
        lastLocation = null
    }

    private fun showNotification() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same id is allowed, so this runs on
            // every call.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel_tracking), NotificationManager.IMPORTANCE_LOW))
        }
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_tracking)
            .setContentTitle(getString(R.string.notification_channel_tracking))
            .setOngoing(true)
        // The configurator runs last, so it can override the defaults set above.
        notificationConfigurator?.invoke(builder)
        startForeground(NOTIFICATION_ID, builder.build())
    }

    private fun stopForegroundCompat() {
        @Suppress("DEPRECATION")
        stopForeground(true)
    }

    private companion object {
        const val CHANNEL_ID = "tracking"
        const val NOTIFICATION_ID = 2405
    }
}
