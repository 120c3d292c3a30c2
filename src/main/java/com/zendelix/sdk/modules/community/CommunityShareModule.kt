package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * Content shared by a link: loads an item with the share token of its link, which also opens
 * private items.
 */
interface CommunityShareModule : BaseModule {

    fun load(id: String, type: OoiType?, shareToken: String, cachingOptions: CachingOptions?): BaseRequest<OoiDetailed>
}
