package com.zendelix.sdk.api.community

import com.zendelix.sdk.objects.community.CommunityResult

internal object SendTourResultExtractor : (CommunityResult<List<Boolean>>) -> Boolean {
    override operator fun invoke(result: CommunityResult<List<Boolean>>): Boolean {
        // Null data, or anything but true as the first flag, gives false.
        return result.data?.let { it.firstOrNull() == true } ?: false
    }
}
