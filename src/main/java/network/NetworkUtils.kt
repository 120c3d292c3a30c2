package network

import android.content.Context
import android.net.ConnectivityManager

/**
 * Whether the device has a network connection that reaches the internet.
 */
object NetworkUtils {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isOnline(context: Context?): Boolean = isConnected(context)
}

/**
 * The same for a context.
 */
val Context.isOnline: Boolean
    get() = NetworkUtils.isConnected(this)
