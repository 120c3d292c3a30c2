/*
 * Each wear request pairs a path with an outgoing payload and a createResponse that parses the
 * bytes the watch sends back. The tests check each path, the UTF-8 text of StringPayload bodies,
 * the JSON that createResponse reads (missing fields, unknown keys, mixed coordinate lengths), and
 * round trips in which a payload class's own getByteArray output is parsed back by the request.
 * Every request gives null for a null reply.
 */
package com.zendelix.wearcommunication

import com.zendelix.wearcommunication.payloads.HealthConnectPayload
import com.zendelix.wearcommunication.payloads.MapDetails
import com.zendelix.wearcommunication.payloads.StringPayload
import com.zendelix.wearcommunication.payloads.WearInitPayload
import com.zendelix.wearcommunication.requests.HealthConnectWearRequest
import com.zendelix.wearcommunication.requests.InitWearRequest
import com.zendelix.wearcommunication.requests.MapDetailsWearRequest
import com.zendelix.wearcommunication.requests.RouteSyncRequest
import com.zendelix.wearcommunication.requests.TTSConfigRequest
import com.zendelix.wearcommunication.requests.TrackSyncRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class WearRequestTest {

    /**
     * Casts to StringPayload, so a payload of any other type fails with a ClassCastException
     * instead of a mismatch.
     */
    private fun text(payload: Any?) = String((payload as StringPayload).getByteArray(), Charsets.UTF_8)

    @Test
    fun trackSyncSendsTimestampAndParsesPoints() {
        val request = TrackSyncRequest(42L)
        assertEquals("/tracksync", request.path)
        // The timestamp goes out as its decimal text.
        assertEquals("42", text(request.payload))

        // The second point has no alt and no segmentStart, and the unknown "extra" key must be
        // ignored.
        val reply = """{"points":[{"lat":47.42,"lon":10.98,"alt":2962.0,"timestamp":1000,"segmentStart":true},
            {"lat":47.43,"lon":10.99,"timestamp":2000,"speed":3}],"extra":1}""".toByteArray()
        val points = request.createResponse(reply)!!.points!!
        assertEquals(2, points.size)
        assertEquals(listOf(47.42, 10.98, 2962.0), listOf(points[0].lat, points[0].lon, points[0].alt))
        assertEquals(listOf(1000L, 2000L), points.map { it.timestamp })
        // A missing segmentStart reads as false.
        assertEquals(listOf(true, false), points.map { it.segmentStart })
        // A missing alt stays null rather than becoming 0.
        assertNull(points[1].alt)

        // The watch's own payload class writes what the phone reads back.
        val sent = TrackSyncRequest.TrackSyncPayload(listOf(TrackSyncRequest.TrackSyncPointPayload(1.5, 2.5, 7L)))
        // Only lat, lon and timestamp are set on the sent point, and those three survive the trip.
        val back = request.createResponse(sent.getByteArray())!!.points!!.single()
        assertEquals(listOf(1.5, 2.5), listOf(back.lat, back.lon))
        assertEquals(7L, back.timestamp)

        assertNull(request.createResponse(null))
    }

    @Test
    fun routeSyncSendsSessionAndParsesGeoJsonAndCounter() {
        val request = RouteSyncRequest(7)
        assertEquals("/routesync", request.path)
        assertEquals("7", text(request.payload))

        // The first coordinate has two values and the second has three, so the parser must keep
        // each inner list at its own length.
        val reply = """{"route":{"type":"FeatureCollection","bbox":[10.9,47.4,11.0,47.5],"features":[
            {"type":"Feature","geometry":{"type":"LineString","coordinates":[[10.98,47.42],[10.99,47.43,2000.5]]},
             "properties":{"name":"Zugspitze","distance":1200}}]},"routeChangedCounter":3}""".toByteArray()
        val payload = request.createResponse(reply)!!
        assertEquals(3, payload.routeChangedCounter)
        assertEquals("FeatureCollection", payload.route!!.type)
        val feature = payload.route!!.features!!.single()
        assertEquals("LineString", feature.geometry!!.type)
        assertEquals(listOf(listOf(10.98, 47.42), listOf(10.99, 47.43, 2000.5)), feature.geometry!!.coordinates)
        // The reply's 1200 has to come back as an Int, since a Double 1200.0 would not equal this
        // map's value.
        assertEquals(mapOf("name" to "Zugspitze", "distance" to 1200), feature.properties)

        // A payload written on the watch's side comes back whole.
        val again = request.createResponse(RouteSyncRequest.RouteSyncPayload(payload.route, 4).getByteArray())!!
        // The counter written into the new payload, 4, replaces the 3 from the first reply.
        assertEquals(4, again.routeChangedCounter)
        assertEquals(feature.geometry!!.coordinates, again.route!!.features!!.single().geometry!!.coordinates)
        assertEquals(feature.properties, again.route!!.features!!.single().properties)

        assertNull(request.createResponse(null))
    }

    @Test
    fun initMapDetailsHealthConnectAndTtsRoundTripAndNullRepliesGiveNull() {
        val init = WearInitPayload().apply {
            authPayload = WearInitPayload.AuthenticationPayload().apply { userId = "u1"; token = "t1"; tokenExpiresAt = "2030-01-01" }
        }
        val initRequest = InitWearRequest(init)
        assertEquals("/init_request", initRequest.path)
        val auth = initRequest.createResponse(initRequest.payload!!.getByteArray())!!.authPayload!!
        // No username was set, so it comes back null.
        assertEquals(listOf("u1", "t1", "2030-01-01", null), listOf(auth.userId, auth.token, auth.tokenExpiresAt, auth.username))
        // The request's payload plays no part in parsing: a null payload still parses, and an
        // empty object gives no authPayload.
        assertNull(InitWearRequest(null).createResponse("""{}""".toByteArray())!!.authPayload)

        val mapRequest = MapDetailsWearRequest(MapDetails("outdoor").apply { outerStep = 5 })
        val map = mapRequest.createResponse("""{"style":"winter","outerStep":9,"innerStep":1}""".toByteArray())!!
        // The style comes from the reply, but outerStep and innerStep come back as 3 and 18, not
        // the reply's 9 and 1.
        assertEquals(listOf("winter", 3, 18), listOf(map.style, map.outerStep, map.innerStep))
        assertEquals("outdoor", mapRequest.createResponse(mapRequest.payload!!.getByteArray())!!.style)

        val health = HealthConnectWearRequest(HealthConnectPayload().apply { enabled = true })
        assertEquals("/health_connect_request", health.path)
        assertTrue(health.createResponse(health.payload!!.getByteArray())!!.enabled)
        // A reply without "enabled" reads as false.
        assertFalse(health.createResponse("""{"other":1}""".toByteArray())!!.enabled)

        val tts = TTSConfigRequest(StringPayload("de-DE;rate=1.2"))
        assertEquals("de-DE;rate=1.2", text(tts.payload))
        // The TTS reply is taken as plain text, not JSON.
        assertEquals("en-GB", text(tts.createResponse("en-GB".toByteArray())))

        listOf(initRequest, mapRequest, health, tts).forEach { assertNull(it.createResponse(null)) }
    }
}
