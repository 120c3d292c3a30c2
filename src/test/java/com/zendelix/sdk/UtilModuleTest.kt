/*
 * Checks oax.util().block, which wraps a lambda as a request: the lambda runs on another thread
 * and its answer is delivered on the main looper. setUp sets a shared configuration on a local URL
 * before building OAX, and tearDown clears it again. Answers only arrive while the Robolectric
 * main looper is run, so each test idles it in a loop until a deadline.
 */
package com.zendelix.sdk

import android.app.Application
import android.os.Looper
import com.zendelix.sdk.SdkTestSupport.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * util().block: work off the main thread, answered on it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilModuleTest {

    private lateinit var oax: OAX

    @Before
    fun setUp() {
        SdkTestSupport.useServer("http://127.0.0.1:9/api/")
        oax = OAX(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        OA.setSharedConfiguration(null)
    }

    @Test
    fun blockRunsOffTheMainThreadAndAnswersOnIt() {
        val mainThread = Thread.currentThread()
        var workThread: Thread? = null
        var answerThread: Thread? = null
        var answer: Int? = null
        // The block computes 6 * 7 = 42 on its worker thread and records which thread that was.
        oax.util().block {
            workThread = Thread.currentThread()
            6 * 7
        }.async {
            answerThread = Thread.currentThread()
            answer = it
        }
        val deadline = System.currentTimeMillis() + 5000
        // answer stays null until the callback has run on the main looper, so idling is what lets
        // it arrive within the 5-second limit.
        while (answer == null && System.currentTimeMillis() < deadline) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertEquals(42, answer)
        assertNotEquals(mainThread, workThread)
        assertEquals(Looper.getMainLooper().thread, answerThread)
    }

    @Test
    fun aFailingBlockAnswersNullAndACancelledOneNothing() {
        // An exception thrown inside the block does not reach the test: it arrives as a delivered
        // null answer.
        val failed = await(oax.util().block<String> { throw IllegalStateException("broken") })
        assertTrue(failed.delivered)
        assertNull(failed.value)

        val request = oax.util().block { Thread.sleep(200); "late" }
        var delivered = false
        request.async { delivered = true }
        // Cancelling while the block still sleeps 200 ms, and then running the looper for 600 ms,
        // gives a late answer enough time to show up. delivered staying false shows that the
        // cancel suppressed it.
        request.cancel()
        val deadline = System.currentTimeMillis() + 600
        while (System.currentTimeMillis() < deadline) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertFalse(delivered)
    }
}
