package com.zendelix.sdk.api.community

import com.zendelix.sdk.objects.community.CommunityResult
import rg.y_2

private object SendTourResultExtractor : (CommunityResult<List<Boolean>>) -> Boolean {
    override operator fun invoke(result: CommunityResult<List<Boolean>>): Boolean {
        // Null data, or anything but true from y_2.a0, gives false.
        return result.data?.let { y_2.a0(it) == true } ?: false
    }
}
