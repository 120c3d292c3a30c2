package com.zendelix.showcase.content.verbose.views.elevationprofile

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.zendelix.navigation.NavigationUtils
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Route
import knowledge.MetaActionListener
import tracking.TrackingModels

/**
 * Draws altitude over distance of a route (a tour or track), and under it, in grey, of a template
 * being followed. It can shade a part of the route (fractions 0..1 of its length), mark a position
 * along the template and mark points of interest. A touch tells the listeners where along the
 * route it is.
 */
class ElevationProfileView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface Listener {
        fun onTouchStart()

        fun onTouchEnd()

        /**
         * The touched point of the route and the name of what lies there (null: nothing).
         */
        fun onLocationSelected(apiLocation: ApiLocation, name: String?)
    }

    private val listeners = mutableListOf<Listener>()
    private var verboseActionListener: MetaActionListener? = null

    var route: Route? = null
        private set
    var templatePoints: List<ApiLocation> = emptyList()
    var range: Pair<Double, Double>? = null
    var position: Double? = null
    var simplificationEnabled = true
    private var pois: List<OoiSnippet> = emptyList()

    /**
     * Told of taps on the profile at a fraction (0..1) of the route's length.
     */
    var onProfileClicked: ((Double) -> Unit)? = null

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.rgb(0x2a, 0x7a, 0xc8)
    }
    private val templatePaint = Paint(linePaint).apply { color = Color.GRAY }
    private val rangePaint = Paint().apply { color = Color.argb(0x40, 0x2a, 0x7a, 0xc8) }
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val poiPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }

    fun setData(route: Route?) {
        this.route = route
        invalidate()
    }

    fun setPois(pois: List<OoiSnippet>?) {
        this.pois = pois.orEmpty()
        invalidate()
    }

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun setVerboseActionListener(listener: MetaActionListener?) {
        verboseActionListener = listener
    }

    fun routePoints(): List<ApiLocation> = route?.geometry.orEmpty().mapNotNull { NavigationUtils.toApiLocation(it) }

    fun hasData(): Boolean = profile(routePoints()).size >= 2

    /**
     * Distance along the way (m) and altitude (m) of each position that has an altitude. With
     * simplification on, positions closer than 10 m to the one before are left out.
     */
    fun profile(points: List<ApiLocation>): List<Pair<Double, Double>> {
        val result = mutableListOf<Pair<Double, Double>>()
        var along = 0.0
        var previous: ApiLocation? = null
        var lastTaken = -Double.MAX_VALUE
        for (point in points) {
            previous?.let { along += TrackingModels.distance(it, point) }
            previous = point
            val altitude = point.altitude ?: continue
            if (simplificationEnabled && along - lastTaken < 10.0) continue
            lastTaken = along
            result.add(along to altitude)
        }
        return result
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> listeners.toList().forEach { it.onTouchStart() }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                listeners.toList().forEach { it.onTouchEnd() }
                if (event.actionMasked == MotionEvent.ACTION_UP && width > 0) {
                    val fraction = (event.x / width).toDouble().coerceIn(0.0, 1.0)
                    onProfileClicked?.invoke(fraction)
                    pointAt(fraction)?.let { point ->
                        val name = pois.firstOrNull { poi -> poi.point?.let { TrackingModels.distance(it, point) < 100.0 } == true }?.title
                        listeners.toList().forEach { it.onLocationSelected(point, name) }
                    }
                    performClick()
                }
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    /**
     * The point of the route at [fraction] of its length.
     */
    private fun pointAt(fraction: Double): ApiLocation? {
        val points = routePoints()
        if (points.isEmpty()) return null
        var total = 0.0
        points.zipWithNext { a, b -> total += TrackingModels.distance(a, b) }
        var along = 0.0
        val target = total * fraction
        for ((a, b) in points.zipWithNext()) {
            along += TrackingModels.distance(a, b)
            if (along >= target) return b
        }
        return points.last()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val points = routePoints()
        val routeProfile = profile(points)
        val templateProfile = profile(templatePoints)
        val all = routeProfile + templateProfile
        if (all.size < 2) return
        val maxDistance = all.maxOf { it.first }.coerceAtLeast(1.0)
        val minAltitude = all.minOf { it.second }
        val altitudeSpan = (all.maxOf { it.second } - minAltitude).coerceAtLeast(1.0)
        val w = width.toFloat()
        val h = height.toFloat()
        range?.let { (start, end) -> canvas.drawRect((start * w).toFloat(), 0f, (end * w).toFloat(), h, rangePaint) }
        fun y(altitude: Double) = (h - (altitude - minAltitude) / altitudeSpan * (h * 0.9) - h * 0.05).toFloat()
        fun draw(profile: List<Pair<Double, Double>>, paint: Paint) {
            if (profile.size < 2) return
            val path = Path()
            profile.forEachIndexed { i, (distance, altitude) ->
                val x = (distance / maxDistance * w).toFloat()
                if (i == 0) path.moveTo(x, y(altitude)) else path.lineTo(x, y(altitude))
            }
            canvas.drawPath(path, paint)
        }
        draw(templateProfile, templatePaint)
        draw(routeProfile, linePaint)
        for (poi in pois) {
            val at = poi.point ?: continue
            val nearest = points.indices.minByOrNull { TrackingModels.distance(points[it], at) } ?: continue
            val distance = points.take(nearest + 1).zipWithNext().sumOf { (a, b) -> TrackingModels.distance(a, b) }
            canvas.drawCircle((distance / maxDistance * w).toFloat(), h * 0.1f, 6f, poiPaint)
        }
        position?.let { canvas.drawCircle((it * w).toFloat(), h / 2, 8f, markerPaint) }
    }
}
