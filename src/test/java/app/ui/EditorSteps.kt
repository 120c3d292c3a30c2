package app.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import com.zendelix.sdk.SdkTestSupport
import org.junit.Assert.assertTrue

/**
 * The user's taps on the running app, as the start command makes them: a view found by its id
 * name or its text in the windows on screen (dialogs first), and the texts those windows show.
 */
object EditorSteps {

    fun roots(activity: Activity): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        return views.filter { it.isShown }.ifEmpty { listOf(activity.window.decorView) }
    }

    fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    fun find(activity: Activity, target: String): View? {
        val id = activity.resources.getIdentifier(target, "id", activity.packageName)
        roots(activity).reversed().forEach { root ->
            (if (id != 0) all(root).firstOrNull { it.id == id && it.isShown } else null)?.let { return it }
            all(root).firstOrNull { it is TextView && it.isShown && it.text.toString().equals(target, ignoreCase = true) }?.let {
                var current: View? = it
                while (current != null && !current.isClickable) current = current.parent as? View
                return current ?: it
            }
        }
        return null
    }

    fun texts(activity: Activity): List<String> = roots(activity).flatMap { root ->
        all(root).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }
    }

    /** Waits for [target] to show, then taps it. */
    fun click(activity: Activity, target: String) {
        assertTrue("$target not shown: ${texts(activity)}", SdkTestSupport.waitUntil { find(activity, target) != null })
        find(activity, target)!!.performClick()
        SdkTestSupport.waitUntil(300) { false }
    }

    /** Waits for the entry [text] in a list on screen (a dialog's first), then picks it. */
    fun choose(activity: Activity, text: String) {
        var row: View? = null
        assertTrue("\"$text\" not offered", SdkTestSupport.waitUntil {
            row = roots(activity).firstNotNullOfOrNull { root ->
                all(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
            }
            row != null
        })
        while (row!!.parent !is AdapterView<*>) row = row!!.parent as View
        val list = row!!.parent as AdapterView<*>
        val position = list.getPositionForView(row)
        list.performItemClick(row, position, list.getItemIdAtPosition(position))
    }
}
