package errors

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

object FragmentErrorUtils {

    /**
     * Runs [onProcessCreated] once, when [lifecycleOwner] (the process lifecycle) is created. The
     * process lifecycle is created before Application.onCreate, so a call from there runs it at
     * once, at app start.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun install(application: Application, lifecycleOwner: LifecycleOwner, onProcessCreated: () -> Unit) {
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                owner.lifecycle.removeObserver(this)
                onProcessCreated()
            }
        })
    }
}
