package com.zendelix.sdk.api.community

import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.coroutine.ObjectParser
import com.zendelix.sdk.objects.offlinemap.OfflineMap

/**
 * Reads the ids of a contents answer that the server still holds for the user, in the order
 * asked; ids of deleted contents are left out.
 */
internal class TimestampsRequestTransform : ObjectParser<CommunityAnswer<String>> {

    override fun parse(body: java.io.InputStream): CommunityAnswer<String> =
        CommunityAnswer(ObjectMappers.sharedMapper.readTree(body).path("contents").mapNotNull { it.path("id").textValue() })
}

/**
 * Reads the offline maps of a contents answer.
 */
internal class OfflineMapsResultTransform : ObjectParser<CommunityAnswer<OfflineMap>> {

    override fun parse(body: java.io.InputStream): CommunityAnswer<OfflineMap> {
        val mapper = ObjectMappers.sharedMapper
        return CommunityAnswer(mapper.readTree(body).path("contents").map { mapper.treeToValue(it, OfflineMap::class.java) })
    }
}
