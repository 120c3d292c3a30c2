/*
 * Exercises BaseApi's request building through a small TestApi subclass against a MockWebServer
 * whose dispatcher records each request and answers by the last path segment. One BaseRequest can
 * hold several HTTP GETs, each parsed by ObjectParser into an Answer; the results are joined in
 * the order the GETs were given. setUp starts the server, sets the shared configuration with a
 * user agent and project key, then builds the OAX whose configuration TestApi uses. The tests
 * cover order under different delays, the empty case, failure, cancellation, default headers and
 * CachingOptions.
 */
package com.zendelix.sdk.api

import android.app.Application
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.coroutine.ObjectParser
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The request layer as modules use it: BaseApi's requests run through ApiRequest and the SDK's
 * HTTP client with its header and caching interceptors.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiRequestTest {

    private val server = MockWebServer()
    /**
     * Every request the server receives is appended under this list's lock, because dispatch runs
     * on the server's own threads, not the test thread.
     */
    private val recorded = mutableListOf<RecordedRequest>()
    private lateinit var api: TestApi

    /** Answers `/<name>?delay=ms` with ["<name>-1","<name>-2"] after the delay; `/fail` with 500. */
    private val dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            synchronized(recorded) { recorded += request }
            val url = request.requestUrl!!
            // For "/a?delay=400" the last segment is "a": the body is ["a-1","a-2"] and it is sent
            // after 400 ms.
            val name = url.pathSegments.last()
            // A 500 answer is the failing part used by the failure test.
            if (name == "fail") return MockResponse().setResponseCode(500)
            // max-age=600 lets the HTTP cache keep an answer for ten minutes, which the caching
            // test needs to answer from the cache later.
            return MockResponse()
                .setHeader("Cache-Control", "max-age=600")
                .setBody("[\"$name-1\",\"$name-2\"]")
                .setBodyDelay(url.queryParameter("delay")?.toLong() ?: 0, TimeUnit.MILLISECONDS)
        }
    }

    class TestApi(oax: OAX) : BaseApi(oax, oax.getConfiguration()) {

        /**
         * Each path becomes one GET on the configured base URI, and all of them share one parser
         * and one set of caching options.
         */
        fun get(vararg paths: String, options: CachingOptions? = null) = createBaseRequest<String, Answer>(
            paths.map { createHttpGet(getBaseUriBuilder().encodedPath(it)) },
            ObjectParser { Answer(ObjectMappers.sharedMapper.readValue(it, Array<String>::class.java).toList()) },
            options
        )

        /**
         * This overload copies a single GET with extra headers, letting a request carry its own
         * Authorization header.
         */
        fun get(path: String, headers: Map<String, String>) = createBaseRequest<String, Answer>(
            listOf(createHttpGet(getBaseUriBuilder().encodedPath(path)).newBuilder().apply { headers.forEach { (k, v) -> header(k, v) } }.build()),
            ObjectParser { Answer(ObjectMappers.sharedMapper.readValue(it, Array<String>::class.java).toList()) },
            null
        )
    }

    /**
     * Answer hands its parsed strings to the request layer through get.
     */
    class Answer(private val values: List<String>) : ApiResponse<String> {
        override fun get() = values
    }

    @Before
    fun setUp() {
        // The dispatcher is set before start so that no request can reach the server without being
        // recorded.
        server.dispatcher = dispatcher
        server.start()
        // server.url needs the port chosen by start, so this line must come after start.
        SdkTestSupport.useServer(server.url("/").toString(), userAgent = "OutdoorApp/1.0", projectKey = "project-key")
        api = TestApi(OAX(RuntimeEnvironment.getApplication()))
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun parallelRequestsAnswerInTheirOrderFlattened() {
        // a waits 400 ms, b not at all and c 100 ms, so they finish b, c, a. The result still
        // follows the given order a, b, c.
        val result = SdkTestSupport.await(api.get("/a?delay=400", "/b", "/c?delay=100"))

        assertEquals(listOf("a-1", "a-2", "b-1", "b-2", "c-1", "c-2"), result.value)
    }

    @Test
    fun noRequestsAnswerAnEmptyListAtOnce() {
        var answer: List<String>? = null
        // With no paths the callback runs at once, with no looper idling, and no request reaches
        // the server.
        api.get().async { answer = it }

        assertEquals(emptyList<String>(), answer)
        assertEquals(emptyList<String>(), api.get().sync())
        assertEquals(0, server.requestCount)
    }

    @Test
    fun aFailedPartGivesNullAndAnExplicitCancelGivesNothing() {
        // One part failing with 500 makes the whole answer null even though the other part
        // succeeded; the callback is still delivered.
        val failed = SdkTestSupport.await(api.get("/a", "/fail"))
        assertTrue(failed.delivered)
        assertNull(failed.value)

        val request = api.get("/slow?delay=500")
        var delivered = false
        request.async { delivered = true }
        // The cancelled request would finish after 500 ms. Awaiting a 700 ms request keeps the
        // looper running past that, so a late delivery would have set the flag.
        request.cancel()
        SdkTestSupport.await(api.get("/after?delay=700"))
        assertFalse(delivered)
    }

    @Test
    fun everyRequestCarriesLanguageUserAgentAndProjectKeyUnlessItHasItsOwnAuthorization() {
        SdkTestSupport.await(api.get("/plain"))
        SdkTestSupport.await(api.get("/own", mapOf("Authorization" to "Bearer session-token")))

        val plain = recorded.single { it.path == "/plain" }
        // The default headers are taken from the configuration: User-Agent from userAgent, and
        // Authorization as "Key " plus projectKey.
        assertTrue(plain.getHeader("Accept-Language")!!.isNotEmpty())
        assertEquals("OutdoorApp/1.0", plain.getHeader("User-Agent"))
        assertEquals("Key project-key", plain.getHeader("Authorization"))
        // A request that sets its own Authorization keeps it instead of the project key header.
        assertEquals("Bearer session-token", recorded.single { it.path == "/own" }.getHeader("Authorization"))
    }

    @Test
    fun cachingOptionsDecideBetweenCacheAndNetwork() {
        val cachedFirst = CachingOptions.builder().policy(CachingOptions.Policy.USE_CACHED_VALUE).build()
        // Nothing is cached yet: only-if-cached fails, so the request answers null.
        assertNull(SdkTestSupport.await(api.get("/cached", options = cachedFirst)).value)

        // UPDATE goes to the network and adds max-stale=60 to Cache-Control. The max-age=600
        // answer then fills the cache.
        val update = CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).maxStale(60).build()
        assertEquals(listOf("cached-1", "cached-2"), SdkTestSupport.await(api.get("/cached", options = update)).value)
        assertTrue(recorded.last().getHeader("Cache-Control")!!.contains("max-stale=60"))
        // The count is kept to show that the next cache-first load makes no further network call.
        val networkCalls = server.requestCount

        // Now the answer comes from the cache without a network call...
        assertEquals(listOf("cached-1", "cached-2"), SdkTestSupport.await(api.get("/cached", options = cachedFirst)).value)
        assertEquals(networkCalls, server.requestCount)

        // ...unless caching is declined.
        val dontCache = CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()
        SdkTestSupport.await(api.get("/cached", options = dontCache))
        assertEquals(networkCalls + 1, server.requestCount)
        assertEquals("no-cache", recorded.last().getHeader("Cache-Control"))
    }
}
