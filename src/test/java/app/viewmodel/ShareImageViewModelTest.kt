/*
 * Checks ShareImageViewModel's state LiveData for shareImage and saveImage against a local
 * ContentServer. A call sets the status to BUSY before returning. After that the status becomes
 * SUCCESS, carrying the written file, the chosen app type and a deep link, or ERROR with no file.
 * The tests wait with awaitValue's accept predicate until the status has left BUSY.
 */
package app.viewmodel

import android.app.Application
import app.viewmodel.ShareImageViewModel.ShareState.ShareStatus
import com.zendelix.sdk.OA
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.share.AppType
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Sharing an item as a picture: the server renders it, the app writes it and attaches the link.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareImageViewModelTest {

    private lateinit var server: ContentServer
    private lateinit var context: Application

    @Before
    fun setUp() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
        context = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() {
        OA.setSharedConfiguration(null)
        server.stop()
    }

    @Test
    fun pictureOfAnItemIsWrittenWithItsLink() {
        val viewModel = ShareImageViewModel(context)
        // The chosen app type is expected back unchanged in the finished state.
        viewModel.shareImage(context, "1001", null, 320, AppType.WHATSAPP)
        // Read before any looper run, so BUSY must be set synchronously by the call itself.
        assertEquals(ShareStatus.BUSY, viewModel.state.value!!.status)

        // Waits past BUSY to whichever final status arrives, so a failure shows as ERROR rather
        // than a timeout.
        val done = viewModel.state.awaitValue { it?.status != ShareStatus.BUSY }!!
        assertEquals(ShareStatus.SUCCESS, done.status)
        assertEquals(AppType.WHATSAPP, done.appType)
        // A non-empty file shows the rendered picture was actually written.
        assertTrue(done.file!!.length() > 0)
        // The deep link is built on the server's base URL.
        assertTrue(done.deepLink!!.startsWith(server.baseUrl))
    }

    @Test
    fun failedPictureEndsBusyStateInError() {
        // The server renders no picture of an item it doesn't have: the state leaves BUSY.
        val viewModel = ShareImageViewModel(context)
        // An id the server does not hold.
        viewModel.shareImage(context, "999999", null, 320, AppType.OTHER)
        val failed = viewModel.state.awaitValue { it?.status != ShareStatus.BUSY }!!
        assertEquals(ShareStatus.ERROR, failed.status)
        assertNull(failed.file)

        // saveImage reports through the same state LiveData, so it also ends in ERROR for the
        // unknown id.
        viewModel.saveImage(context, "999999", null, 320, AppType.OTHER)
        assertEquals(ShareStatus.ERROR, viewModel.state.awaitValue { it?.status != ShareStatus.BUSY }!!.status)
    }
}
