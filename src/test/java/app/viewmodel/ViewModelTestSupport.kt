package app.viewmodel

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.community.authentication.Session
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf

/**
 * Observes the live data as a screen does and runs the main looper (where answers arrive) until a
 * value that [accept] takes has arrived; that value, or an AssertionError after the timeout.
 */
internal fun <T> LiveData<T>.awaitValue(timeoutMillis: Long = 10_000, accept: (T?) -> Boolean = { it != null }): T? {
    var accepted = false
    var latest: T? = null
    val observer = Observer<T> { value ->
        if (!accepted && accept(value)) {
            latest = value
            accepted = true
        }
    }
    observeForever(observer)
    try {
        runMainLooperUntil(timeoutMillis) { accepted }
    } finally {
        removeObserver(observer)
    }
    if (!accepted) throw AssertionError("no value arrived that the test takes; last: $value")
    return latest
}

/** Runs the main looper until [condition] holds; false when it still doesn't after the timeout. */
internal fun runMainLooperUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(5)
    }
    return false
}

/** Signs in at the server with a seeded account and hands the session to the SDK. */
internal fun signIn(context: Context, baseUrl: String, email: String, password: String): Session {
    val body = """{"email":"$email","password":"$password"}""".toRequestBody("application/json".toMediaType())
    val session = OkHttpClient().newCall(Request.Builder().url(baseUrl + "community/login").post(body).build()).execute()
        .use { ObjectMappers.sharedMapper.readValue(it.body!!.byteStream(), Session::class.java) }
    OAX(context).community().user().activeSession = session
    return session
}
