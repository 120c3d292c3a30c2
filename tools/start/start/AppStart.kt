package start

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.OpenableColumns
import android.view.KeyEvent
import android.view.MotionEvent
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.MimeTypeMap
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import android.widget.EditText
import android.widget.TextView
import contentserver.ContentServer
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The app's start on this machine: Robolectric plays the device and the user.
 *
 * `./start link:<uri> step step ...` (the link is optional) starts the content server stand-in, points the app's API
 * server setting at it, launches MainActivity from the launcher intent (or from the deep link
 * given first), then carries out the steps: `click:<text or view id>` (with no view of that text, the first whose text ends with it),
 * `type:<view id or hint>=<text>`,
 * `enter:<view id>` (the keyboard's action key on a text field), `drawer` (the swipe that opens the
 * main menu), `back`, `link:<uri>`,
 * `intent:<action>`, `wait:<ms>`, `allow` (the user allows the permissions the app asked for last),
 * `fix:<lat>,<lon>[,<alt>]` (the GPS receiver reports a fix), `press:<lat>,<lon>` (a long press on the map at
 * that point), `tap:<lat>,<lon>` (a tap on the map at that point), `pick:<file>` (the user picks that file in the picker the app started last), `drag:<view id or
 * text>=<x1>,<y1>,<x2>,<y2>` (a finger moves across the view between two points given as fractions of its width
 * and height). A disabled view takes no click. After the start and after each step it prints the texts the
 * screen shows and writes a screenshot to target/start/step-N.png.
 */
object AppStart {

    const val APPLICATION = "com.zendelix.showcase.OAApplication"
    const val MAIN_ACTIVITY = "com.zendelix.showcase.MainActivity"

    @JvmStatic
    fun main(args: Array<String>) {
        val server = ContentServer.start(0)
        println("Content server stand-in: ${server.baseUrl}")
        server.requestLog = java.util.function.Consumer { println("  stand-in answered: $it") }
        System.setProperty("com.zendelix.sdk.API_SERVER", "development")
        System.setProperty("com.zendelix.sdk.API_SERVER_URL_DEVELOPMENT", server.baseUrl)
        System.setProperty("start.steps", args.joinToString("\u0000"))
        val result = JUnitCore().run(if (exists(APPLICATION)) Session::class.java else PlainSession::class.java)
        result.failures.forEach { println(it.trace) }
        server.stop()
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }

    fun exists(name: String) = try {
        Class.forName(name, false, AppStart::class.java.classLoader)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    /**
     * While the app's own Application doesn't compile, a plain one is started with the app's
     * resources.
     */
    @Config(application = Application::class)
    class PlainSession : Session()

    /** Plays the device's documents provider: a file of this machine, picked under its own name (its content: [Session.pick]) or opened by its address (content://start.documents/<path>). */
    class Documents : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file(uri).name, file(uri).length())) }
        override fun getType(uri: Uri): String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file(uri).extension)
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
        private fun file(uri: Uri) = File(uri.lastPathSegment!!)

        companion object {
            const val AUTHORITY = "start.documents"
        }
    }

    @RunWith(RobolectricTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    open class Session {

        private var step = 0
        private var controller: ActivityController<out Activity>? = null
        private val services = mutableMapOf<String, ServiceController<out android.app.Service>>()
        private var startId = 0

        @Test
        fun run() {
            val steps = System.getProperty("start.steps").orEmpty().split("\u0000").filter { it.isNotBlank() }.toMutableList()
            val application = RuntimeEnvironment.getApplication()
            println("Application: ${application.javaClass.name}")
            if (!exists(APPLICATION)) {
                println("$APPLICATION does not compile yet (see README): started a plain Application with the app's resources")
            }
            if (!exists(MAIN_ACTIVITY)) {
                println("$MAIN_ACTIVITY does not compile yet (see README): the Application alone was started")
                return
            }
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(MAIN_ACTIVITY) as Class<out Activity>
            device(application)
            val first = steps.firstOrNull()?.takeIf { it.startsWith("link:") }?.also { steps.removeAt(0) }
            val intent = if (first != null) {
                Intent(Intent.ACTION_VIEW, Uri.parse(first.removePrefix("link:"))).setClass(application, activityClass)
            } else {
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(application, activityClass)
            }
            controller = Robolectric.buildActivity(activityClass, intent).setup()
            report(first ?: "launcher")
            steps.forEach { perform(it) }
        }

        private fun activity() = controller!!.get()

        /**
         * What a device gives that Robolectric leaves out: free storage, a network that reaches the
         * internet, the app's own services created and handing their binder to bindService (and running
         * the commands they are started with), and a media player that plays any recording.
         */
        private fun device(application: Application) {
            ShadowStatFs.registerStats(application.filesDir, 1_048_576, 1_048_576, 1_048_576)
            Robolectric.setupContentProvider(Documents::class.java, Documents.AUTHORITY)
            // The media player plays any recording (a minute long).
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
            val connectivity = application.getSystemService(ConnectivityManager::class.java)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
                .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
            // Unbinding doesn't report the service as disconnected.
            shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false)
            @Suppress("DEPRECATION")
            application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_SERVICES).services.orEmpty().forEach { info ->
                val type = Class.forName(info.name).takeIf { android.app.Service::class.java.isAssignableFrom(it) }
                    ?.asSubclass(android.app.Service::class.java) ?: return@forEach
                val intent = Intent(application, type)
                val service = Robolectric.buildService(type, intent).create().also { services[info.name] = it }
                val binder = service.get().onBind(intent) ?: return@forEach
                shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(application, type), binder)
            }
        }

        private fun perform(step: String) {
            val (verb, argument) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "click" -> find(argument)?.let { view ->
                    // A disabled view takes no tap, as under a finger.
                    if (!view.isEnabled) return@let println("! not enabled: $argument")
                    // A row of a list (a menu dialog's item) is chosen through its list.
                    (view.parent as? android.widget.AdapterView<*>)?.let { list ->
                        val position = list.getPositionForView(view)
                        list.performItemClick(view, position, list.getItemIdAtPosition(position))
                    } ?: view.performClick()
                } ?: println("! nothing to click: $argument")
                "drag" -> argument.split("=", limit = 2).let { (target, points) ->
                    val view = find(target) ?: return@let println("! nothing to drag: $target")
                    points.split(",").map { it.trim().toFloat() }.let { drag(view, it[0], it[1], it[2], it[3]) }
                }
                "type" -> argument.split("=", limit = 2).let { (id, text) ->
                    // A field built in code has no view id: it is found by its hint.
                    (find(id) as? EditText ?: roots().reversed().flatMap(::all)
                        .firstOrNull { it is EditText && it.isShown && it.hint?.toString().equals(id, ignoreCase = true) } as? EditText)
                        ?.setText(text) ?: println("! no text field: $id")
                }
                "enter" -> (find(argument) as? TextView)?.let { it.onEditorAction(it.imeOptions and EditorInfo.IME_MASK_ACTION) }
                    ?: println("! no text field: $argument")
                "drawer" -> (activity().window.decorView.let(::all).firstOrNull { it is DrawerLayout } as? DrawerLayout)
                    ?.openDrawer(GravityCompat.START, false) ?: println("! no drawer")
                "back" -> roots().last().let { top ->
                    // The back key goes to the window on top: a dialog closes, else the activity goes back.
                    top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                    top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
                }
                "link" -> controller!!.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(argument)))
                "intent" -> controller!!.newIntent(Intent(argument))
                "wait" -> settle(argument.toLong())
                "allow" -> allow()
                "fix" -> argument.split(",").map { it.trim().toDouble() }.let { fix(it[0], it[1], it.getOrNull(2)) }
                "press" -> argument.split(",").map { it.trim().toDouble() }.let { press(it[0], it[1]) }
                "tap" -> argument.split(",").map { it.trim().toDouble() }.let { press(it[0], it[1], hold = 0) }
                "pick" -> pick(File(argument))
                else -> println("! unknown step: $step")
            }
            report(step)
        }

        /**
         * The user allows the permissions that the app asked for last: they are granted and the
         * answer goes to the activity, which hands it to the fragment that asked. The activity is
         * paused while the system asks and resumes after the answer, as on a device.
         */
        private fun allow() {
            val request = shadowOf(activity()).lastRequestedPermission ?: return println("! no permission asked")
            controller!!.pause()
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
            activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            controller!!.resume()
        }

        /**
         * The user picks [file] in the picker that the app started last for a result (a permission
         * request, which `allow` answers, is no picker): as on a device, the documents provider's
         * address of the file goes back to the activity.
         */
        private fun pick(file: File) {
            val request = generateSequence { shadowOf(activity()).nextStartedActivityForResult }
                .lastOrNull { it.intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS } ?: return println("! no picker started")
            val uri = Uri.Builder().scheme("content").authority(Documents.AUTHORITY).appendPath(file.absolutePath).build()
            shadowOf(activity().contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
            shadowOf(activity()).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }

        /** The GPS receiver reports a fix at the given point (degrees, metres). */
        private fun fix(latitude: Double, longitude: Double, altitude: Double?) {
            val location = Location(LocationManager.GPS_PROVIDER).apply {
                this.latitude = latitude
                this.longitude = longitude
                altitude?.let { this.altitude = it }
                accuracy = 5f
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            }
            val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            shadowOf(manager).simulateLocation(location)
        }

        /** The user presses the map at the given point (degrees) and holds it: a long press; with no hold, a tap. */
        private fun press(latitude: Double, longitude: Double, hold: Long = 1000) {
            val view = roots().flatMap(::all).firstOrNull { it is MapView && it.isShown } as? MapView ?: return println("! no map")
            view.getMapAsync { map ->
                val at = map.projection.toScreenLocation(LatLng(latitude, longitude))
                val down = SystemClock.uptimeMillis()
                view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
                if (hold > 0) settle(hold)
                view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.x, at.y, 0))
            }
        }

        /**
         * A finger moves across [view] from one point to another (fractions of its width and height):
         * down, ten moves and up, through the view's window as on the screen.
         */
        private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            val down = SystemClock.uptimeMillis()
            (0..10).forEach { i ->
                val x = at[0] + view.width * (fromX + (toX - fromX) * i / 10)
                val y = at[1] + view.height * (fromY + (toY - fromY) * i / 10)
                val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
                view.rootView.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20L, action, x, y, 0))
            }
        }

        /** Lets the main looper run, its clock pass, and the answers of the stand-in arrive. */
        private fun settle(millis: Long = 1500) {
            val end = System.currentTimeMillis() + millis
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
            } while (System.currentTimeMillis() < end)
        }

        private fun roots(): List<View> {
            val global = Class.forName("android.view.WindowManagerGlobal")
            val instance = global.getMethod("getInstance").invoke(null)
            @Suppress("UNCHECKED_CAST")
            val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
            return views.filter { it.isShown }.ifEmpty { listOf(activity().window.decorView) }
        }

        private fun find(target: String): View? {
            val id = activity().resources.getIdentifier(target, "id", activity().packageName)
            roots().reversed().forEach { root ->
                (if (id != 0) root.findViewById<View>(id) else null)?.let { return it }
                // A button before a label of the same text (a screen titled as its button).
                all(root).filter { it is TextView && it.isShown && it.text.toString().equals(target, ignoreCase = true) }
                    .let { matches -> matches.firstOrNull { it.isClickable } ?: matches.firstOrNull() }
                    ?.let { return clickable(it) }
                all(root).firstOrNull { it.isShown && it.contentDescription?.toString().equals(target, ignoreCase = true) }
                    ?.let { return it }
            }
            // With no view of that text, the first one whose text ends with it (a name with a changing start).
            roots().reversed().forEach { root ->
                all(root).firstOrNull { it is TextView && it.isShown && it.text.toString().endsWith(target, ignoreCase = true) }
                    ?.let { return clickable(it) }
            }
            return null
        }

        private fun clickable(view: View): View {
            var current: View? = view
            while (current != null && !current.isClickable && current.parent !is android.widget.AdapterView<*>) current = current.parent as? View
            return current ?: view
        }

        private fun all(view: View): List<View> =
            listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

        private fun report(step: String) {
            settle()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let {
                println("Started: $it")
                // An intent the app sends to its own main activity reaches it (Show on map).
                if (it.component?.className == MAIN_ACTIVITY) controller!!.newIntent(it).also { settle() }
            }
            // The app's own services it started run the command they were started with.
            val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }.toList()
            started.forEach { services[it.component?.className]?.withIntent(it)?.startCommand(0, ++startId) }
            if (started.isNotEmpty()) settle()
            println("== ${this.step}: $step (${activity().javaClass.simpleName})")
            roots().forEach { root ->
                all(root).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotBlank() }
                    .forEach { println("  ${it.text}") }
            }
            screenshot(roots().last())
            this.step++
        }

        private fun screenshot(root: View) {
            if (root.width == 0 || root.height == 0) return
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).apply { drawColor(Color.WHITE) }.also { root.draw(it) }
            val file = File("target/start/step-$step.png").apply { parentFile.mkdirs() }
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  (screenshot: ${file.path})")
        }
    }
}
