/*
 * Holds the geometry being edited on a map picker in a lazily created live data, with undo and
 * redo stacks of snapshots around it. loadPicker must run first, because setGeoJson, undo, redo
 * and clear write through the nullable geoJson field, and until it exists those writes are
 * skipped. Every edit records the previous value through pushUndo, which also empties the redo
 * stack. getSnippets and getAvailableActions read the picker type and the current value so a POINT
 * selection can be handed on as a location snippet. loadOoi separately caches one detail live data
 * for the whole view model.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import app.category.OoiDetailedLiveData
import app.ui.MapPickerFragment
import app.format.CoordinateFormatter
import formatting.OoiFormatter
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.category.Category
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.Point
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.BundleUtils
import te.toPoint
import java.util.Stack
import java.util.UUID

internal class GeoJsonEditorViewModel(application: Application) : AndroidViewModel(application) {

    companion object {}

    /** Editing actions offered for the current picker type. */
    enum class Action {
        SET_POINT
    }

    /**
     * Stores the GeoJson reference exactly as it was passed in.
     */
    private class Snapshot(val geoJson: GeoJson)

    /**
     * The newest entry is on top, and pushUndo keeps at most 25 entries.
     */
    private val undoStack = Stack<Snapshot>()
    /**
     * Filled only by undo and emptied by any new recorded edit, so redo works only straight after
     * undo.
     */
    private val redoStack = Stack<Snapshot>()

    private var geoJson: ApplicationLiveData<GeoJson?>? = null
    private var ooiDetail: OoiDetailedLiveData? = null
    private var pickerType: MapPickerFragment.PickerType? = null

    val canUndo
        get() = undoStack.isNotEmpty()

    val canRedo
        get() = redoStack.isNotEmpty()

    /**
     * This is false straight after loading, even for a valid initial point, because nothing is on
     * the undo stack until the first edit.
     */
    val canCommit
        get() = canUndo && geoJson?.value?.isValid == true

    /**
     * The current value goes onto the undo stack directly rather than through pushUndo, so the
     * redo stack is kept and the 25-entry limit is not applied here.
     */
    fun redo() {
        if (canRedo) {
            val snapshot = redoStack.pop() ?: return
            geoJson?.value?.let { undoStack.push(Snapshot(it)) }
            geoJson?.value = snapshot.geoJson
        }
    }

    /**
     * This mirrors redo: the current value moves to the redo stack and the top snapshot becomes
     * current. If the current value is null, the snapshot is restored but nothing is pushed.
     */
    fun undo() {
        if (canUndo) {
            val snapshot = undoStack.pop() ?: return
            geoJson?.value?.let { redoStack.push(Snapshot(it)) }
            geoJson?.value = snapshot.geoJson
        }
    }

    /**
     * Pass addToUndo = false for changes that should not become an undo step, such as live updates
     * during a gesture.
     */
    fun setGeoJson(geoJson: GeoJson, addToUndo: Boolean = true) {
        if (addToUndo) {
            pushUndo()
        }
        this.geoJson?.value = geoJson
    }

    fun pushUndo() {
        // When the current value is null nothing is recorded, and the redo stack is also left
        // untouched.
        val old = geoJson?.value ?: return
        undoStack.push(Snapshot(old))
        redoStack.clear()

        // Limit the stack to 25 items
        while (undoStack.size > 25) {
            // Index 0 is the bottom of the Stack, so this drops the oldest snapshot. For example,
            // a 26th push removes the first one.
            undoStack.removeAt(0)
        }
    }

    fun clear() {
        // When the value is already null, returning here avoids an undo entry that would restore
        // null.
        if (geoJson?.value == null) return
        pushUndo()
        geoJson?.value = null
    }

    /**
     * The first call fixes the result. Later calls get the cached live data even if they pass a
     * different id, type or share token.
     */
    fun loadOoi(id: String, type: OoiType?, shareToken: String? = null): LiveData<OoiDetailed?> {
        ooiDetail?.let {
            return it
        }
        return OoiDetailedLiveData(getApplication(), id, type, shareToken).apply {
            start()
            ooiDetail = this
        }
    }

    /**
     * Only the first call sets pickerType and the initial args. Later calls return the existing
     * live data and ignore their arguments.
     */
    fun loadPicker(pickerType: MapPickerFragment.PickerType, initialArgs: Bundle?): LiveData<GeoJson?> {
        geoJson?.let {
            return it
        }
        this.pickerType = pickerType
        return InitialGeoJsonLiveData(pickerType, initialArgs, getApplication()).apply {
            geoJson = this
            start()
        }
    }

    /**
     * The list is empty unless the picker is POINT and the current point is valid. Each call makes
     * a fresh random id, which is shared by the snippet and its category.
     */
    fun getSnippets(): List<OoiSnippet> {
        val snippets = mutableListOf<OoiSnippet>()
        if (this.pickerType == MapPickerFragment.PickerType.POINT) {
            this.geoJson?.value?.point?.takeIf { it.isValid }?.let { point ->
                val id = UUID.randomUUID().toString()
                // The title is the point's coordinates formatted for display, rather than a fixed
                // name.
                val title = CoordinateFormatter.format(
                    OoiFormatter.create(getApplication()).coordinates().format(point.latitude, point.longitude))
                snippets.add(
                    OtherSnippet.builder(OtherSnippetData.Type.LOCATION)
                        .id(id)
                        .title(title)
                        .point(point)
                        .category(
                            Category.builder()
                                .id(id)
                                .ooiType(OoiType.OTHER)
                                .title(getApplication<Application>().resources.getString(R.string.manually_waypoint))
                                .build()
                        )
                        .build()
                )
            }
        }
        return snippets
    }

    /**
     * Only POINT offers an action. Any other type, or a null type before loadPicker, gives an
     * empty list.
     */
    fun getAvailableActions(): List<Action> {
        return when (pickerType) {
            MapPickerFragment.PickerType.POINT -> listOf(Action.SET_POINT)
            else -> listOf()
        }
    }

    /**
     * Provides the initial [GeoJson] for the picker.
     */
    private class InitialGeoJsonLiveData(private val pickerType: MapPickerFragment.PickerType,
                                         private val initialArgs: Bundle?,
                                         application: Application)
        : ApplicationLiveData<GeoJson?>(application, null) {

        /**
         * The bundle's "location" entry is used only when nothing is set yet and the picker is
         * POINT.
         */
        override fun load() {
            if (value == null && pickerType == MapPickerFragment.PickerType.POINT) {
                initialArgs?.let { bundle ->
                    // Initial point from the bundle
                    BundleUtils.getApiLocation(bundle, "location")?.let { location ->
                        if (location.isValid) {
                            value = location.toPoint()
                            // Returning keeps the bundle point from being overwritten by the empty
                            // fallback below.
                            return // early
                        }
                    }
                }
            }

            // No initial point: start with an empty point for editing
            value = Point.builder().build()
        }
    }

}
