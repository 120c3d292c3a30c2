/*
 * Tests the ads-campaign module against a ContentServer: paging ad snippets, a non-numeric content
 * id, and a DataSource that is asked before the server. setUp starts the server and sets the
 * shared configuration. useDataSource replaces that configuration with a copy whose DataSource
 * answers with whatever the given lambda builds; the lambda is passed the default source. oax()
 * builds a new OAX for each call, so each lookup is made after the latest useDataSource.
 */
package com.zendelix.sdk.api.adscampaign

import android.app.Application
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.AdsCampaignModule
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdsCampaignApiTest {

    private lateinit var server: ContentServer

    /**
     * The query asks for tour ads for region 100 and content 1001, two at a time.
     */
    private val query = AdsCampaignQuery.builder().type("tour").regionId("100").contentId("1001").count(2).build()

    @Before
    fun setUp() {
        server = ContentServer.start(0)
        SdkTestSupport.useServer(server.baseUrl)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun oax() = OAX(RuntimeEnvironment.getApplication())

    /**
     * The lambda receives the default data source, so it can answer by itself, defer by returning
     * a null result or no request, or delegate with another query.
     */
    private fun useDataSource(answer: (AdsCampaignModule.DataSource?) -> BaseRequest<IdListResponse>?) {
        OA.setSharedConfiguration(OA.getSharedConfiguration()!!.newBuilder().adsCampaignDataSource(object : AdsCampaignModule.DataSource {
            override fun findIds(defaultDataSource: AdsCampaignModule.DataSource?, query: AdsCampaignQuery, cachingOptions: CachingOptions?) =
                answer(defaultDataSource)
        }).build())
    }

    @Test
    fun placementAdsArePagedFromTheServer() {
        // With pages of two, two pages are filled, next() then answers null, and allElements holds
        // all 4 items.
        val pager = oax().adsCampaign().findAdSnippets(query).pager(2)

        assertEquals(listOf("Zugspitze via the Reintal Valley", "Partnach Gorge and Graseck"), SdkTestSupport.await(pager.next()!!).value?.map { it.title })
        assertEquals(listOf("1005", "1004"), SdkTestSupport.await(pager.next()!!).value?.map { it.id })
        assertNull(pager.next())
        assertEquals(4, pager.allElements.size)
    }

    @Test
    fun aContentIdThatIsNotANumberFindsNothing() {
        // A content id that is not a number yields a null answer, not an exception.
        val request = oax().adsCampaign().findAdIds(query.newBuilder().contentId("12a").build())

        assertNull(request.sync())
    }

    @Test
    fun aConfiguredDataSourceIsAskedFirstAndTheServerWhenItHasNoAnswer() {
        // An answer from the configured source is used as it is, without the server's ids.
        useDataSource { ResultRequest(IdListAnswer(listOf("1201", "1301"), null, 2, 0, null)) }
        assertEquals(listOf("1201", "1301"), SdkTestSupport.await(oax().adsCampaign().findAdIds(query)).value?.ids)

        // A request that answers null, or no request at all as below, falls back to the server's
        // ids for the same query.
        useDataSource { ResultRequest(null) }
        assertEquals(listOf("1003", "1002"), SdkTestSupport.await(oax().adsCampaign().findAdIds(query)).value?.ids)

        useDataSource { null }
        assertEquals(listOf("1003", "1002"), SdkTestSupport.await(oax().adsCampaign().findAdIds(query)).value?.ids)

        // Delegating to the default source with region 101 and no content id gives that query's
        // server answer, 1006, in place of the original one.
        useDataSource { remote -> remote!!.findIds(null, query.newBuilder().regionId("101").contentId(null).build(), null) }
        assertEquals(listOf("1006"), SdkTestSupport.await(oax().adsCampaign().findAdIds(query)).value?.ids)
    }
}
